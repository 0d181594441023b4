package com.mobi.onlinemusic.utils;

import android.content.Context;

/** Stand-in for the maker's music library settings (not served): the application context. */
public class AppMusicContext {
    public static Context context;
}

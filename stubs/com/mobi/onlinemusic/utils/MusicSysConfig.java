package com.mobi.onlinemusic.utils;

import android.graphics.Typeface;

/** Stand-in for the maker's music library settings (not served): flags, fonts and the music folder. */
public class MusicSysConfig {
    public static boolean isChina;
    public static boolean isArabic;
    public static boolean isMymovie;
    public static boolean isVlogu;
    public static Typeface TextFont;
    public static Typeface TimeFont;
    public static String dir;
}

package com.mobi.giphy.utils;

import android.graphics.Typeface;

/** Stand-in for the maker's Giphy library settings (not served): the font its screens use. */
public class UITextFont {
    public static Typeface UIFont;
}

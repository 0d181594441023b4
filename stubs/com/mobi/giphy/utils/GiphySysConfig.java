package com.mobi.giphy.utils;

/** Stand-in for the maker's Giphy library settings (not served): flags the application sets. */
public class GiphySysConfig {
    public static boolean isArabic;
}

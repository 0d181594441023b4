package com.mobi.giphy.utils;

/** Stand-in for the maker's Giphy library settings (not served): the API key the application sets. */
public class GiphyUrlKey {
    public static String key;
}

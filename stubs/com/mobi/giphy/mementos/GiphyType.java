package com.mobi.giphy.mementos;

/** Stand-in for the maker's Giphy library (not served): the kinds of Giphy list. */
public enum GiphyType {
    GIPHY
}

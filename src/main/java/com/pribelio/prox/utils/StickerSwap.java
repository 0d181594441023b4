package com.pribelio.prox.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/** Hands the sticker just cut out of a photo from the cut-out screen to the sticker list. */
public class StickerSwap {
    public static List<ImgStickerRes> resList;
}

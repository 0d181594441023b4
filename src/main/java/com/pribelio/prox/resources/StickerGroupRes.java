/*
 * A WBRes for one sticker menu group that also carries the VideoStickerManager holding that
 * group's stickers; it stays null until setStickerManager is called.
 */
package com.pribelio.prox.resources;

import mobi.alriro.lib.resource.WBRes;

/**
 * 贴纸大菜单资源描述类
 */

public class StickerGroupRes extends WBRes {


    private VideoStickerManager stickerManager;

    public StickerGroupRes() {

    }

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }
}

/*
 * Builds and holds, as a singleton, the ordered list of background styles: one blur entry, tiled
 * image backgrounds from assets, and two-color gradient entries. The constructor fills the list
 * through initAssetItem overloads, and the argument types pick the resource class. getRes(int) and
 * indexOf work by position in that order, while getRes(String) scans by name.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManagers implements WBManager {

    private List<WBRes> styleList = new ArrayList<>();
    private Context context;

    private static BgImageManagers bgImageManager;

    /**
     * The first caller's Context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static BgImageManagers getInstance(Context context) {
        if (bgImageManager == null) {
            bgImageManager = new BgImageManagers(context);
        }
        return bgImageManager;
    }

    private BgImageManagers(Context context) {
        this.context = context;
        // The two-string overload makes a BlurBackgroundRes with just a name and an asset icon; it
        // sits at index 0.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_01.webp"));

        // With TILE, initAssetItem builds a BgTileImageRes; these entries use the same asset for
        // both icon and image.
        styleList.add(initAssetItem("easter_bg_4_01", "bg/easter_bg_4_01.webp", "bg/easter_bg_4_01.webp", BgResType.TILE));
        styleList.add(initAssetItem("easter_bg_4_02", "bg/easter_bg_4_02.webp", "bg/easter_bg_4_02.webp", BgResType.TILE));
        styleList.add(initAssetItem("easter_bg_4_03", "bg/easter_bg_4_03.webp", "bg/easter_bg_4_03.webp", BgResType.TILE));
        styleList.add(initAssetItem("easter_bg_4_04", "bg/easter_bg_4_04.webp", "bg/easter_bg_4_04.webp", BgResType.TILE));

        // Two int arguments select the gradient overload, giving a BgShaderColorImageRes with a
        // start and an end color and no center color. Several entries reuse the name bg_blur.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_02.webp", -238209, -9797633));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_03.webp", -16712989, -12824065));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_04.webp", -12738, -44771));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_05.webp", -24159, -5213474));

        styleList.add(initAssetItem("bg_1", "bg/valentine01.webp", "bg/valentine01.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_2", "bg/valentine02.webp", "bg/valentine02.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_3", "bg/valentine03.webp", "bg/valentine03.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_4", "bg/valentine04.webp", "bg/valentine04.webp", BgResType.TILE));

        styleList.add(initAssetItem("bg_9", "bg/valentine09.webp", "bg/valentine09.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_10", "bg/valentine10.webp", "bg/valentine10.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_11", "bg/valentine11.webp", "bg/valentine11.webp", BgResType.TILE));
        styleList.add(initAssetItem("bg_12", "bg/valentine12.webp", "bg/valentine12.webp", BgResType.TILE));

        // This tile uses a separate icon and image file, unlike the other tile entries.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_06.webp", "bg/img_bg_style_06.png", BgResType.TILE));

        styleList.add(initAssetItem("bg_48", "bg/spring_01.jpg", "bg/spring_01.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_49", "bg/spring_02.jpg", "bg/spring_02.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_50", "bg/spring_03.jpg", "bg/spring_03.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/spring_04.jpg", "bg/spring_04.jpg", BgResType.TILE));

    }

    /**
     * Builds a gallery entry with an asset icon but sets no name.
     */
    private BgGalleryImageRes initAssetGalleryItem(String name, String path) {
        BgGalleryImageRes galleryRes = new BgGalleryImageRes();
        galleryRes.setContext(context);
        galleryRes.setIconFileName(path);
        galleryRes.setIconType(WBRes.LocationType.ASSERT);
        return galleryRes;
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    /**
     * Index order is the constructor's insertion order, so index 0 is the blur entry.
     */
    @Override
    public WBRes getRes(int i) {
        return styleList.get(i);
    }

    /**
     * Returns the first entry whose name equals s exactly, or null if none does. Index 0 and five
     * other entries are all named bg_blur, so asking for bg_blur always yields the blur entry at
     * index 0. s must not be null, because String.compareTo throws on a null argument.
     */
    @Override
    public WBRes getRes(String s) {
        for (int i = 0; i < styleList.size(); i++) {
            WBRes res = styleList.get(i);
            if(res.getName().compareTo(s) == 0){
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    /**
     * Uses List.indexOf, so it matches by equals and returns -1 when res is not in the list.
     */
    public int indexOf(BgImageRes res) {
        return styleList.indexOf(res);
    }

    /**
     * IMAGE gives a plain BgImageRes and every other type a BgTileImageRes. Icon and image are
     * both read from assets, and circle is set to true.
     */
    protected BgImageRes initAssetItem(String name, String path, String imageFileName, BgResType type) {
        BgImageRes stickerRes = null;
        if(type == BgResType.IMAGE){
            stickerRes = new BgImageRes();
        }else {
            stickerRes = new BgTileImageRes();
        }
        stickerRes.setContext(context);
        stickerRes.setName(name);
        stickerRes.setIconFileName(path);
        stickerRes.setIconType(WBRes.LocationType.ASSERT);
        stickerRes.setBgType(type);
        stickerRes.setImageFileName(imageFileName);
        stickerRes.setImageType(WBRes.LocationType.ASSERT);
        stickerRes.setCircle(true);
        return stickerRes;
    }

    /**
     * Same as the four-string initAssetItem, but also marks the entry as new through
     * setIsNewValue(true).
     */
    protected BgImageRes initNewAssetItem(String name, String path, String imageFileName, BgResType type) {
        BgImageRes stickerRes = null;
        if(type == BgResType.IMAGE){
            stickerRes = new BgImageRes();
        }else {
            stickerRes = new BgTileImageRes();
        }
        stickerRes.setContext(context);
        stickerRes.setName(name);
        stickerRes.setIconFileName(path);
        stickerRes.setIconType(WBRes.LocationType.ASSERT);
        stickerRes.setBgType(type);
        stickerRes.setImageFileName(imageFileName);
        stickerRes.setImageType(WBRes.LocationType.ASSERT);
        stickerRes.setCircle(true);
        stickerRes.setIsNewValue(true);
        return stickerRes;
    }

    protected BlurBackgroundRes initAssetItem(String name, String path) {
        BlurBackgroundRes blurRes = new BlurBackgroundRes();
        blurRes.setContext(context);
        blurRes.setName(name);
        blurRes.setIconFileName(path);
        blurRes.setIconType(WBRes.LocationType.ASSERT);
        return blurRes;
    }

    /**
     * Single-color entry: a BgColorImageRes with background type COLOR and the given color int.
     */
    protected BgImageRes initAssetItem(String name, String path, int color) {
        BgColorImageRes bgRes = new BgColorImageRes();
        bgRes.setContext(context);
        bgRes.setName(name);
        bgRes.setColor(color);
        bgRes.setIconType(WBRes.LocationType.ASSERT);
        bgRes.setImageType(WBRes.LocationType.ASSERT);
        bgRes.setIconFileName(path);
        bgRes.setBgType(BgResType.COLOR);
        return bgRes;
    }

    /**
     * Three-color gradient variant; unlike the two-color one, it also sets a center color.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String path, int startColor, int centerColor, int endColor) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes bgRes = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        bgRes.setContext(context);
        bgRes.setName(name);
        bgRes.setStartColor(startColor);
        bgRes.setCenterColor(centerColor);
        bgRes.setEndColor(endColor);
        bgRes.setIconType(WBRes.LocationType.ASSERT);
        bgRes.setImageType(WBRes.LocationType.ASSERT);
        bgRes.setIconFileName(path);
        return bgRes;
    }

    /**
     * Two-color gradient used by the constructor's four gradient entries; the center color is left
     * unset.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String path, int startColor, int endColor) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes bgRes = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        bgRes.setContext(context);
        bgRes.setName(name);
        bgRes.setStartColor(startColor);
        bgRes.setEndColor(endColor);
        bgRes.setIconType(WBRes.LocationType.ASSERT);
        bgRes.setImageType(WBRes.LocationType.ASSERT);
        bgRes.setIconFileName(path);
        return bgRes;
    }
}

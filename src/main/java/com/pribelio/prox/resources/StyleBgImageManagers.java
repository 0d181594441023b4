/*
 * Builds the list of background styles and serves them by index or by name through WBManager. The
 * list mixes several kinds of entries. There are blur entries from the two-argument initAssetItem,
 * and tiled images from initNewAssetItem (flagged as new) and from the four-argument String
 * initAssetItem. There are also two-color gradient entries from the overload that takes two ints.
 * All icons and images are read from assets with the Context given to the first getInstance call,
 * and the single shared instance keeps that Context.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StyleBgImageManagers implements WBManager {
    private static StyleBgImageManagers bgImageManager = null;
    /**
     * List order is menu order, and entry 0 is the plain blur entry. The list holds different
     * WBRes subclasses, so callers must check the runtime type of what getRes returns.
     */
    private List<WBRes> styleList;
    /**
     * Every init helper copies this Context into the entry it builds.
     */
    private Context context;

    private StyleBgImageManagers(Context c) {
        // This must be assigned before any add call below, because each helper reads the field
        // while building its entry.
        context = c;
        styleList = new ArrayList<>();
        // The two-argument overload makes a BlurBackgroundRes with only a name and an icon.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_01.webp")) ;

        // Every BgResType passed here is TILE, so each of these entries becomes a BgTileImageRes,
        // and each is flagged as new.
        styleList.add(initNewAssetItem("bg_1", "bg/img_christmas_bg1.webp" , "bg/img_christmas_bg1.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_2", "bg/img_christmas_bg2.webp" , "bg/img_christmas_bg2.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_3", "bg/img_christmas_bg3.webp" , "bg/img_christmas_bg3.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_4", "bg/img_christmas_bg4.webp" , "bg/img_christmas_bg4.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_5", "bg/img_christmas_bg6.webp" , "bg/img_christmas_bg6.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_6", "bg/christmas_10.webp" , "bg/christmas_10.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_7", "bg/christmas_11.webp" , "bg/christmas_11.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_8", "bg/christmas_12.webp" , "bg/christmas_12.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_9", "bg/christmas_13.webp" , "bg/christmas_13.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_10", "bg/christmas_14.webp" , "bg/christmas_14.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_11", "bg/christmas_15.webp" , "bg/christmas_15.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_12", "bg/christmas_16.webp" , "bg/christmas_16.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_13", "bg/christmas_17.webp" , "bg/christmas_17.webp", BgResType.TILE));

        //2020
        styleList.add(initNewAssetItem("bg_11", "bg/img_2020_bg1.webp" , "bg/img_2020_bg1.webp", BgResType.TILE));
        // The names "bg_11" to "bg_13" already appear above, so getRes(String) only ever returns
        // the earlier entries for them.
        styleList.add(initNewAssetItem("bg_12", "bg/img_2020_bg2.webp" , "bg/img_2020_bg2.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_13", "bg/img_2020_bg3.webp" , "bg/img_2020_bg3.webp", BgResType.TILE));
        styleList.add(initNewAssetItem("bg_14", "bg/img_2020_bg4.webp" , "bg/img_2020_bg4.webp", BgResType.TILE));

        // This is the same setup as initNewAssetItem without the new flag. These six entries and
        // the one near the end all share the name "bg_51", so a name lookup finds only the first
        // of them.
        styleList.add(initAssetItem("bg_51", "bg/img_bg_1.png" , "bg/img_bg_1.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/img_bg_2.png" , "bg/img_bg_2.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/img_bg_3.png" , "bg/img_bg_3.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/img_bg_4.png" , "bg/img_bg_4.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/img_bg_5.png" , "bg/img_bg_5.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/img_bg_6.png" , "bg/img_bg_6.png", BgResType.TILE));

        // The overload with two ints builds a BgShaderColorImageRes from start and end colors. The
        // colors are Android ARGB ints, where the 0xFF top byte means fully opaque.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_02.webp", 0xFFFC5D7F, 0xFF6A7FFF)) ;
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_03.webp", 0xFF00FAE3, 0xFF3C51FF)) ;
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_04.webp", 0xFFFFCE3E, 0xFFFF511D)) ;
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_05.webp", 0xFFFFA1A1, 0xFFB072DE)) ;

        // Here the icon and the tiled image come from different asset files.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_06.webp", "bg/img_bg_style_06.png", BgResType.TILE)) ;

        styleList.add(initAssetItem("bg_48", "bg/spring_01.jpg", "bg/spring_01.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_49", "bg/spring_02.jpg", "bg/spring_02.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_50", "bg/spring_03.jpg", "bg/spring_03.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/spring_04.jpg", "bg/spring_04.jpg", BgResType.TILE));
    }

    public static StyleBgImageManagers getInstance(Context c) {
        if (bgImageManager == null) {
            bgImageManager = new StyleBgImageManagers(c);
        }
        return bgImageManager;
    }

    /**
     * Builds a gallery entry that has only the context, the icon file and the asset icon type set.
     */
    private BgGalleryImageRes initAssetGalleryItem(String s, String path) {
        BgGalleryImageRes item = new BgGalleryImageRes();
        item.setContext(context);
        item.setIconFileName(path);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    @Override
    public WBRes getRes(String s) {
        // A linear scan that returns the first entry whose name compares equal to s, so a later
        // entry that shares a name is never returned. A null s makes String.compareTo throw
        // NullPointerException.
        for (int i = 0; i < styleList.size(); i++) {
            WBRes res = styleList.get(i);
            if (res.getName().compareTo(s) == 0) {
                return res;
            }
        }
        return null;
    }

    @Override
    public WBRes getRes(int i) {
        // Valid indexes run from 0 to getCount()-1; any other index makes the list throw.
        return styleList.get(i);
    }

    @Override
    public boolean isRes(String s) {
        // Reports false for every string.
        return false;
    }

    public int indexOf(BgImageRes res){
        // Matching uses the entries' equals, and the result is -1 when res is not in the list.
        return styleList.indexOf(res);
    }

    protected BlurBackgroundRes initAssetItem(String s, String path) {
        BlurBackgroundRes item = new BlurBackgroundRes();
        item.setContext(context);
        item.setName(s);
        item.setIconFileName(path);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * The class is chosen from the type: IMAGE gives a plain BgImageRes, and any other value
     * (always TILE here) gives a BgTileImageRes. Both the icon and the image are read from assets,
     * and the entry is marked as circle.
     */
    protected BgImageRes initAssetItem(String s, String path,String imgpath, BgResType type) {
        BgImageRes item;
        if (type == BgResType.IMAGE) {
            item = new BgImageRes();
        }else {
            item = new BgTileImageRes();
        }
        item.setContext(context);
        item.setName(s);
        item.setIconFileName(path);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setBgType(type);
        item.setImageFileName(imgpath);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setCircle(true);
        return item;
    }

    /**
     * This matches the four-argument initAssetItem except that it also sets the new flag, so a
     * change to the shared setup has to be made in both methods.
     */
    protected BgImageRes initNewAssetItem(String s, String path,String imgpath, BgResType type) {
        BgImageRes item;
        if (type == BgResType.IMAGE) {
            item = new BgImageRes();
        }else {
            item = new BgTileImageRes();
        }
        item.setContext(context);
        item.setName(s);
        item.setIconFileName(path);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setBgType(type);
        item.setImageFileName(imgpath);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setCircle(true);
        item.setIsNewValue(true);
        return item;
    }

    /**
     * Builds a solid color entry: a BgColorImageRes of type COLOR holding one color int, with no
     * image file name set.
     */
    protected BgImageRes initAssetItem(String s, String path, int c) {
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(s);
        item.setColor(c);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(path);
        item.setBgType(BgResType.COLOR);
        return item;
    }

    /**
     * Builds a three-stop gradient from start, center and end colors.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String s, String path, int c0 ,int c1, int c2) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes item = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        item.setContext(context);
        item.setName(s);
        item.setStartColor(c0);
        item.setCenterColor(c1);
        item.setEndColor(c2);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(path);
        return item;
    }

    /**
     * Builds a two-stop gradient; only the start and end colors are set, and no center color is
     * assigned here.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String s, String path, int c0 , int c1) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes item = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        item.setContext(context);
        item.setName(s);
        item.setStartColor(c0);
        item.setEndColor(c1);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(path);
        return item;
    }
}

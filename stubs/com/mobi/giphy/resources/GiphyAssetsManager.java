package com.mobi.giphy.resources;

import android.content.Context;

import com.mobi.giphy.mementos.GiphyType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Stand-in for the maker's Giphy library (not served): searching Giphy needs its server, which is
 * not rebuilt, so the list holds the GIF stickers bundled under assets/giphy (gif/ and icon/,
 * matched by sorted name).
 */
public class GiphyAssetsManager implements WBManager {
    private static final String FOLDER = "giphy";
    private static GiphyAssetsManager instance;
    private final Context context;
    private final List<GifStickerRes> resList = new ArrayList<>();

    public GiphyAssetsManager(Context context, GiphyType type) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GiphyAssetsManager getInstance(Context context) {
        if (instance == null) {
            instance = new GiphyAssetsManager(context, GiphyType.GIPHY);
        }
        return instance;
    }

    /** Loads the stickers kept on this device. */
    public void initListFromNative() {
        resList.clear();
        try {
            String[] gifs = context.getAssets().list(FOLDER + "/gif");
            String[] icons = context.getAssets().list(FOLDER + "/icon");
            if (gifs == null || icons == null) {
                return;
            }
            Arrays.sort(gifs);
            Arrays.sort(icons);
            for (int i = 0; i < gifs.length && i < icons.length; i++) {
                GifStickerRes res = new GifStickerRes();
                res.setContext(context);
                res.setName(gifs[i]);
                res.setGroupName(FOLDER);
                res.setGifPath(FOLDER + "/gif/" + gifs[i]);
                res.setIconType(WBRes.LocationType.ASSERT);
                res.setIconFileName(FOLDER + "/icon/" + icons[i]);
                res.setShowWidth(Math.round(context.getResources().getDisplayMetrics().widthPixels / 3f));
                resList.add(res);
            }
        } catch (IOException e) {
            resList.clear();
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        for (GifStickerRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }

    /** Takes a sticker off the list. */
    public void removeRes(int index) {
        resList.remove(index);
    }
}

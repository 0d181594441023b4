package com.mobi.giphy.resources;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Stand-in for the maker's Giphy library (not served): the Giphy stickers saved on the device, in
 * the app's files folder under giphy/.
 */
public class GiphyAssetsManager implements WBManager {
    private static GiphyAssetsManager manager;
    private final Context context;
    private final List<GifStickerRes> resList = new ArrayList<>();

    private GiphyAssetsManager(Context context) {
        this.context = context;
    }

    public static GiphyAssetsManager getInstance(Context context) {
        if (manager == null) {
            manager = new GiphyAssetsManager(context.getApplicationContext());
        }
        return manager;
    }

    /** Reads the saved stickers again, newest first. */
    public void initListFromNative() {
        resList.clear();
        File[] files = new File(context.getFilesDir(), "giphy").listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            GifStickerRes res = new GifStickerRes();
            res.setContext(context);
            res.setName(file.getName());
            res.setGifPath(file.getPath());
            res.setIconType(WBRes.LocationType.CACHE);
            res.setIconFileName(file.getPath());
            resList.add(res);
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
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}

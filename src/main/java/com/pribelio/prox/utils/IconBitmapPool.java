/*
 * Loads bitmaps from URIs, scaled by BitmapCrop to a third of the capped screen width on a
 * five-thread pool, and hands each result to a listener through the handler. The pool is a lazily
 * created singleton; on screens wider than 540 pixels results are cached in map by URI string, and
 * clear or clearMap recycle cached bitmaps and empty the maps. getBitmap always returns false, so
 * callers receive the bitmap only through the listener.
 */
package com.pribelio.prox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.pribelio.prox.application.VlogUApplication;

import lib.bitmap.crop.callback.OnBitmapCropListener;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.bitmap.BitmapCrop;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 图片加载池
 */
public class IconBitmapPool {

    private static IconBitmapPool pool;

    private int poolSize = 128;
    private boolean isCache = true;

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>();
    private final LinkedHashMap<String, Bitmap> map2 = new LinkedHashMap<>();
    /**
     * Handler() binds to the Looper of the thread that builds the pool, so the first getSingleton
     * call fixes which thread runs listener callbacks for loaded bitmaps; that thread needs a
     * Looper.
     */
    private Handler handler = new Handler();
    private int bitmapSize = galleryMaxSize();

    private ExecutorService executorService;

    /**
     * Caps the width at 1080 before dividing by 3: a 1440-pixel screen gives 360 and a 720-pixel
     * screen 240.
     */
    private int galleryMaxSize() {
        int screenWidth = ScreenInfoUtil.getScreenWidth(VlogUApplication.context);
        screenWidth = screenWidth > 1080 ? 1080 : screenWidth;
        return (int) (screenWidth / 3F);
    }

    /**
     * Pool size becomes 256 at widths of 1080 or more, stays 128 between 541 and 1079, and caching
     * is turned off at 540 or less.
     */
    private IconBitmapPool() {
        int screenWidth = ScreenInfoUtil.getScreenWidth(VlogUApplication.context);
        if (screenWidth >= 1080) {
            this.poolSize = 256;
        } else if (screenWidth <= 540) {
            isCache = false;
        }
        executorService = Executors.newFixedThreadPool(5);
    }


    public static IconBitmapPool getSingleton() {

        if (pool == null) {
            pool = new IconBitmapPool();
        }
        return pool;
    }


    /**
     * 清理缓存
     */
    public void clear() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }

        synchronized (map2) {
            for (Bitmap bitmap : map2.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map2.clear();
        }
    }

    /**
     * 清理缓存
     */
    public void clearMap() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }

    }

    /**
     * 获得icon bitmap
     *
     * @param context
     * @param uri
     * @return
     */
    public synchronized boolean getBitmap(Context context, Uri uri, OnBitmapCropListener listener) {

        // Once the cache grows past poolSize, the oldest entries are dropped without recycling,
        // since they may still be displayed.
        if (isCache) {
            Bitmap bitmap;
            synchronized (map) {
                // LinkedHashMap keeps insertion order, so the first key is the oldest inserted;
                // trimming runs before the later put, so the map can hold poolSize + 1 entries
                // until the next call.
                while (map.size() > poolSize) {
                    map.remove(map.keySet().iterator().next());
                }

                bitmap = map.get(uri.toString());
            }

            // A miss or a recycled entry schedules a fresh crop whose result replaces the entry,
            // and the listener runs later through handler.
            if (bitmap == null || bitmap.isRecycled()) {

                if (executorService != null) {
                    executorService.execute(() -> {
                        Bitmap bitmap1 = BitmapCrop.cropBitmap(context, uri, bitmapSize);
                        synchronized (map) {
                            map.put(uri.toString(), bitmap1);
                        }
                        handler.post(() -> {
                            listener.onBitmapCropFinish(bitmap1);
                        });
                    });
                }

                return false;
            } else {
                // A hit calls the listener at once on the calling thread, before getBitmap
                // returns.
                listener.onBitmapCropFinish(bitmap);
                return false;
            }
        } else {
            // Without caching every request crops again and nothing is stored.
            if (executorService != null) {

                executorService.execute(() -> {
                    Bitmap bitmap1 = BitmapCrop.cropBitmap(context, uri, bitmapSize);
                    handler.post(() -> {
                        listener.onBitmapCropFinish(bitmap1);
                    });
                });

            }
            return false;
        }
    }

    public boolean isCache() {
        return isCache;
    }
}

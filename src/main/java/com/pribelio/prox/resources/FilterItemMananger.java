/*
 * Holds a single shared list of 13 color filter entries built once from icons in bundled assets.
 * Each entry pairs a display name, an icon path, a display color and a GPUFilterType. The first
 * entry takes its name from the filter_original string resource and uses NOFILTER, and the rest
 * use fixed short names. Callers reach entries only by index, because name lookup always returns
 * null.
 */
package com.pribelio.prox.resources;

import android.content.Context;
import android.graphics.Color;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterItemMananger implements WBManager {

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static FilterItemMananger itemManager;
    private List<WBRes> resList = new ArrayList<>();

    /**
     * Entry order is the index order getRes(int) returns, and index 0 is the no-filter entry.
     */
    private FilterItemMananger(Context context){
        // Only this name is read from resources, so it follows the device language; the other
        // names are fixed.
        resList.add(initAssetsItem(context, context.getString(R.string.filter_original), "filter/icon/edit/original.png", Color.parseColor("#f5a623") , GPUFilterType.NOFILTER));
        resList.add(initAssetsItem(context, "D1", "filter/icon/edit/d1.png"  ,Color.parseColor("#de866c"),GPUFilterType.TONE_YOUNG));
        resList.add(initAssetsItem(context, "D2", "filter/icon/edit/d2.png" ,Color.parseColor("#ff9bcb"), GPUFilterType.TONE_WARM));
        resList.add(initAssetsItem(context, "D3", "filter/icon/edit/d3.png",Color.parseColor("#e4a5c7"),  GPUFilterType.TONE_NATURAL));
        resList.add(initAssetsItem(context, "D4", "filter/icon/edit/d4.png",Color.parseColor("#d6a388"), GPUFilterType.TONE_ROMANCE));
        resList.add(initAssetsItem(context, "D5", "filter/icon/edit/d5.png",Color.parseColor("#ff90bc"), GPUFilterType.TONE_PURE));
        resList.add(initAssetsItem(context, "D6", "filter/icon/edit/d6.png",Color.parseColor("#999999"),  GPUFilterType.TONE_ONCE));
        resList.add(initAssetsItem(context, "E1", "filter/icon/edit/e1.png",Color.parseColor("#ff6b7d"),  GPUFilterType.TONE_PINK));
        resList.add(initAssetsItem(context, "E2", "filter/icon/edit/e2.png",Color.parseColor("#f5d863"),  GPUFilterType.TONE_YELLOW));
        resList.add(initAssetsItem(context, "E3", "filter/icon/edit/e3.png",Color.parseColor("#a2bdd8"), GPUFilterType.TONE_HULK));
        resList.add(initAssetsItem(context, "E4", "filter/icon/edit/e4.png",Color.parseColor("#7de0bf"), GPUFilterType.TONE_BLUE));
        resList.add(initAssetsItem(context, "E5", "filter/icon/edit/e5.png",Color.parseColor("#a4b1a9"), GPUFilterType.DREAM));
        resList.add(initAssetsItem(context, "E6", "filter/icon/edit/e6.png" ,Color.parseColor("#5e595a") , GPUFilterType.MISS));
    }



    /**
     * Builds the instance on the first call; later calls ignore their context, and entries keep
     * the name resolved with the first context.
     */
    public static FilterItemMananger getInstance(Context context){
        if(itemManager==null){
            itemManager = new FilterItemMananger(context);
        }
        return itemManager;
    }

    private FilterRes initAssetsItem(Context context, String name, String assetsFileName , int color, GPUFilterType gpuFilterType) {
        FilterRes create = new FilterRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        // Color.parseColor turns the "#rrggbb" text into an int, and the result is stored on the
        // entry next to its filter type.
        create.setColor(color);
        create.setGpuFilterType(gpuFilterType);
        return create;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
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

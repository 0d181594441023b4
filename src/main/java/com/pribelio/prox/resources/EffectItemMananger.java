/*
 * Holds a single shared list of 31 video effect entries, all built in the constructor from icons
 * in bundled assets. Most entries are FilterRes values keyed by a GPUFilterType. Five are FrameRes
 * values that carry a frame path string instead. Some entries also get a buy name, a BuyMaterial
 * from BuyMaterialManager and an icon color. The many private factory overloads differ only in
 * result type, in whether the entry is flagged new and in whether purchase data is attached, and
 * the compiler picks one from the argument types. Callers reach entries only by index or with
 * contains, because name lookup always returns null.
 */
package com.pribelio.prox.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class EffectItemMananger implements WBManager {

    /**
     * Created lazily by getInstance; the context of the first call is kept in every entry.
     */
    private static EffectItemMananger itemManager;
    private List<WBRes> resList = new ArrayList<>();

    /**
     * Insertion order is the order callers see through getRes(int), so reordering these lines
     * changes which entry each index returns.
     */
    private EffectItemMananger(Context context){
        resList.add(initAssetsItem(context, "Rainbow", "effect/icon/img_effect_rainbow.webp", GPUFilterType.VIDEO_RAINBOW));
        resList.add(initAssetsItem(context, "duoTone", "effect/icon/img_effect_duotone.webp" , GPUFilterType.VIDEO_DUOTONE));
        // A String in the fourth argument selects a FrameRes overload, and the extra buy name and
        // color make it the purchasable one.
        resList.add(initAssetsItem(context, "Opening1","frame/icon/opening2.webp",  "open2_screen", "buy_Frame",  Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "Opening2","frame/icon/opening1.webp",  "open_screen", "buy_Frame",  Color.parseColor("#E80F0F")));
        // Three strings after the context choose the plain FrameRes overload, with no purchase
        // data and no new flag.
        resList.add(initAssetsItem(context, "MovieSense", "frame/icon/moviesense.webp", "film_screen"));
        resList.add(initAssetsItem(context, "Closing1", "frame/icon/closing1.webp", "close_screen"));
        resList.add(initAssetsItem(context, "Closing2", "frame/icon/closing2.webp", "close2_screen"));
        // A GPUFilterType followed by a buy name and a color selects the purchasable FilterRes
        // overload.
        resList.add(initAssetsItem(context, "Blood", "effect/icon/img_blood.webp", GPUFilterType.RED_COLOR_INVERT,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context, "Light", "effect/icon/img_light.webp", GPUFilterType.LIGHTNING,"buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context, "Rgb", "effect/icon/img_rgb.webp" , GPUFilterType.VIDEO_GLITCHER));
        resList.add(initAssetsItem(context, "Scanlines", "effect/icon/img_scanlines.webp" , GPUFilterType.VIDEO_SCANLINES ));
        resList.add(initAssetsItem(context, "Sobble", "effect/icon/img_sobble.webp" , GPUFilterType.VIDEO_WOBBLE));
        resList.add(initAssetsItem(context, "Spooky", "effect/icon/img_spooky.webp" , GPUFilterType.SPOOKY ,"buy_effect", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "Wave", "effect/icon/img_wave.webp" , GPUFilterType.WARP_RGB ,"buy_effect", Color.parseColor("#FF6600")));
        resList.add(initAssetsItem(context, "4 grid", "effect/icon/img_effects_4grid.webp" , GPUFilterType.FOUR_GRID));
        resList.add(initAssetsItem(context, "Bad TV", "effect/icon/img_effects_bad_tv.webp" , GPUFilterType.VIDEO_BAD_TV,"buy_filter", Color.parseColor("#FF6600")));
        resList.add(initAssetsItem(context, "Ink", "effect/icon/img_effects_ink.webp" , GPUFilterType.VIDED_MEIT,"buy_filter", Color.parseColor("#F6E072")));
        resList.add(initAssetsItem(context, "Invert", "effect/icon/img_effects_invert.webp" , GPUFilterType.VIDEO_INVERT));
        resList.add(initAssetsItem(context, "Shake", "effect/icon/img_effects_shake.webp" , GPUFilterType.VIDEO_SHADER ));
        resList.add(initAssetsItem(context, "Sobel1", "effect/icon/img_effects_sobel1.webp" , GPUFilterType.VIDEO_SOBELW_EDGE));
        resList.add(initAssetsItem(context, "Spotlight", "effect/icon/img_effects_spotinght.webp" , GPUFilterType.SPOTLIGHT));
        resList.add(initAssetsItem(context, "Zoom", "effect/icon/img_effects_zoom.webp" , GPUFilterType.SCALE_ANIM,"buy_filter",Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context, "duoTone2", "effect/icon/img_effect_duotone2.webp" , GPUFilterType.VIDEO_GRAY));
        resList.add(initAssetsItem(context, "Disco", "effect/icon/img_effect_disco.webp" , GPUFilterType.DISCO));
        resList.add(initAssetsItem(context, "Glitch", "effect/icon/img_effect_2.webp" , GPUFilterType.VIDEO_RGB));
        resList.add(initAssetsItem(context, "3 grid", "effect/icon/img_effect_3grid.webp" , GPUFilterType.THREE_GRID_FILTER,"buy_filter",Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "Blur", "effect/icon/img_effect_blur.webp" , GPUFilterType.VIDEO_BLUR,"buy_filter",Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "SwirlB", "effect/icon/img_effect_swirlb.webp" , GPUFilterType.VIDEO_SWIRL_BULGE_ANIM,"buy_filter",Color.parseColor("#ff6b7d")));
        resList.add(initAssetsItem(context, "Psychedlic", "effect/icon/img_effect_psychedelic.webp" , GPUFilterType.PSYCHEDLIC));
        resList.add(initAssetsItem(context, "Screen", "effect/icon/img_effect_4.webp" , GPUFilterType.SCREEN));
        resList.add(initAssetsItem(context, "Burr", "effect/icon/img_effect_5.webp" , GPUFilterType.BURR));
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards; the context
     * passed on later calls is not used.
     */
    public static  EffectItemMananger getInstance(Context context){
        if(itemManager==null){
            itemManager = new EffectItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Plain filter entry whose icon comes from assets; it has no purchase data and no new flag.
     */
    private FilterRes initAssetsItem(Context context, String name, String assetsFileName,  GPUFilterType gpuFilterType) {
        FilterRes create = new FilterRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setGpuFilterType(gpuFilterType);
        return create;
    }

    /**
     * Same as the plain filter entry, with the new flag also set.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String assetsFileName,  GPUFilterType gpuFilterType) {
        FilterRes create = new FilterRes();
        create.setContext(context);
        create.setName(name);
        create.setIsNewValue(true);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setGpuFilterType(gpuFilterType);
        return create;
    }

    /**
     * Touch animation entry flagged new that carries a BuyMaterial and an icon color. Unlike the
     * six-argument initNewAssetsItem taking a Class, it does not store the buy name itself.
     */
    private TouchAnimRes initNewAssetsItem2(Context context, String name, String assetsFileName, Class aclass, String buyName, int colorIcon) {
        TouchAnimRes create = new TouchAnimRes();
        create.setContext(context);
        create.setName(name);
        create.setaClass(aclass);
        create.setIconFileName(assetsFileName);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIsNewValue(true);
        BuyMaterial material = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(material);
        return create;
    }

    /**
     * Membership follows List.contains, so it depends on how WBRes defines equals.
     */
    public boolean contains(WBRes res){
        return resList.contains(res);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    /**
     * Purchasable filter: it stores the buy name, asks the shared BuyMaterialManager for the
     * matching BuyMaterial and sets the color used for the icon.
     */
    private FilterRes initAssetsItem(Context context, String name, String assetsFileName, GPUFilterType gpuFilterType, String buyName, int colorIcon) {
        FilterRes create = new FilterRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setGpuFilterType(gpuFilterType);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
    }

    /**
     * Touch animation entry flagged new; it has no purchase data.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String assetsFileName, Class aclass){
        TouchAnimRes create = new TouchAnimRes();
        create.setContext(context);
        create.setName(name);
        create.setaClass(aclass);
        create.setIconFileName(assetsFileName);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIsNewValue(true);
        return create;
    }

    /**
     * Frame entry flagged new, with a buy name, BuyMaterial and icon color.
     */
    private FrameRes initNewAssetsItem(Context context, String name, String assetsFileName, String frameFile, String buyName, int colorIcon) {
        FrameRes create = new FrameRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setFramePath(frameFile);
        create.setIsNewValue(true);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
    }
    /**
     * Touch animation entry with no new flag and no purchase data.
     */
    private TouchAnimRes initAssetsItem(Context context, String name, String assetsFileName, Class aclass){
        TouchAnimRes create = new TouchAnimRes();
        create.setContext(context);
        create.setName(name);
        create.setaClass(aclass);
        create.setIconFileName(assetsFileName);
        create.setIconType(WBRes.LocationType.ASSERT);
        return create;
    }

    /**
     * Purchasable frame entry: frame path plus a buy name, the BuyMaterial created from it and an
     * icon color.
     */
    private FrameRes initAssetsItem(Context context, String name, String assetsFileName, String frameFile, String buyName,int colorIcon) {
        FrameRes create = new FrameRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setFramePath(frameFile);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
    }

    /**
     * Frame entry flagged new, with no purchase data.
     */
    private FrameRes initNewAssetsItem(Context context, String name, String assetsFileName, String frameFile) {
        FrameRes create = new FrameRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setFramePath(frameFile);
        create.setIsNewValue(true);
        return create;
    }

    /**
     * Plain frame entry: icon from assets plus a frame path string.
     */
    private FrameRes initAssetsItem(Context context, String name, String assetsFileName, String frameFile) {
        FrameRes create = new FrameRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setFramePath(frameFile);
        return create;
    }

    /**
     * Purchasable filter entry that is also flagged new.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String assetsFileName, GPUFilterType gpuFilterType, String buyName, int colorIcon) {
        FilterRes create = new FilterRes();
        create.setContext(context);
        create.setName(name);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIconFileName(assetsFileName);
        create.setGpuFilterType(gpuFilterType);
        create.setIsNewValue(true);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
    }

    /**
     * Purchasable touch animation entry with no new flag.
     */
    private TouchAnimRes initAssetsItem(Context context, String name, String assetsFileName, Class aclass, String buyName, int colorIcon) {
        TouchAnimRes create = new TouchAnimRes();
        create.setContext(context);
        create.setName(name);
        create.setaClass(aclass);
        create.setIconFileName(assetsFileName);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
    }

    /**
     * Touch animation entry flagged new that stores a buy name, its BuyMaterial and an icon color.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String assetsFileName, Class aclass, String buyName, int colorIcon) {
        TouchAnimRes create = new TouchAnimRes();
        create.setContext(context);
        create.setName(name);
        create.setaClass(aclass);
        create.setIconFileName(assetsFileName);
        create.setIconType(WBRes.LocationType.ASSERT);
        create.setIsNewValue(true);
        create.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        create.setColorIcon(colorIcon);
        create.setBuyMaterial(buyMaterial);
        return create;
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

/*
 * Provides the fixed catalogue of text animations as a singleton list of AnimTextRes entries. Each
 * entry ties a display name and two asset icons to the AnimText class that performs the animation.
 * The constructor fills twelve entries in menu order, and getRes(int) returns them by that index.
 * Lookup by name always returns null, and isRes always returns false.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.FallAnimText;
import mobi.alriro.animtext.HorTranAnimText;
import mobi.alriro.animtext.HypercolorAnimText;
import mobi.alriro.animtext.JumpAnimText;
import mobi.alriro.animtext.PopUpAnimText;
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.ShakeAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BaseTextAnimManager implements WBManager {
    private Context context;
    private static BaseTextAnimManager manager;
    private List<AnimTextRes> resList = new ArrayList<>();

    /**
     * Lazily creates the shared instance with the first caller's Context; later arguments are
     * ignored. The constructor is public too, so a direct new builds a separate list that this
     * method does not return.
     */
    public static BaseTextAnimManager getInstance(Context context){
        if(manager == null)manager = new BaseTextAnimManager(context);
        return manager;
    }

    public BaseTextAnimManager(Context context){
        // Assigned first because iniAnimTextRes copies this field into every entry it builds;
        // resList is already created by its field initializer.
        this.context = context;

        // Index 0 is the no-animation entry and the only one whose name comes from a string
        // resource; the rest use fixed English names. Each icon pair follows the pattern
        // img_text_anim_NN.png for the normal icon and img_text_anim_NN_1.png for the selected
        // one.
        resList.add(iniAnimTextRes(context.getString(R.string.none),"animtext/anim_icons/img_text_anim_01.png", "animtext/anim_icons/img_text_anim_01_1.png",DefaultAnimText.class));
        resList.add(iniAnimTextRes("Color","animtext/anim_icons/img_text_anim_02.png", "animtext/anim_icons/img_text_anim_02_1.png",HypercolorAnimText.class));
        resList.add(iniAnimTextRes("Zoom","animtext/anim_icons/img_text_anim_03.png", "animtext/anim_icons/img_text_anim_03_1.png",ZoomAnimText.class));
        resList.add(iniAnimTextRes("Shake","animtext/anim_icons/img_text_anim_04.png", "animtext/anim_icons/img_text_anim_04_1.png",ShakeAnimText.class));
        resList.add(iniAnimTextRes("Pop Up","animtext/anim_icons/img_text_anim_05.png", "animtext/anim_icons/img_text_anim_05_1.png",PopUpAnimText.class));
        resList.add(iniAnimTextRes("Skew","animtext/anim_icons/img_text_anim_06.png", "animtext/anim_icons/img_text_anim_06_1.png",SkewAnimText.class));
        resList.add(iniAnimTextRes("Fader","animtext/anim_icons/img_text_anim_07.png", "animtext/anim_icons/img_text_anim_07_1.png",FaderAnimText.class));
        resList.add(iniAnimTextRes("Fall","animtext/anim_icons/img_text_anim_08.png", "animtext/anim_icons/img_text_anim_08_1.png",FallAnimText.class));
        resList.add(iniAnimTextRes("HorTran","animtext/anim_icons/img_text_anim_09.png", "animtext/anim_icons/img_text_anim_09_1.png",HorTranAnimText.class));
        resList.add(iniAnimTextRes("VerTran","animtext/anim_icons/img_text_anim_10.png", "animtext/anim_icons/img_text_anim_10_1.png",VerTranAnimText.class));
        resList.add(iniAnimTextRes("Jump","animtext/anim_icons/img_text_anim_11.png", "animtext/anim_icons/img_text_anim_11_1.png",JumpAnimText.class));
        resList.add(iniAnimTextRes("Reveal","animtext/anim_icons/img_text_anim_12.png", "animtext/anim_icons/img_text_anim_12_1.png",RevealAnimText.class));
    }

    /**
     * Stores the animation as a Class, not an instance. The icon type is set to assets, with path
     * as the regular icon and selectedIconPath as the selected-state icon.
     */
    private AnimTextRes iniAnimTextRes(String name,String path, String selectedIconPath, Class<? extends AnimText> animTextClss){
        AnimTextRes textRes = new AnimTextRes();
        textRes.setName(name);
        textRes.setContext(context);
        textRes.setAnimClass(animTextClss);
        textRes.setIconType(WBRes.LocationType.ASSERT);
        textRes.setIconFileName(path);
        textRes.setSelectedIconPath(selectedIconPath);
        return textRes;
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
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }
}

/*
 * Builds one shared, fixed list of video transition choices and exposes it through the WBManager
 * interface. The private constructor fills the list in display order: two single transitions,
 * three TransGroupRes entries that each bundle several directional variants, then five single
 * transitions that carry purchase data under the buy name "trans". Every entry takes its icons
 * from assets. Callers get the list only through getInstance, then read it by position with
 * getCount and getRes(int).
 */
package com.pribelio.prox.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 转场管理类
 */

public class TransManager implements WBManager {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares one list.
     */
    private static TransManager transManager;

    /**
     * Holds top-level entries only; a group counts as one entry here, whatever the number of
     * transitions inside it.
     */
    private List<TransRes> transResList;

    private TransManager(Context context) {
        transResList = new ArrayList<>();
        // These first two entries go through the overload without a buy name, so no purchase
        // material is attached to them.
        transResList.add(initResItem(context, "None", "trans/icon/img_transition_none.png", "trans/icon/img_transition_none_pressed.png", VideoTransitionType.NONE));
        transResList.add(initResItem(context, "fade", "trans/icon/img_transition_blend.png", "trans/icon/img_transition_blend_pressed.png", VideoTransitionType.FADE));


        // The group object is created, filled, given its current member and only then appended, so
        // the list never holds a half-built group; the variable is reused for the next two groups.
        TransGroupRes transGroup = new TransGroupRes();
        transGroup.addTransRes(initResItem(context, "Black", "trans/icon/img_transition_gradient_black.png", "trans/icon/img_transition_gradient_black_pressed.png", VideoTransitionType.GRADIENT_BLACK));
        transGroup.addTransRes(initResItem(context, "White", "trans/icon/img_transition_gradient_white.png", "trans/icon/img_transition_gradient_white_pressed.png", VideoTransitionType.GRADIENT_WHITE));
        // Index 0 names the first member added above, Black here, Pull down and Slide down in the
        // next two groups.
        transGroup.setNowRes(0);
        transResList.add(transGroup);

        transGroup = new TransGroupRes();
        transGroup.addTransRes(initResItem(context, "Pull down", "trans/icon/img_transition_pull_down.png", "trans/icon/img_transition_pull_down_pressed.png", VideoTransitionType.WIPE_DOWN));
        transGroup.addTransRes(initResItem(context, "Pull left", "trans/icon/img_transition_pull_right.png", "trans/icon/img_transition_pull_right_pressed.png", VideoTransitionType.WIPE_LEFT));
        transGroup.addTransRes(initResItem(context, "Pull right", "trans/icon/img_transition_pull_left.png", "trans/icon/img_transition_pull_left_pressed.png", VideoTransitionType.WIPE_RIGHT));
        transGroup.addTransRes(initResItem(context, "Pull up", "trans/icon/img_transition_pull_up.png", "trans/icon/img_transition_pull_up_pressed.png", VideoTransitionType.WIPE_UP));
        transGroup.setNowRes(0);
        transResList.add(transGroup);

        transGroup = new TransGroupRes();
        transGroup.addTransRes(initResItem(context, "Slide down", "trans/icon/img_transition_slide_down.png", "trans/icon/img_transition_slide_down_pressed.png", VideoTransitionType.SLIDE_DOWN));
        transGroup.addTransRes(initResItem(context, "Slide left", "trans/icon/img_transition_slide_left.png", "trans/icon/img_transition_slide_left_pressed.png", VideoTransitionType.SLIDE_LEFT));
        transGroup.addTransRes(initResItem(context, "Slide right", "trans/icon/img_transition_slide_right.png", "trans/icon/img_transition_slide_right_pressed.png", VideoTransitionType.SLIDE_RIGHT));
        transGroup.addTransRes(initResItem(context, "Slide up", "trans/icon/img_transition_slide_up.png", "trans/icon/img_transition_slide_up_pressed.png", VideoTransitionType.SLIDE_UP));
        transGroup.setNowRes(0);
        transResList.add(transGroup);

        // These five use the overload that also sets the buy name "trans" and asks
        // BuyMaterialManager for matching purchase material.
        transResList.add(initResItem(context, "cross zoom", "trans/icon/img_transition_01.png", "trans/icon/img_transition_01_pressed.png", VideoTransitionType.CROSS_ZOOM, "trans"));
        transResList.add(initResItem(context, "rotate scall", "trans/icon/img_transition_02.png", "trans/icon/img_transition_02_pressed.png", VideoTransitionType.ROTATE_SCALE, "trans"));
        transResList.add(initResItem(context, "mosaic", "trans/icon/img_transition_03.png", "trans/icon/img_transition_03_pressed.png", VideoTransitionType.MOSAIC, "trans"));
        transResList.add(initResItem(context, "tran2", "trans/icon/img_tran02.png", "trans/icon/img_tran02_pressed.png", VideoTransitionType.DIRECTION_ALWARP, "trans"));
        transResList.add(initResItem(context, "tran3", "trans/icon/img_tran03.png", "trans/icon/img_tran03_pressed.png", VideoTransitionType.COLOUR_DISTANCE, "trans"));
    }

    public static TransManager getInstance(Context context) {
        // Only the first call's context is used: it is stored into every TransRes built by the
        // constructor, and contexts passed on later calls are ignored.
        if (transManager == null) {
            transManager = new TransManager(context);
        }
        return transManager;
    }

    /**
     * Fills one TransRes whose icons are read from the assets location (ASSERT), with a normal
     * icon and a pressed-state icon.
     */
    private  TransRes initResItem(Context context, String name, String iconFileName, String selectedIconPath, VideoTransitionType type) {
        TransRes transRes = new TransRes();
        transRes.setContext(context);
        transRes.setName(name);
        transRes.setIconType(WBRes.LocationType.ASSERT);
        transRes.setIconFileName(iconFileName);
        transRes.setSelectedIconPath(selectedIconPath);
        transRes.setVideoTransType(type);
        return transRes;
    }

    /**
     * 是否包含这个素材
     */
    public boolean contains(WBRes res) {
        // Only top-level entries are searched, so a transition held inside a group is compared
        // against the group object, not found on its own.
        return transResList.contains(res);
    }

    @Override
    public int getCount() {
        // Yields 10 with the entries above: two singles, three groups and five purchasable
        // singles.
        return transResList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Index 2 returns the Black/White group, indices 5 to 9 the purchasable transitions; an
        // index outside 0 to 9 makes List.get throw IndexOutOfBoundsException.
        return transResList.get(index);
    }

    @Override
    public WBRes getRes(String pathKey) {
        // Lookup by path key is not supported by this manager: every key yields null.
        return null;
    }

    @Override
    public boolean isRes(String path) {
        // Returns false for every path, so no path string is recognised as one of these
        // transitions.
        return false;
    }

    private  TransRes initResItem(Context context, String name, String iconFileName, String selectedIconPath, VideoTransitionType type, String buyName) {
        TransRes transRes = new TransRes();
        transRes.setContext(context);
        transRes.setName(name);
        transRes.setIconType(WBRes.LocationType.ASSERT);
        transRes.setIconFileName(iconFileName);
        transRes.setSelectedIconPath(selectedIconPath);
        transRes.setVideoTransType(type);
        transRes.setBuyName(buyName);
        // The material comes from the BuyMaterialManager singleton, keyed by the same buyName
        // stored on the line before.
        transRes.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
        return transRes;
    }
}

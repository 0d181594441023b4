/*
 * Builds a fixed list of seven photo animation choices and serves them by index through WBManager.
 * Each entry ties an asset icon to a VideoAnimBuilder subclass. getIndexOf maps a builder class
 * back to that entry's position. The Context passed to the first getInstance call is stored in
 * every entry, and later calls ignore their argument.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.LeftTopTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.LeftTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.NoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightBottomTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomMinAnimBuilder;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class PhotoAnimManager implements WBManager {
    /**
     * Created by the first getInstance call and kept for the life of the class.
     */
    private static PhotoAnimManager transManager = null;
    private List<VideoAnimRes> transResList;

    private PhotoAnimManager(Context context){
        transResList = new ArrayList<>();
        // getIndexOf falls back to index 0, so this NoAnimBuilder entry is also what an unmatched
        // class maps to.
        transResList.add(initResItem(context,"no", "videoanims/img_picedit_anim_no.png", "",  NoAnimBuilder.class));
        transResList.add(initResItem(context,"zoomin", "videoanims/img_picedit_anim_zoomin.png", "", ZoomBigAnimBuilder.class));
        transResList.add(initResItem(context,"zooout", "videoanims/img_picedit_anim_zoomout.png", "",  ZoomMinAnimBuilder.class));
        transResList.add(initResItem(context,"upright", "videoanims/img_picedit_anim_upright.png", "",  RightBottomTranAnimBuilder.class));
        transResList.add(initResItem(context,"upleft", "videoanims/img_picedit_anim_upleft.png", "", LeftTopTranAnimBuilder.class));
        transResList.add(initResItem(context,"right", "videoanims/img_picedit_anim_right.png", "",  RightTranAnimBuilder.class));
        transResList.add(initResItem(context,"left", "videoanims/img_picedit_anim_left.png", "",  LeftTranAnimBuilder.class));
    }

    public static PhotoAnimManager getInstance(Context context) {
        if (transManager == null) {
            transManager = new PhotoAnimManager(context);
        }
        return transManager;
    }

    /**
     * The icon argument is stored as the selected icon path, and every call here passes an empty
     * string for it. The icon file is read from assets because the icon type is ASSERT.
     */
    private VideoAnimRes initResItem(Context context,String name , String path , String icon , Class<? extends VideoAnimBuilder> animClass) {
        VideoAnimRes item = new VideoAnimRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(path);
        item.setSelectedIconPath(icon);
        item.setAnimClass(animClass);
        return item;
    }

    /**
     * Membership follows the equals method of the stored VideoAnimRes entries.
     */
    public boolean contains(WBRes iconRes) {
        return transResList.contains(iconRes);
    }

    @Override
    public int getCount() {
        return transResList.size();
    }

    /**
     * This is a linear search that compares classes with equals, so a subclass of a listed builder
     * does not match. It returns the first match. With no match, or a null animClass, it returns
     * 0, which looks the same to a caller as a real match on the "no" entry.
     */
    public int getIndexOf(Class<? extends VideoAnimBuilder> animClass){
        for(int i = 0; i < transResList.size(); i++){
            if(transResList.get(i).getAnimClass().equals(animClass)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public WBRes getRes(int index) {
        // Throws IndexOutOfBoundsException for indexes outside 0 to 6.
        return transResList.get(index);
    }

    @Override
    public WBRes getRes(String s) {
        // Lookup by name is not served: every string gives null.
        return null;
    }

    @Override
    public boolean isRes(String s) {
        // Reports false for every string.
        return false;
    }
}

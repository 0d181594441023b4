/*
 * Holds an ordered list of member transitions and one current member. addTransRes must fill the
 * list before setNowRes can pick from it. Until setNowRes is called, the name and icon getters
 * return null and the transition type is NONE.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * Groups several TransRes. The name, icon, paths and transition type it reports come from the member
 * chosen with setNowRes.
 */
public class TransGroupRes extends TransRes {
    /**
     * Filled only by addTransRes, in call order. Positions in this list are the indexes that
     * setNowRes and getTransRes take.
     */
    private List<TransRes> transResList;
    private TransRes nowRes;

    public TransGroupRes(){
        super();
        transResList = new ArrayList<>();
    }

    public void addTransRes(TransRes res){
        transResList.add(res);
    }

    /**
     * A group counts as equal to any TransRes that equals one of its members. A group with no
     * members equals nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  TransRes) {
            for (TransRes item : transResList) {
                if (item.equals(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getCount(){
        return transResList.size();
    }
    @Override
    public Bitmap getIconBitmap() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        WBRes nowRes = this.nowRes;
        if(nowRes != null){
            return nowRes.getIconBitmap();
        }
        return null;
    }

    @Override
    public String getName() {
        if(nowRes != null){
            return nowRes.getName();
        }
        return null;
    }

    @Override
    public String getIconFileName() {
        WBRes nowRes = this.nowRes;
        if(nowRes != null){
            return nowRes.getIconFileName();
        }
        return null;
    }

    public TransRes getNowRes() {
        return nowRes;
    }

    @Override
    public Bitmap getSelectedIcon() {
        if(nowRes != null)
            return nowRes.getSelectedIcon();
        return null;
    }

    @Override
    public String getSelectedIconPath() {
        if(nowRes != null){
            return nowRes.getSelectedIconPath();
        }
        return null;
    }

    public TransRes getTransRes(int index){
        // Only the upper bound is checked. An index at or past the size gives null, while a
        // negative index throws from the list.
        if(index < transResList.size()){
            return transResList.get(index);
        }
        return null;
    }

    @Override
    public VideoTransitionType getVideoTransType() {
        if(nowRes != null){
            return nowRes.getVideoTransType();
        }
        // With no current member, the type falls back to NONE instead of null.
        return VideoTransitionType.NONE;
    }

    public int indexOf(TransRes res){
        return transResList.indexOf(res);
    }

    /**
     * There is no range check. An index outside 0 to getCount()-1 throws before the assignment, so
     * nowRes keeps its previous value.
     */
    public void setNowRes(int index) {
        nowRes = transResList.get(index);
    }

}

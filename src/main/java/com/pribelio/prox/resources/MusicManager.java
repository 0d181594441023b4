/*
 * Builds a fixed catalogue of bundled music tracks once and serves it by position through the
 * WBManager interface. The private constructor creates one MusicRes per track. Each one pairs an
 * asset path under "music/" with a local file path under HomeActivity.dir and a track length.
 * getInstance creates the single shared instance on its first call, and every later call returns
 * the same object and the same list.
 */
package com.pribelio.prox.resources;

import com.pribelio.prox.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {
    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static MusicManager manager = null;
    /**
     * Entries keep the order of the add calls below, and getRes(int) indexes straight into this
     * list.
     */
    private List<MusicRes> resList;

    /**
     * HomeActivity.dir is read only here, so the local paths keep whatever value that directory
     * had when getInstance first ran.
     */
    private MusicManager() {
        resList = new ArrayList<>();
        // Lengths are written as seconds times 1000; for example, 30*1000 passes 30000 to
        // setMusicTotalTime.
        resList.add(initItem("Lucky day", "music/Lucky_Day.mp3" , HomeActivity.dir + "Lucky_Day.mp3" , 30*1000));
        resList.add(initItem("On my way home ", "music/On_My_Way_Home.mp3" , HomeActivity.dir + "On_My_Way_Home.mp3" , 30*1000));
        resList.add(initItem("The only girl", "music/The_Only_Girl.mp3" , HomeActivity.dir + "The_Only_Girl.mp3" , 28*1000));
        resList.add(initItem("Bike rides", "music/bike_rides.mp3" , HomeActivity.dir + "bike_rides.mp3" , 31*1000));
        resList.add(initItem("Floaters", "music/floaters.mp3" , HomeActivity.dir + "floaters.mp3" , 31*1000));
        resList.add(initItem("Highway wildflowers", "music/highway_wildflowers.mp3" , HomeActivity.dir + "highway_wildflowers.mp3" , 32*1000));

        resList.add(initItem("Shake", "music/shake.mp3" , HomeActivity.dir + "shake.mp3" , 46*1000));
        resList.add(initItem("Popular music", "music/popular_music.mp3" , HomeActivity.dir + "popular_music.mp3" , 32*1000));
        resList.add(initItem("Travel", "music/theme_travel_music.aac" , HomeActivity.dir + "theme_travel_music.aac" , 57*1000));
        resList.add(initItem("Youth", "music/theme_youth_music.aac" , HomeActivity.dir + "theme_youth_music.aac" , 43*1000));
        resList.add(initItem("Thuglife 1", "music/track1.mp3" , HomeActivity.dir + "track1.mp3" , 11*1000));
        resList.add(initItem("Thuglife 2", "music/track2.mp3" , HomeActivity.dir + "track2.mp3" , 10*1000));
        resList.add(initItem("All My Shuffling", "music/All_My_Shuffling.mp3" , HomeActivity.dir + "All_My_Shuffling.mp3" , 35*1000));
        resList.add(initItem("Bumper Tag", "music/Bumper_Tag.mp3" , HomeActivity.dir + "Bumper_Tag.mp3" , 35*1000));
        resList.add(initItem("Rag Time Time", "music/Rag_Time_Time.mp3" , HomeActivity.dir + "Rag_Time_Time.mp3" , 25*1000));
        resList.add(initItem("Sandbox", "music/Sandbox.mp3" , HomeActivity.dir + "Sandbox.mp3" , 30*1000));
        resList.add(initItem("Sunflower", "music/Sunflower.mp3" , HomeActivity.dir + "Sunflower.mp3" , 35*1000));
    }


    public static MusicManager getInstance() {
        if (manager == null) {
            manager = new MusicManager();
        }
        return manager;
    }

    /**
     * The argument named assetpath becomes the native path, and path becomes the assets path.
     * Every item gets the same fixed author string.
     */
    private MusicRes initItem(String name , String path , String assetpath , int time) {
        MusicRes item = new MusicRes();
        item.setMusicName(name);
        item.setMusicAssetsPath(path);
        item.setMusicNativePath(assetpath);
        item.setMusicTotalTime(time);
        item.setMusicAuthor("From Youtube");
        return item;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(String s) {
        // Lookup by name is not served: any string, including null, gives null.
        return null;
    }

    @Override
    public WBRes getRes(int i) {
        // Valid indexes run from 0 to getCount()-1; any other index throws
        // IndexOutOfBoundsException from the list.
        return resList.get(i);
    }

    @Override
    public boolean isRes(String s) {
        // Reports false for every string, so entries cannot be recognised by name.
        return false;
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes what getCount and
     * getRes report.
     */
    public List<MusicRes> getResList(){
        return resList;
    }
}

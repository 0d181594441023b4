/*
 * Activity that inflates R.layout.sssssssssssss and carries a list of fifteen absolute video file
 * paths. The list is filled by an instance initializer. onCreate only sets the content view.
 */
package com.pribelio.prox.activity;

import android.os.Bundle;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class TestA extends FragmentActivityTemplate{
    List<String > list=new ArrayList<>();

    {
        // The instance initializer runs on every construction, before the constructor body. By the
        // time onCreate runs, the list holds these fifteen paths in this order.
        list.add("/storage/emulated/0/VlogU/video_2020_05_28_15_29_40.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_26_19_20_16.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_15_09_44.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_15_03_44.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_14_59_31.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_13_46_29.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_11_33_05.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_11_03_30.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_13_10_05_58.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_12_17_17_22.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_12_17_08_32.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_12_17_00_11.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_12_16_06_05.mp4");
        list.add("/storage/emulated/0/MyMovie/video_2020_05_11_17_05_36.mp4");
        list.add("/storage/emulated/0/DCIM/Camera/466521eca04e2aa8351e3069cf77d231.mp4");

    }

    int isdfa =0 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sssssssssssss);
    }
}

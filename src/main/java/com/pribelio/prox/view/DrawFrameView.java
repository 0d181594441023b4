/*
 * View that draws time-bound frame overlays on top of a video preview. createFramePart turns a
 * frame resource into a FramePart subclass by testing its path for substrings, and sizes the part
 * from the phone width and this view's current size; it does not add the part anywhere.
 * setVideoProject points the view at whatever list the project's getFrameParts returns. playTime
 * stores the current time and forces a redraw, and onDraw then paints each FramePart whose time
 * range contains that time.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.prox.application.VlogUApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.Easter02FramePart;
import mobi.alriro.ffplayerlib.frame.Easter03FramePart;
import mobi.alriro.ffplayerlib.frame.Easter04FramePart;
import mobi.alriro.ffplayerlib.frame.Easter05FramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.TksDiagonafFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;

public class DrawFrameView extends View {
    /**
     * Kept only so the frame part list can be read from it in setVideoProject.
     */
    private VideoProject videoProject;
    /**
     * Time last passed to playTime; onDraw tests every part against it.
     */
    private long nowTime;
    /**
     * Starts empty so onDraw draws nothing until setVideoProject supplies the project's parts.
     */
    private List<TimedPart> framePartList;

    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        framePartList=new ArrayList<>();
    }

    public void release() {

    }

    /**
     * Uses getWidth and getHeight, so calling it before layout creates parts sized 0 by 0. The
     * first substring that matches wins; for example "frame/12.webp" becomes a DropGifFramePart,
     * "frame/7.webp" a GifFramePart, and a path matching no branch returns null.
     */
    public FramePart createFramePart(FrameRes frameRes, long startTime, long endTime){
        String filterType = frameRes.getFramePath();
        FramePart part = null;
        if (filterType.contains("close_screen")) {
            part = new CloseScreenFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("film_screen")) {
            part = new FilmScreenFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("close2_screen")) {
            part = new Close2ScreenFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("open_screen")) {
            part = new OpenScreenFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("open2_screen")) {
            part = new Open2ScreenFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_01")) {
            part = new HWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_02")) {
            part = new BatHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_03")) {
            part = new SkullHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_04")) {
            part = new SpiderHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_05")) {
            part = new PumpkinHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_06")) {
            part = new BoneHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_07")) {
            part = new SpiderMoveHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_08")) {
            part = new AntMoveHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_09")) {
            part = new WitchHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("hw_10")) {
            part = new WitchHWMaskFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("easter02")) {
            part = new Easter02FramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("easter03")) {
            part = new Easter03FramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("easter04")) {
            part = new Easter04FramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("easter05")) {
            part = new Easter05FramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("diagonafflower")) {
            part = new TksDiagonafFlowerFramePart(VlogUApplication.PhoneWidth(),startTime, endTime, getWidth(), getHeight());
        } else if (filterType.contains("12.webp")  || filterType.contains("13.webp")) {
            part = new DropGifFramePart(VlogUApplication.PhoneWidth(),getContext(),frameRes.getFramePath(),startTime, endTime, getWidth(), getHeight());
        } else if(filterType.contains(".webp")){
            part = new GifFramePart(VlogUApplication.PhoneWidth(),getContext(),frameRes.getFramePath(),startTime, endTime, getWidth(), getHeight());

        }

        // 未匹配到任何边框类型时 part 为 null
        if (part != null) {
            // Stores the matched path on the part so the resource it came from can be read back
            // from it.
            part.setPath(filterType);
        }

        return part;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The list holds TimedPart, so entries that are not FramePart are skipped.
        for (TimedPart framePart:framePartList) {
            if (framePart instanceof FramePart) {
                // Only parts whose time range contains nowTime are drawn, so changing nowTime
                // through playTime controls what appears.
                if (framePart.contains(nowTime)) {
                    ((FramePart) framePart).draw(canvas, nowTime);
                }
            }
        }
    }

    public void playTime(long nowTime){
        this.nowTime =nowTime;
        // invalidate schedules onDraw, which then uses the new time.
        invalidate();
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        // Replaces the initial empty list with the project's list; a null project throws here.
        framePartList =videoProject.getFrameParts();
    }
}

/*
 * A horizontal picker for the transition leading into one video part. The constructor seeds
 * selectTransRes from the part's current head transition, inflates the list and highlights the
 * matching entry. When the adapter reports a pick, setTransToPart stores a single Transition
 * object both as this part's head and as the previous part's end. The pick is then flagged in
 * isChangeTrans and passed to the listener. isCanRemove and isOnPause are only stored for callers;
 * isCanRemove turns true two seconds after construction.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.TransManager;
import com.pribelio.prox.widgets.adapters.TransAdapter;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TransRes;

public class TransitionsView extends FrameLayout {
    private TransAdapter transAdapter;
    /**
     * Created without a Looper, so it posts to the looper of the thread that builds the view.
     */
    private Handler handler=new Handler();
    private boolean isCanRemove=false;
    private boolean isOnPause=false;
    private TransRes selectTransRes;
    private VideoPart videoPart;
    private boolean isChangeTrans;
    private RecyclerView recyclerView;
    private TransitionsViewListener listener;
    private VideoProject videoProject;

    public TransitionsView(Context context, VideoPart videoPart, VideoProject videoProject) {
        super(context);
        this.videoProject=videoProject;
        this.videoPart=videoPart;

        // The existing transition's icon path fills both the selected icon path and the icon file
        // name.
        if(videoPart.getHeadTransition()!=null){
            selectTransRes=new TransRes();
            selectTransRes.setSelectedIconPath(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setIconFileName(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setVideoTransType(videoPart.getHeadTransition().getTransitionType());
        }

        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_transitions, this, true);
        recyclerView=findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        transAdapter=new TransAdapter(getContext());
        recyclerView.setAdapter(transAdapter);

        transAdapter.setListener(new TransAdapter.ChangeTransListener() {
            @Override
            public void changeTransRes(TransRes transRes) {
                selectTransRes=transRes;
                setTransToPart(videoPart,transRes);
                isChangeTrans=true;
                if(listener!=null){
                    listener.changeTrans(transRes);
                }
            }
        });

        //选中预设的转场
        Transition trans=videoPart.getHeadTransition();
        // Each catalog entry is compared with a probe TransRes that has only the type set. The
        // match therefore depends on how TransRes.equals treats that probe. If nothing matches,
        // pos stays 0 and the first entry is highlighted.
        if(trans!=null) {
            VideoTransitionType transitionType = trans.getTransitionType();
            TransRes tt=null;
            int pos=0;
            TransManager transManager=TransManager.getInstance(getContext());
            for (int i=0;i<transManager.getCount();i++){
                tt=(TransRes)transManager.getRes(i);
                TransRes transRes=new TransRes();
                transRes.setVideoTransType(transitionType);
                if(tt.equals(transRes)){
                    pos=i;
                    break;
                }
            }
            transAdapter.setSelectedPos(pos);
        }

        // isCanRemove becomes true after 2000 ms, which overrides any earlier setCanRemove(false).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRemove=true;
            }
        },2000);
    }

    /**
     * The previous part is looked up at index i - 1. For a real transition, parts change only when
     * that neighbour is non-null; a part without a predecessor keeps its old head transition.
     * Choosing NONE always clears this part's head, and also the neighbour's end when a neighbour
     * exists.
     */
    private void setTransToPart(VideoPart videoPart, TransRes transRes){
        VideoTransitionType type=transRes.getVideoTransType();
        int i=videoProject.indexOfVideoPart(videoPart);
        VideoPart videoPart1=videoProject.getVideoPart(i-1);
        if(type!= VideoTransitionType.NONE){
            if(videoPart1!= null) {
                // When both parts hold the very same source object, the previous part gets its own
                // clone. Afterwards the two no longer share one instance. Non-seekable sources
                // stay shared.
                if (videoPart1.getVideoSource() != null
                        && videoPart1.getVideoSource() == videoPart.getVideoSource()) {
                    VideoSource v = videoPart.getVideoSource();
                    if (v instanceof SeekableVideoSource) {
                        videoPart1.replaceVideoSource(((SeekableVideoSource) v).clone());
                    }
                }

                Transition t = new Transition(type);
                t.setIconFileName(transRes.getIconFileName());
                t.setIconPath(transRes.getSelectedIconPath());
                videoPart.setHeadTransition(t);
                // The same Transition instance is shared by both parts. The end side also receives
                // the project frame rate.
                videoPart1.setEndTransition(t,videoProject.getFrameRate());
            }
        }else{
            if(videoPart1!= null) {
                videoPart1.setEndTransition(null,videoProject.getFrameRate());
            }
            videoPart.setHeadTransition(null);
        }

    }

    public void release(){
        transAdapter.release();
    }

    public void setOnPause(boolean onPause) {
        isOnPause = onPause;
    }

    public void update(){
        if(transAdapter!=null)
            transAdapter.notifyDataSetChanged();
    }

    public void setCanClick(boolean canClick){
        transAdapter.setCanClick(canClick);
    }

    /**
     * The listener goes only to the hide button; the panel itself gets none.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_hide).setOnClickListener(l);
    }

    public int getSelectPos() {
        return transAdapter.getSelectedPos();
    }

    public void setCanRemove(boolean canRemove) {
        isCanRemove = canRemove;
    }

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public boolean isOnPause() {
        return isOnPause;
    }

    /**
     * Position -1 clears the highlight without touching either part.
     */
    public void cancelSelectTransition(){
        transAdapter.setSelectedPos(-1);
    }

    /**
     * Removes the transition from both sides and highlights entry 0. selectTransRes is left
     * unchanged.
     */
    public void cancelTransition(){
        int i=videoProject.indexOfVideoPart(videoPart);
        VideoPart videoPart1=videoProject.getVideoPart(i-1);
        if(videoPart1!= null) {
            videoPart1.setEndTransition(null,videoProject.getFrameRate());
        }
        videoPart.setHeadTransition(null);
        transAdapter.setSelectedPos(0);
    }

    public void setSelectTransRes(TransRes selectTransRes) {
        this.selectTransRes = selectTransRes;
    }

    public TransRes getSelectTransRes() {
        return selectTransRes;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public boolean isChangeTrans() {
        return isChangeTrans;
    }

    public void setChangeTrans(boolean changeTrans) {
        isChangeTrans = changeTrans;
    }

    public void setListener(TransitionsViewListener listener) {
        this.listener = listener;
    }

    public interface TransitionsViewListener{
        void changeTrans(TransRes transRes);
    }

}

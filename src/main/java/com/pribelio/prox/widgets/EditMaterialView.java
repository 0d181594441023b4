/*
 * Shows the material editing bar for one mode (music, text or sticker) beside a multi-track
 * timeline, and passes taps and timeline events to an OnEditMusicListener. initView must run
 * first: it stores the mode and inflates the layout, routes every button to onClick and registers
 * the timeline callbacks. initData then binds a VideoProject to the tracks. The selection is held
 * by the tracks view; selectPart is a fallback for a video clip tapped in music mode. After each
 * selection change, updateSelect rebuilds the visible buttons, sizes the bar and refreshes the
 * volume readout, while volume, fade and mute edits are written straight into the selected part.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.tracks.MainMultipleTracksView;
import com.pribelio.prox.tracks.VlogUMultipleTracksView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AudioGroup;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.MultipleTracksView;

/**
 * Every button tap comes through onClick and is told apart by view id; timeline events arrive
 * through the anonymous listeners registered in initLayout.
 */
public class EditMaterialView extends FrameLayout implements View.OnClickListener {
    private String TAG = "EditMaterialView";
    /**
     * Set only when a non-image video clip is tapped in music mode, and cleared by onCancelSelect;
     * the volume code reads it when the tracks view has no selected part.
     */
    protected TimedPart selectPart;
    /**
     * Bound by initData; used to turn timeline times into frame numbers and to set the
     * project-wide volume when an AudioGroup is edited.
     */
    private VideoProject videoProject;
    /**
     * Shown for most selections and for music mode with nothing selected; hidden for audio effect
     * parts and for text or sticker mode with nothing selected.
     */
    private View shadow;

    private View btnRecording;
    private View btnEffect;
    private View btnLocal;
    private View btnCopy;
    private View btnVolume;
    private View btnCut;
    private View btnMove;
    private View btnAdd;
    private View btnDel;
    private View btnEdit;
    private View btnBack;
    private View btnBefore;
    private View btnNext;

    /**
     * Fade toggle: its icon and label switch between the fade and unfade states to match the
     * selected part's fade-in time.
     */
    private View btnUnFade;
    private ImageView imgUnFade;
    private TextView tvFade;

    /**
     * Mute toggle: its icon and label are set by refreshShowVolume from the selected part's
     * volume.
     */
    private View btnMute;
    private ImageView imgMusicMute;
    private TextView tvMute;

    private TextView tvMusicAdd;
    private ImageView imgAdd;
    private ImageView imgBefore;
    private ImageView imgNext;
    /**
     * Volume panel holding seekBar and both value labels; back() closes it before doing anything
     * else.
     */
    private View layoutSounds;
    private TextView tvVolume2;
    private TextView tvVolume3;
    private SeekBar seekBar;
    private View btnSpeed;

    /**
     * Null until initLayout runs and set back to null by release; some public methods check for
     * null and do nothing, while others call it directly.
     */
    private VlogUMultipleTracksView multipleTracksView;
    /**
     * Must be set through setListener before timeline events arrive, because several callbacks and
     * buttons call it without checking for null.
     */
    private OnEditMusicListener listener;

    /**
     * Callbacks the hosting screen implements; this view raises them from button taps and timeline
     * events and leaves the project changes they imply to the host.
     */
    public interface OnEditMusicListener {
        void onAdd(VlogUMultipleTracksView.ViewType viewType);

        void onClickRecording();

        void onClickEffect();

        void onClickLocal();

        void onClickCopy(TimedPart selectPart);

        void onClickCut(TimedPart selectPart);

        void changeCutEnable(boolean value);

        void onClickSpeed(TimedPart selectPart);

        void onClickPart(TimedPart selectPart);

        void onDel(TimedPart selectPart);

        void onEditText(TimedPart selectPart);

        void moveToTime(long time);

        void moveFrameNumber(int frameNumber);

        void onPausePlay();

        void onSaveMementosToDraft();

        void onBack();

        void cancelSelect();

        void onAudioProgressChange(int progress);
    }

    /**
     * Mode given to initView; it decides the add button's look, whether the seek bar is wired, and
     * how a tapped video clip is treated.
     */
    private VlogUMultipleTracksView.ViewType viewType;

    /**
     * Clears the selection in the tracks view only; the buttons keep their current state until
     * updateSelect runs.
     */
    public void unSelectPart() {
        if (multipleTracksView != null) {
            multipleTracksView.unSelectPart();
        }
    }

    /**
     * Selects the part in the timeline, then rebuilds the bar for its type; does nothing before
     * initLayout has run.
     */
    public void selectMusic(TimedPart timedPart) {
        if (multipleTracksView != null) {
            multipleTracksView.selectPart(timedPart);
            updateSelect();
        }
    }

    /**
     * The constructors inflate nothing; the layout exists only after initView is called.
     */
    public EditMaterialView(Context context) {
        this(context, null);
    }

    public EditMaterialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMaterialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checked before recording starts, so a device without a microphone gets a toast instead of
     * the recording callback.
     */
    public static boolean hasMicrophone(Context context) {
        PackageManager pmanager = context.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Inflates into this view with attachToRoot set, so the findViewById calls below resolve its
     * children. It branches on viewType, which is why initView stores the mode before calling it.
     */
    private void initLayout() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_material_manage, this, true);

        multipleTracksView = findViewById(R.id.multiple_tracks_view);
        btnRecording = findViewById(R.id.btn_music_recording);
        btnEffect = findViewById(R.id.btn_music_effect);
        btnLocal = findViewById(R.id.btn_music_local);
        shadow = findViewById(R.id.shadow);

        btnCopy = findViewById(R.id.btn_music_copy);
        btnVolume = findViewById(R.id.btn_music_volume);
        btnCut = findViewById(R.id.btn_music_cut);
        btnMove = findViewById(R.id.btn_music_move);
        btnAdd = findViewById(R.id.btn_music_add);
        tvMusicAdd = findViewById(R.id.txt_music_add);
        imgAdd = findViewById(R.id.img_music_add);

        btnDel = findViewById(R.id.btn_music_del);
        btnEdit = findViewById(R.id.btn_text_edit);
        btnBack = findViewById(R.id.btn_back);
        btnBefore = findViewById(R.id.btn_sticker_before);
        imgBefore = findViewById(R.id.img_sticker_before);
        btnNext = findViewById(R.id.btn_sticker_next);
        imgNext = findViewById(R.id.img_sticker_next);

        btnUnFade = findViewById(R.id.btn_unfade);
        btnMute = findViewById(R.id.btn_mute);

        imgUnFade = findViewById(R.id.img_unfade);
        imgMusicMute = findViewById(R.id.img_music_mute);
        tvMute = findViewById(R.id.txt_edit_mute);
        tvFade = findViewById(R.id.txt_edit_unfade);


        layoutSounds = findViewById(R.id.layout_sounds);
        // A null click listener still makes the panel clickable, so taps on its empty areas are
        // consumed instead of reaching the views behind it.
        layoutSounds.setOnClickListener(null);
        seekBar = findViewById(R.id.sounds_seek_bar);
        tvVolume2 = findViewById(R.id.tv_music_volume);
        tvVolume3 = findViewById(R.id.tv_music_volume2);
        btnSpeed = findViewById(R.id.btn_speed);

        // Same reason as the volume panel: taps on the outer layout's background are consumed
        // here.
        findViewById(R.id.layout).setOnClickListener(null);


        btnRecording.setOnClickListener(this);
        btnLocal.setOnClickListener(this);
        btnEffect.setOnClickListener(this);
        btnVolume.setOnClickListener(this);
        btnCopy.setOnClickListener(this);

        btnMove.setOnClickListener(this);
        btnCut.setOnClickListener(this);

        btnAdd.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnBefore.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        btnMute.setOnClickListener(this);

        btnSpeed.setOnClickListener(this);
        // The second volume button shares the mute toggle case in onClick.
        findViewById(R.id.btn_music_volume2).setOnClickListener(this);

        btnUnFade.setOnClickListener(this);


        // Tapping an audio effect clears the track selection and rebuilds the bar, so the effect
        // is not left selected as a track part.
        multipleTracksView.setMainMultipleTracksListener(
                new MainMultipleTracksView.MainMultipleTracksListener() {
                    @Override
                    public void onClickAudioEffect(AudioEffectPart audioEffectPart) {
                        if (multipleTracksView != null) {
                            multipleTracksView.unSelectPart();
                        }
                        updateSelect();
                    }

                    @Override
                    public void onClickCloseAudio(boolean hasShowed) {

                    }
                });

        multipleTracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override
            public void onAddVideoClick() {

            }

            @Override
            public void onClickTransition(VideoPart transitionStickerPart) {

            }

            @Override
            public void onClickVideoPart(VideoPart videoPart) {
                // In music mode, a tapped non-image video clip becomes selectPart, the other parts
                // are hidden with hintAllPart, and the volume panel opens for that clip. Image
                // clips, and any tap in other modes, clear the selection instead.
                if (viewType == VlogUMultipleTracksView.ViewType.MUSIC) {
                    if (videoPart instanceof ImageVideoPart) {
                        listener.cancelSelect();
                        multipleTracksView.unSelectPart();
                        updateSelect();
                    } else {
                        selectPart = videoPart;
                        multipleTracksView.hintAllPart();
                        showAudioVolume((LinearLayout) findViewById(R.id.edit_bar_layout));
                    }
                } else {
                    listener.cancelSelect();
                    multipleTracksView.unSelectPart();
                    updateSelect();
                }
            }

            // Undoes the hiding done for a video clip in music mode, then clears both selections
            // and rebuilds the bar.
            @Override
            public void onCancelSelect() {
                selectPart = null;
                listener.cancelSelect();
                multipleTracksView.showAllPart();
                multipleTracksView.unSelectPart();
                updateSelect();
            }

            @Override
            public void onClickPart(TimedPart timedPart) {
                listener.onClickPart(timedPart);
                // Keeps the fade button in step with the tapped audio part: a fade-in above zero
                // means a fade is applied, so the button offers unfade.
                if (timedPart instanceof AudioPart) {
                    if (((AudioPart) timedPart).getFadeInTime() > 0) {
                        imgUnFade.setImageResource(R.mipmap.img_music_unfade);
                        tvFade.setText(R.string.unfade);
                    } else {
                        imgUnFade.setImageResource(R.mipmap.img_music_fade);
                        tvFade.setText(R.string.fade);
                    }
                }
                updateSelect();
            }

            @Override
            public void moveToTime(long time) {
                listener.moveToTime(time);
            }

            @Override
            public void changeCutEnable(boolean enable) {
                listener.changeCutEnable(enable);
            }

            // Moves the playhead, seeks the player by frame number and saves a draft snapshot;
            // videoProject must already be bound by initData.
            @Override
            public void changePartTime(long x) {
                multipleTracksView.setProgress(x);
                listener.moveFrameNumber(videoProject.timeToFrameNumber(x));
                listener.onSaveMementosToDraft();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                listener.moveFrameNumber(frameNumber);
            }

            @Override
            public void onPausePlay() {
                listener.onPausePlay();
            }

            public void showEditPartPrompt(int tag) {
            }

            public void showZoomPrompt() {
            }
        });

        // Only music mode listens to the seek bar, so the labels and part volumes change only in
        // that mode.
        if (viewType == VlogUMultipleTracksView.ViewType.MUSIC) {
            tvMusicAdd.setText(R.string.online);
            imgAdd.setImageResource(R.drawable.btn_edit_music_add);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The labels follow the thumb while it is dragged; the volume is written into
                    // the part only when the drag ends.
                    String sValue = String.valueOf(seekBar.getProgress());
                    tvVolume2.setText(sValue);
                    tvVolume3.setText(sValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Uses the tracks view's selection first and falls back to selectPart, which
                    // covers a video clip opened for volume in music mode.
                    TimedPart timedPart = multipleTracksView.getSelectTrackPart() == null ? selectPart : multipleTracksView.getSelectTrackPart();
                    if (timedPart == null) {
                        return;
                    }
                    int progress = seekBar.getProgress();
                    if (timedPart instanceof AudioPart) {

                        // A nonzero current volume is saved as the last volume before being
                        // replaced, so mute can later restore it; a zero volume leaves the older
                        // saved value. The progress is divided by 100, so 75 becomes 0.75.
                        if (((AudioPart) timedPart).getAudioVolume() > 0) {
                            ((AudioPart) timedPart).setLastAudioVolume(((AudioPart) timedPart).getAudioVolume());
                        }
                        ((AudioPart) timedPart).setAudioVolume(progress / 100f);
                    } else if (timedPart instanceof AudioGroup) {
                        // An AudioGroup changes the whole project's volume instead of a part
                        // value, and no last volume is saved.
                        videoProject.setVolume(progress / 100f);
                    } else if (timedPart instanceof VideoPart) {
                        if (((VideoPart) timedPart).getAudioVolume() > 0) {
                            ((VideoPart) timedPart).setLastAudioVolume(((VideoPart) timedPart).getAudioVolume());
                        }
                        ((VideoPart) timedPart).setAudioVolume(progress / 100f);
                    }

                    String sValue = String.valueOf(progress);
                    tvVolume2.setText(sValue);
                    tvVolume3.setText(sValue);

                    // The host receives the raw seek bar progress, not the 0 to 1 volume.
                    listener.onAudioProgressChange(progress);
                }
            });
        } else if (viewType == VlogUMultipleTracksView.ViewType.TEXT) {
            // Text and sticker modes show the previous and next buttons from the start.
            imgAdd.setImageResource(R.drawable.btn_edit_text_add);
            btnBefore.setVisibility(VISIBLE);
            btnNext.setVisibility(VISIBLE);
        } else if (viewType == VlogUMultipleTracksView.ViewType.STICKER) {
            imgAdd.setImageResource(R.drawable.btn_edit_sticker_add);
            btnBefore.setVisibility(VISIBLE);
            btnNext.setVisibility(VISIBLE);
        }

        // Asks the parent not to intercept, so a horizontal drag on the seek bar is not taken over
        // by a scrolling container; returning false lets the seek bar still handle the event.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Builds the initial bar, which has no selection yet.
        updateSelect();
    }


    public void multipleTracksViewVisibility(int v) {
        if (multipleTracksView != null)
            multipleTracksView.setVisibility(v);
    }

    /**
     * Saves the timeline scale, then drops the tracks view; after this, only the methods that
     * check it for null are safe to call.
     */
    public void release(){
        multipleTracksView.savePxTimeScale();
        multipleTracksView = null;
    }

    public void updateAllPart() {
        if (multipleTracksView != null)
            multipleTracksView.updateAllPart();
    }

    public void updateMultipleTracks() {
        if (multipleTracksView != null) {
            multipleTracksView.updateMultipleTracks();
        }
    }

    /**
     * Calls the tracks view directly, so it assumes initLayout has run and release has not.
     */
    public void setProgress(long x) {
        multipleTracksView.setProgress(x);
    }

    /**
     * Each button slot is w / 5.5, where w is the screen width minus 50dp, and the bar width is a
     * slot count times that. For example, a 1080 px screen at density 3 gives w = 930, a slot of
     * about 169.09, and 7 slots = 1183.
     */
    public void updateSelect() {
        float w = ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50);
        float viewW = w / 5.5f;
        int dstW = (int) (viewW * 7);
        // With a selection, cut, copy, move and the shadow are shown first; each branch below then
        // adjusts the buttons for the part's type and sets the slot count.
        if (multipleTracksView.getSelectTrackPart() != null) {
            btnCut.setVisibility(VISIBLE);
            btnCopy.setVisibility(VISIBLE);
            btnMove.setVisibility(VISIBLE);
            shadow.setVisibility(VISIBLE);

            // Audio effect parts get 5 slots: mute, delete, copy, move and volume, with cut and
            // the shadow hidden.
            if (multipleTracksView.getSelectTrackPart() instanceof AudioEffectPart) {
                layoutSounds.setVisibility(GONE);
                btnRecording.setVisibility(GONE);
                btnLocal.setVisibility(GONE);
                btnAdd.setVisibility(GONE);
                btnCut.setVisibility(GONE);
                btnEffect.setVisibility(GONE);
                btnNext.setVisibility(GONE);
                btnBefore.setVisibility(GONE);
                btnUnFade.setVisibility(GONE);
                btnSpeed.setVisibility(GONE);

                btnMute.setVisibility(VISIBLE);
                btnDel.setVisibility(VISIBLE);
                btnCopy.setVisibility(VISIBLE);
                btnMove.setVisibility(VISIBLE);
                btnVolume.setVisibility(VISIBLE);

                dstW = (int) (viewW * 5);
                shadow.setVisibility(GONE);

            } else if (multipleTracksView.getSelectTrackPart() instanceof AudioGroup || multipleTracksView.getSelectTrackPart() instanceof AudioPart) {
                if (multipleTracksView.getSelectTrackPart() instanceof AudioPart && ((AudioPart) multipleTracksView.getSelectTrackPart()).getFadeInTime() > 0) {
                    imgUnFade.setImageResource(R.mipmap.img_music_unfade);
                    tvFade.setText(R.string.unfade);
                } else {
                    imgUnFade.setImageResource(R.mipmap.img_music_fade);
                    tvFade.setText(R.string.fade);
                }
                btnBefore.setVisibility(GONE);
                btnNext.setVisibility(GONE);
                btnDel.setVisibility(VISIBLE);
                btnRecording.setVisibility(GONE);
                btnLocal.setVisibility(GONE);
                btnAdd.setVisibility(GONE);
                btnEffect.setVisibility(GONE);
                btnVolume.setVisibility(VISIBLE);
                btnUnFade.setVisibility(VISIBLE);
                btnMute.setVisibility(VISIBLE);

                btnNext.setVisibility(VISIBLE);
                btnBefore.setVisibility(VISIBLE);
                btnSpeed.setVisibility(VISIBLE);

                dstW = (int) (viewW * 9);

            } else if (multipleTracksView.getSelectTrackPart() instanceof AnimTextSticker) {
                btnBefore.setVisibility(VISIBLE);
                btnNext.setVisibility(VISIBLE);
                btnUnFade.setVisibility(GONE);
                btnMute.setVisibility(GONE);
                btnSpeed.setVisibility(GONE);
                btnDel.setVisibility(VISIBLE);

                btnEdit.setVisibility(VISIBLE);
            } else {
                btnBefore.setVisibility(VISIBLE);
                btnNext.setVisibility(VISIBLE);
                btnDel.setVisibility(VISIBLE);
                dstW = (int) (viewW * 6);
            }

            // Passing true lets the button strip scroll while a part is selected.
            updateLayoutParams(dstW, true);
        } else {
            btnBefore.setVisibility(GONE);
            btnNext.setVisibility(GONE);
            btnSpeed.setVisibility(GONE);
            // Delete becomes INVISIBLE rather than GONE, so it keeps its space in the row while
            // the other buttons collapse.
            btnDel.setVisibility(View.INVISIBLE);
            btnEdit.setVisibility(GONE);
            btnUnFade.setVisibility(GONE);
            btnMute.setVisibility(GONE);

            layoutSounds.setVisibility(GONE);
            btnSpeed.setVisibility(View.GONE);
            btnLocal.setVisibility(View.GONE);
            btnRecording.setVisibility(View.GONE);
            btnEffect.setVisibility(View.GONE);
            btnVolume.setVisibility(View.GONE);
            btnCut.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
            btnMove.setVisibility(View.GONE);

            // With no selection, the bar is exactly w wide; passing false makes the strip consume
            // touches, so it cannot scroll.
            updateLayoutParams(ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50), false);
            // Resets the strip's scroll so the first buttons show after a scrolled selection is
            // cleared.
            findViewById(R.id.layout_1).scrollTo(0, 0);

            // Music mode with no selection splits w evenly across four buttons: with w = 930, each
            // is 232 px.
            if (viewType == VlogUMultipleTracksView.ViewType.MUSIC) {
                btnRecording.setVisibility(VISIBLE);
                btnEffect.setVisibility(VISIBLE);
                btnLocal.setVisibility(VISIBLE);
                btnAdd.setVisibility(VISIBLE);
                shadow.setVisibility(VISIBLE);

                setButtonWidth(btnAdd, ((ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50))) / 4);
                setButtonWidth(btnLocal, ((ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50))) / 4);
                setButtonWidth(btnEffect, ((ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50))) / 4);
                setButtonWidth(btnRecording, ((ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50))) / 4);
            } else {
                // Other modes give the add button a fixed 55dp, converted with the application
                // context.
                setButtonWidth(btnAdd, ScreenInfoUtil.dp2px(VlogUApplication.context, 55));
                shadow.setVisibility(GONE);
            }
            // The fade icon is reset because nothing is selected to show a fade state.
            imgUnFade.setImageResource(R.mipmap.img_music_fade);
        }
        // Previous and next are checked only when visible. When the tracks view reports isNextShow
        // or isBeforeShow, the button is disabled and given its alternate icon.
        if (btnNext.getVisibility() == VISIBLE) {
            if (multipleTracksView.isNextShow()) {
                btnNext.setEnabled(false);
                imgNext.setImageResource(R.mipmap.img_music_next2);
            } else {
                btnNext.setEnabled(true);
                imgNext.setImageResource(R.drawable.btn_sticker_next);
            }
        }
        if (btnBefore.getVisibility() == VISIBLE) {
            if (multipleTracksView.isBeforeShow()) {
                btnBefore.setEnabled(false);
                imgBefore.setImageResource(R.mipmap.img_music_before2);
            } else {
                btnBefore.setEnabled(true);
                imgBefore.setImageResource(R.drawable.btn_sticker_before);
            }
        }
        // The volume readout is refreshed at the end of every rebuild, so it matches the current
        // selection.
        refreshShowVolume();
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the button must sit in a LinearLayout or have no
     * params yet; the height is always set to match the parent.
     */
    private void setButtonWidth(View v, int width) {
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (imgParams == null) {
            imgParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        }
        imgParams.width = width;
        imgParams.height = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(imgParams);
    }

    /**
     * The width is always dstW; the minimum width is dstW when it fits in w, otherwise w. For
     * example, dstW 1183 against w 930 gives a minimum of 930. The touch listener on the outer
     * strip returns true with no selection, which consumes touches so it cannot scroll, and false
     * otherwise.
     */
    private void updateLayoutParams(int dstW, boolean hasSelect) {
        int w = ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dp2px(getContext(), 50);
        View v = findViewById(R.id.edit_bar_layout);
        if (w > dstW) {
            v.setLayoutParams(new FrameLayout.LayoutParams(dstW, LayoutParams.MATCH_PARENT));
            v.setMinimumWidth(dstW);
        } else {
            v.setLayoutParams(new FrameLayout.LayoutParams(dstW, LayoutParams.MATCH_PARENT));
            v.setMinimumWidth(w);
        }
        findViewById(R.id.layout_1).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hasSelect ? false : true;
            }
        });
    }

    /**
     * Returns early when nothing is selected, so the mute icon keeps its earlier state. The volume
     * is scaled by 100 and rounded, so 0.756 becomes 76. For other part types, including
     * AudioGroup, the seek bar is left alone and progress stays 0, which selects the mute icon and
     * text.
     */
    public void refreshShowVolume() {
        TimedPart t = multipleTracksView.getSelectTrackPart() == null ? selectPart : multipleTracksView.getSelectTrackPart();
        if (t == null) {
            return;
        }
        int progress = 0;
        if (t instanceof AudioPart) {
            float f = ((AudioPart) t).getAudioVolume();
            int v=(int) Math.round(f * 100.0);
            progress = v;
            seekBar.setProgress(v);
            String value = String.valueOf(v);
            tvVolume2.setText(value);
            tvVolume3.setText(value);
        } else if (t instanceof VideoPart) {
            float f = ((VideoPart) t).getAudioVolume();
            int v=(int) Math.round(f * 100.0);
            progress = v;
            seekBar.setProgress(v);
            String value = String.valueOf(v);
            tvVolume2.setText(value);
            tvVolume3.setText(value);
        }
        // Progress above zero selects the unmute icon and text; zero selects mute.
        if (progress > 0) {
            imgMusicMute.setImageResource(R.mipmap.img_music_unmute);
            tvMute.setText(R.string.unmute);
        } else {
            imgMusicMute.setImageResource(R.mipmap.img_music_mute);
            tvMute.setText(R.string.mute);
        }
    }

    public void setListener(OnEditMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the press cleared a selection and true otherwise. A null tracks view
     * returns true at once. An open volume panel is closed first. If a video clip is selected, the
     * selection is also cleared and false is returned; otherwise it returns true without calling
     * onBack. Only when the panel is closed and nothing is selected does the host get onBack.
     */
    public boolean back() {
        if (multipleTracksView == null) {
            return true;
        }
        if (layoutSounds.getVisibility() != GONE) {
            layoutSounds.setVisibility(GONE);
            if (multipleTracksView.isSelectPart() && (multipleTracksView.getSelectPart() instanceof VideoPart)) {
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                multipleTracksView.showAllPart();
                updateSelect();
                return false;
            }
            return true;
        }
        if (multipleTracksView.isSelectPart()) {
            listener.cancelSelect();
            multipleTracksView.unSelectPart();
            multipleTracksView.showAllPart();
            updateSelect();
            return false;
        }
        listener.onBack();
        return true;
    }

    /**
     * Removes the part from the timeline and clears the selection before telling the host about
     * the deletion.
     */
    public void delPart(TimedPart part) {
        multipleTracksView.delPart(part);
        multipleTracksView.unSelectPart();
        listener.onDel(part);
        listener.cancelSelect();
        updateSelect();
    }

    public TimedPart getSelectPart() {
        return multipleTracksView.getSelectTrackPart();
    }

    /**
     * Adds the audio to the timeline in relation to the given part, then rebuilds the bar.
     */
    public void addAudio(TimedPart timedPart, AudioPart audioPart) {
        multipleTracksView.addMusicPart(timedPart, audioPart);
        updateSelect();
    }

    /**
     * Must follow initView, because it uses the mode and the tracks view created there. The
     * timeline height is fixed at 192dp, and the pixel-time scale is set after the tracks are
     * built.
     */
    public void initData(VideoProject videoProject) {
        this.videoProject = videoProject;
        multipleTracksView.setViewType(viewType);
        multipleTracksView.setViewHeight(ScreenInfoUtil.dp2px(getContext(), 192));
        multipleTracksView.iniTracks(videoProject);
        multipleTracksView.setPxTimeScale();
    }

    public VlogUMultipleTracksView.ViewType getViewType() {
        return viewType;
    }

    /**
     * Stores the mode before initLayout, which branches on it.
     */
    public void initView(VlogUMultipleTracksView.ViewType viewType) {
        this.viewType = viewType;
        initLayout();
    }

    /**
     * A temporary audio part keeps its selection and the bar is rebuilt. Otherwise the timeline
     * selection is cleared and the bar is not rebuilt here.
     */
    public void addAudio(AudioPart audioPart, boolean isTempAudio) {
        multipleTracksView.addMusicPart(audioPart);
        if (!isTempAudio) {
            multipleTracksView.unSelectPart();
        } else {
            updateSelect();
        }
    }

    /**
     * If the part is already the selection, only the bar is refreshed, so the same part is not
     * added twice; the two other add methods use the same check.
     */
    public void addVideoSticker(TimedPart timedPart, VideoSticker videoSticker) {
        if (multipleTracksView.getSelectTrackPart() != null && timedPart == multipleTracksView.getSelectTrackPart()) {
            updateSelect();
            return;
        }
        multipleTracksView.addVideoSticker(timedPart, videoSticker);
        updateSelect();
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        if (multipleTracksView.getSelectTrackPart() != null && videoSticker == multipleTracksView.getSelectTrackPart()) {
            updateSelect();
            return;
        }
        multipleTracksView.addVideoSticker(videoSticker);
        updateSelect();
    }

    /**
     * Adds the sticker with its end time left as it is.
     */
    public void addVideoStickerNoChangeEndTime(VideoSticker videoSticker) {
        if (multipleTracksView.getSelectTrackPart() != null && videoSticker == multipleTracksView.getSelectTrackPart()) {
            updateSelect();
            return;
        }
        multipleTracksView.addVideoStickerNoChangeEndTime(videoSticker);
        updateSelect();
    }

    /**
     * Selects the sticker, scrolls the timeline to it, then rebuilds the bar.
     */
    public void selectVideoSticker(VideoSticker videoSticker) {
        multipleTracksView.selectVideoSticker(videoSticker);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    /**
     * 首次添加文字贴纸。选中文字贴纸并转到文字贴纸的显示时间内。
     */
    public void firstShowAddVideoSticker(VideoSticker videoSticker) {
        // The end time is set before the track is added so it draws the new length. The part is
        // then selected and scrolled into view.
        videoSticker.setEndTime(multipleTracksView.calculationEndTim(videoSticker));
        multipleTracksView.addVideoStickerNoChangeEndTime(videoSticker);
        multipleTracksView.selectVideoSticker(videoSticker);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    public void showMultipleTracksView() {
        multipleTracksView.setVisibility(VISIBLE);
    }

    public void hintMultipleTracksView() {
        multipleTracksView.setVisibility(GONE);
    }

    /**
     * Opens the volume panel and loads the selected part's volume into it.
     */
    void showAudioVolume(LinearLayout song_offset_layout) {
        layoutSounds.setVisibility(VISIBLE);
        refreshShowVolume();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The selection is cleared and the bar rebuilt before the host is asked to add
            // material of the current mode.
            case R.id.btn_music_add:
                if (multipleTracksView == null) return;
                if (listener == null) return;
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
                listener.onAdd(viewType);
                break;
            case R.id.btn_music_recording:
                if (listener == null) return;

                // When the device has no microphone, a toast is shown and the host is not called.
                if (!hasMicrophone(VlogUApplication.context)) {
                    Toast.makeText(getContext(), R.string.no_microphone, Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.onClickRecording();
                break;
            case R.id.btn_music_volume:
                showAudioVolume((LinearLayout) findViewById(R.id.edit_bar_layout));
                break;
            case R.id.btn_music_local:
                if (listener == null) return;
                listener.onClickLocal();
                break;
            case R.id.btn_music_copy:
                if (listener == null) return;

                // The part is read before unSelectPart, so the host still receives it after the
                // selection is cleared; cut does the same.
                TimedPart timedPart = multipleTracksView.getSelectTrackPart();
                multipleTracksView.unSelectPart();
                listener.onClickCopy(timedPart);
                updateSelect();
                break;
            case R.id.btn_music_cut:
                if (listener == null) return;
                TimedPart timedPart2 = multipleTracksView.getSelectTrackPart();
                multipleTracksView.unSelectPart();
                listener.onClickCut(timedPart2);
                updateSelect();
                break;
            case R.id.btn_music_effect:
                if (listener == null) return;
                listener.onClickEffect();
                break;
            case R.id.btn_music_del:
                if (multipleTracksView == null) return;
                // The host is notified while the part is still selected, then it is removed from
                // the timeline. With no selection, only the bar is refreshed.
                if (multipleTracksView.isSelectPart()) {
                    if (listener != null) listener.onDel(multipleTracksView.getSelectTrackPart());
                    if (listener != null) listener.cancelSelect();
                    multipleTracksView.delPart(multipleTracksView.getSelectTrackPart());
                    multipleTracksView.unSelectPart();
                    multipleTracksView.updateMultipleTracks();
                }
                updateSelect();
                break;
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_music_move:
                // Pauses playback before the timeline enters move mode for the selected part.
                listener.onPausePlay();
                multipleTracksView.movePart();
                break;
            case R.id.btn_text_edit:
                if (listener == null) return;
                listener.onEditText(multipleTracksView.getSelectTrackPart());
                break;
            case R.id.btn_sticker_before:
                if (listener == null) return;
                // Pauses playback, moves the selection in the tracks view, and passes the newly
                // selected part to the host; next works the same way.
                listener.onPausePlay();
                listener.onClickPart(multipleTracksView.selectBefore());
                updateSelect();

                break;
            case R.id.btn_sticker_next:
                if (listener == null) return;
                listener.onPausePlay();
                TimedPart timedPart1 = multipleTracksView.selectNext();
                listener.onClickPart(timedPart1);
                updateSelect();
                break;
            case R.id.btn_speed:
                if (listener != null)
                    listener.onClickSpeed(multipleTracksView.getSelectTrackPart());
                break;
            // With no selection, nothing changes. A part that already fades in has both fades
            // cleared. Otherwise both fades are set to its length times 0.4 divided by 1000,
            // capped at 5: a length of 6000 gives 2.4, and 20000 gives 8, which is capped to 5.
            case R.id.btn_unfade:
                TimedPart timedPart3 = multipleTracksView.getSelectTrackPart();
                if (timedPart3 == null) {
                    return;
                }
                if (timedPart3 instanceof AudioPart) {
                    AudioPart audioPart = (AudioPart) timedPart3;
                    if (((AudioPart) timedPart3).getFadeInTime() > 0) {
                        audioPart.setFadeInTime(0);
                        audioPart.setFadeOutTime(0);
                        imgUnFade.setImageResource(R.mipmap.img_music_fade);
                        tvFade.setText(R.string.fade);
                    } else {
                        float f = (float) (audioPart.getLengthInTime() * 0.4f) / 1000f;
                        if (f > 5) {
                            f = 5;
                        }
                        audioPart.setFadeInTime(f);
                        audioPart.setFadeOutTime(f);
                        imgUnFade.setImageResource(R.mipmap.img_music_unfade);
                        tvFade.setText(R.string.unfade);
                    }

                } else if (timedPart3 instanceof VideoPart) {
                    VideoPart videoPart = (VideoPart) timedPart3;
                    if (videoPart.getFadeInTime() > 0) {
                        videoPart.setFadeInTime(0);
                        videoPart.setFadeOutTime(0);
                        imgUnFade.setImageResource(R.mipmap.img_music_fade);
                        tvFade.setText(R.string.fade);
                    } else {
                        float f = (float) (videoPart.getLengthInTime() * 0.4f) / 1000f;
                        if (f > 5) {
                            f = 5;
                        }
                        videoPart.setFadeInTime(f);
                        videoPart.setFadeOutTime(f);
                        imgUnFade.setImageResource(R.mipmap.img_music_unfade);
                        tvFade.setText(R.string.unfade);
                    }

                }
                // Redraws the tracks so the changed fades show.
                multipleTracksView.updateMultipleTracks();
                break;
            // A nonzero volume is saved as the last volume and set to 0; a zero volume is set back
            // to the saved last volume. Other part types are not changed, but the readout is still
            // refreshed.
            case R.id.btn_mute:
            case R.id.btn_music_volume2:
                TimedPart t1 = multipleTracksView.getSelectTrackPart();
                if (t1 == null) {
                    return;
                }
                if (t1 instanceof AudioPart) {
                    AudioPart audioPart = (AudioPart) t1;
                    float f = ((AudioPart) t1).getAudioVolume();
                    if (f > 0) {
                        audioPart.setLastAudioVolume(f);
                        audioPart.setAudioVolume(0f);
                    } else {
                        audioPart.setAudioVolume(audioPart.getLastAudioVolume());
                    }
                } else if (t1 instanceof VideoPart) {
                    VideoPart videoPart = (VideoPart) t1;
                    float f = ((VideoPart) t1).getAudioVolume();
                    if (f > 0) {
                        videoPart.setLastAudioVolume(f);
                        videoPart.setAudioVolume(0f);
                    } else {
                        videoPart.setAudioVolume(videoPart.getLastAudioVolume());
                    }

                }
                refreshShowVolume();
                break;
            default:
                break;
        }
    }

}

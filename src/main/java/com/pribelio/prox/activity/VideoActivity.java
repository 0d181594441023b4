/*
 * Runs the video editor around one VideoProject. onCreate loads the project on a worker thread:
 * from ShareActivity when coming back from export, from the draft holder, or from the gallery
 * picks stored in preferences. setup then binds it to the player, the main timeline and the
 * progress control. The player's PlayListener moves the playhead on the timeline and on any open
 * panel, while the timeline, panel and sticker listeners seek, pause and edit the project. Tool
 * bars go in barLayout and panels in panelLayout, one panel at a time, each cleared by
 * releasePanel before the next is added. Most edits end in saveDraft, and export passes the
 * project to ShareActivity through its static field.
 */
package com.pribelio.prox.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.tracks.MainMultipleTracksView;
import com.pribelio.prox.tracks.VlogUMultipleTracksView;
import com.pribelio.prox.utils.AudioEffectAssetCopy;
import com.pribelio.prox.utils.PaidMaterial;
import com.pribelio.prox.utils.VlogUConfig;
import com.pribelio.prox.view.TouchStickerView;
import com.pribelio.prox.view.VideoPlayView;
import com.pribelio.prox.widgets.AnimTextStyleView;
import com.pribelio.prox.widgets.AudioEffectsView;
import com.pribelio.prox.widgets.BackgroundBar;
import com.pribelio.prox.widgets.CancelWatermarkDialog;
import com.pribelio.prox.widgets.PopupDialog;
import com.pribelio.prox.widgets.DraftBadDialog;
import com.pribelio.prox.widgets.EditMaterialView;
import com.pribelio.prox.widgets.EffectView;
import com.pribelio.prox.widgets.ExitDialog;
import com.pribelio.prox.widgets.OnItemTouchListener;
import com.pribelio.prox.widgets.PhotoAnimsView;
import com.pribelio.prox.widgets.PhotoEditBottomView;
import com.pribelio.prox.widgets.PhotoTimeAdjustView;
import com.pribelio.prox.widgets.RecorderView;
import com.pribelio.prox.widgets.ReverseDialog;
import com.pribelio.prox.widgets.SpeedView;
import com.pribelio.prox.widgets.StickerSelectGridFragment;
import com.pribelio.prox.widgets.StickerSelectView;
import com.pribelio.prox.widgets.TransitionsView;
import com.pribelio.prox.widgets.VideoBottomView;
import com.pribelio.prox.widgets.VideoControlView;
import com.pribelio.prox.widgets.VideoEditBottomView;
import com.pribelio.prox.widgets.VideoQualityDialog2;
import com.pribelio.prox.widgets.adapters.FilterAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import com.pribelio.prox.resources.TouchAnimRes;
import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The editor: opens a project (new from the gallery, a draft, or back from export), previews it
 * over its timeline, edits it through the panels, keeps it as a draft and sends it to export.
 */
public class VideoActivity extends FragmentActivityTemplate {
    /** Shows the rewarded ad that takes the watermark away. */
    interface RewardedHandler {
        void showCancelWatermarkRewardedAd();
    }

    /**
     * Values of the "project_type_key" extra: a draft is rebuilt from ProjectDraftHolder, and a
     * new project from the gallery picks. A missing extra counts as new.
     */
    public static final int PROJECT_TYPE_DRAFT = 4;
    public static final int PROJECT_TYPE_NEW = 5;
    /**
     * Request codes for startActivityForResult. An image picked under REQUEST_IMAGE goes on to the
     * cutout screen under REQUEST_CUTOUT. The music and cutout results are matched by result code
     * alone.
     */
    private static final int REQUEST_MUSIC = 1;
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CUTOUT = 3;
    private static final int REQUEST_ADD_CLIP = 7;
    /** Frames a photo shows for at first: 3 s at 25 frames a second. */
    private static final int PHOTO_FRAMES = 75;

    VideoPlayView playView;
    /** No ad service runs in this build, so the rewarded ad never loads. */
    RewardedHandler rewardedHandler = () -> Toast.makeText(this, R.string.ad_not_available, Toast.LENGTH_SHORT).show();

    /**
     * Null until setup runs on the main thread after loading. saveDraft, export, onBackPressed,
     * onActivityResult and onDestroy can run before that, so they check it.
     */
    VideoProject project;
    private int projectType;
    /**
     * The last time reported by the player or set by seek. New texts, stickers, audio, effects and
     * audio cuts start here, and panels open at it.
     */
    private long nowTime;
    /**
     * Mirrors the player's state as the PlayListener reports it. A tap on the control view plays
     * or pauses depending on it.
     */
    private boolean playing;
    /** A finger is on the strip: the strip leads the player, not the other way. */
    private boolean stripTouched;
    private VideoControlView controlView;
    private MainMultipleTracksView mainTracks;
    private FrameLayout barLayout;
    private FrameLayout panelLayout;
    private VideoBottomView bottomView;
    private View splitButton;
    private EditMaterialView materialView;
    private EffectView effectView;
    private RecorderView recorderView;
    private StickerSelectView stickerView;
    /**
     * The edit box shown over the preview while a text's style panel is open. releasePanel hides
     * it and the soft keyboard again.
     */
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        playView = findViewById(R.id.play_view);
        controlView = findViewById(R.id.video_control);
        mainTracks = findViewById(R.id.main_tracks);
        barLayout = findViewById(R.id.bar_layout);
        panelLayout = findViewById(R.id.panel_layout);
        bottomView = findViewById(R.id.video_bottom);
        splitButton = findViewById(R.id.btn_split);
        textInput = findViewById(R.id.edit_text);
        // Typing goes into the text's own Editable, which the text follows as it changes.
        textInput.setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                // This holds only while every setText call passes an Editable, as editText does
                // with the sticker's own text. A plain String here would fail the cast.
                return (Editable) source;
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is drawn by the player, so each keystroke redraws the preview.
                playView.invalidate();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_save).setOnClickListener(v -> export());
        splitButton.setOnClickListener(v -> split());
        projectType = getIntent().getIntExtra("project_type_key", PROJECT_TYPE_NEW);
        // True when the editor is reopened after export. load then reuses the project that
        // ShareActivity holds.
        boolean shareBack = getIntent().getBooleanExtra("is_share_back", false);
        // Stays up until the worker posts its result back to the main thread.
        showProcessDialog();
        new Thread(() -> {
            VideoProject loaded = load(shareBack);
            runOnUiThread(() -> {
                dismissProcessDialog();
                // A project with no clips is treated like an unreadable draft. The dialog closes
                // the editor when it is dismissed.
                if (loaded == null || loaded.getVideoPartSize() == 0) {
                    DraftBadDialog dialog = new DraftBadDialog(this);
                    dialog.setOnDismissListener(d -> finish());
                    dialog.show();
                } else if (!isFinishing()) {
                    setup(loaded);
                }
            });
            // Back from a save that wrote its file, the editor offers the rate dialog.
            if (shareBack && loaded != null && new File(loaded.getOutputPath()).isFile()) {
                // run is called on the worker thread, so its preference read and write stay off
                // the main thread. It posts the dialog to the main thread itself, and only while
                // the stored flag is unset. This runs alongside the setup posted above.
                new VideoActivity$20(this).run();
            }
        }).start();
    }

    /** The project to edit, built off the main thread; null when it cannot be read. */
    private VideoProject load(boolean shareBack) {
        VideoProject loaded;
        // Back from export, the very object ShareActivity held is edited again, so no rebuild is
        // needed. If that field is null, loading falls through to the draft or gallery path by
        // project type.
        if (shareBack && ShareActivity.videoProject != null) {
            loaded = ShareActivity.videoProject;
        } else if (projectType == PROJECT_TYPE_DRAFT) {
            ProjectDraft draft = ProjectDraftHolder.getProjectDraft();
            try {
                // A missing draft gives null. Any exception while restoring also returns null,
                // which shows the bad-draft dialog.
                loaded = draft == null ? null : draft.restoreProject(this);
            } catch (Exception e) {
                return null;
            }
        } else {
            loaded = new VideoProject();
            for (VideoPart part : partsFromGallery()) {
                loaded.addVideoPart(part);
            }
            // The aspect ratio is stored as a string. A missing or unparsable value becomes 0, and
            // "1.0" becomes 1.0f.
            String size = PreferencesUtil.get(this, "Tag", VlogUConfig.PRE_SELECTION_VIDEO_SIZE);
            try {
                loaded.setVideoAspectRatio(size == null ? 0 : Float.parseFloat(size));
            } catch (NumberFormatException e) {
                loaded.setVideoAspectRatio(0);
            }
        }
        // A project without a background gets one: plain black on phones flagged as low, a blur
        // background on the rest.
        if (loaded != null && loaded.getBackgroundRes() == null) {
            if (VlogUApplication.isLowPhone) {
                ColorBackgroundRes black = new ColorBackgroundRes();
                black.setColor(Color.BLACK);
                loaded.setBackgroundRes(black);
            } else {
                loaded.setBackgroundRes(new BlurBackgroundRes());
            }
        }
        if (loaded != null) {
            // prepare also runs on the worker, before the project reaches the main thread.
            loaded.prepare();
        }
        return loaded;
    }

    /** The clips and photos the picker stored, in the order they were picked. */
    private List<VideoPart> partsFromGallery() {
        List<VideoPart> parts = new ArrayList<>();
        Gson gson = new Gson();
        // The picker stores a count and one JSON entry per index. A count of 3 reads the keys
        // ending in 0, 1 and 2.
        int count = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        // Screens at least 1080 pixels wide ask the sources to decode at high resolution.
        boolean high = ScreenInfoUtil.getScreenWidth(this) >= 1080;
        for (int i = 0; i < count; i++) {
            String json = PreferencesUtil.get(this, "Tag", "gallery_select_video_info_key" + i);
            VideoItemInfo info = json == null ? null : gson.fromJson(json, VideoItemInfo.class);
            // Entries with no JSON or no path, or whose file is gone, are skipped silently. The
            // list can therefore be shorter than the count, or empty, which load turns into the
            // bad-draft dialog.
            if (info == null || info.getPath() == null || !new File(info.getPath()).isFile()) {
                continue;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header and allocates no pixels. A positive width
            // means BitmapFactory can decode the file as an image, so it becomes a photo part of
            // PHOTO_FRAMES frames.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.getPath(), bounds);
            if (bounds.outWidth > 0) {
                parts.add(new ImageVideoPart(new ImageVideoSource(info.getPath()), 0, PHOTO_FRAMES));
                continue;
            }
            SeekableVideoSource source = new SeekableVideoSource();
            source.setHighResolution(high);
            source.setPath(info.getPath());
            // A file that is neither an image nor a video with a positive frame count is dropped.
            if (source.getFrameNumber() <= 0) {
                continue;
            }
            // The part is built over the source's full frame count.
            parts.add(info.newPart(source, source.getFrameNumber()));
        }
        return parts;
    }

    private void setup(VideoProject loaded) {
        // Set before any listener is attached, since every listener below reads the field.
        project = loaded;
        playView.setVideoProject(project);
        playView.setVideoPlayListener(playListener);
        playView.setStickerListener(stickerListener);
        playView.setWatermarkClickListener(v -> {
            CancelWatermarkDialog dialog = new CancelWatermarkDialog(this, R.style.dialog);
            dialog.setOnClickListener(new VideoActivity$6(this, dialog));
            dialog.show();
        });
        mainTracks.iniTracks(project);
        mainTracks.setTracksListener(tracksListener);
        mainTracks.setOnTouchListener((v, e) -> {
            // Any touch sets the flag until the finger lifts or the gesture is cancelled. While it
            // is set, playTime stops moving the strip. Returning false leaves the event to the
            // tracks' own handling.
            stripTouched = e.getActionMasked() != MotionEvent.ACTION_UP && e.getActionMasked() != MotionEvent.ACTION_CANCEL;
            return false;
        });
        mainTracks.setMovePartListener(new mobi.alriro.videotracks.MultipleTracksView.MovePartListener() {
            @Override
            public void onMoveStart(TimedPart part) {
                // Playback pauses while a clip is dragged. When it lands, the project is laid out
                // again and saved.
                playView.pause();
            }

            @Override
            public void onMoveFinish(TimedPart part) {
                project.refresh();
                saveDraft();
            }
        });
        controlView.setOnClickListener(v -> {
            if (playing) {
                playView.pause();
            } else {
                playView.play();
            }
        });
        // Dragging the progress bar pauses on down, previews each position without playing, and
        // sets the play position on release.
        controlView.setVideoProgressControListener(new com.pribelio.prox.view.VideoProgress.OnControlListener() {
            @Override
            public void onControlDown() {
                playView.pause();
            }

            @Override
            public void onControlMove(int position) {
                playView.setPreviewProgress(position);
            }

            @Override
            public void onControlUP(int position) {
                playView.setPlayProgress(position);
            }
        });
        // The total-time label is set here and again after every edit that can change the
        // project's length.
        controlView.setTotalTime(project.formatTime(project.getDuration()));
        bottomView.setOnClickListener(this::onBottomClick);
    }

    // ---- playing ----

    private final PlayListener playListener = new PlayListener() {
        @Override
        public void playTime(long time, String timeText) {
            // During playback this is the main source of nowTime.
            nowTime = time;
            controlView.setNowTime(timeText);
            // The strip is not moved while a finger is on it, so the player and the user don't
            // pull it in two directions.
            if (!stripTouched) {
                mainTracks.setProgress(time);
            }
            // Panels that are open get the same time, so their own playheads follow the preview.
            if (materialView != null) {
                materialView.setProgress(time);
            }
            if (effectView != null) {
                effectView.setProgress(time);
            }
            if (recorderView != null) {
                recorderView.setProgress(time);
            }
        }

        @Override
        public void playProgress(int percent) {
            controlView.setProgress(percent);
        }

        @Override
        public void updatePartAnims(VideoPart part) {
        }

        @Override
        public void playTimeInPart(int partIndex, double timeInPart) {
        }

        @Override
        public void start() {
            showPlaying(true);
        }

        @Override
        public void pause() {
            showPlaying(false);
        }

        @Override
        public void resumePlay() {
            showPlaying(true);
        }

        @Override
        public void stop() {
            showPlaying(false);
        }
    };

    private void showPlaying(boolean playing) {
        // The parameter shadows the field, so the field is written through this.
        this.playing = playing;
        ((ImageView) controlView.findViewById(R.id.btn_play_back)).setImageResource(playing ? R.mipmap.img_stop : R.mipmap.img_play);
    }

    private void seek(long time) {
        // nowTime is updated before the player seeks, so code that reads it next sees the target
        // time without waiting for the player's next playTime.
        nowTime = time;
        playView.seekPlayTime(time);
    }

    // ---- the main timeline and the clip bars ----

    final mobi.alriro.videotracks.MultipleTracksView.TracksListener tracksListener =
            new mobi.alriro.videotracks.MultipleTracksView.TracksListener() {
        @Override
        public void changePartTime(long time) {
            // A timeline edit moved a part's time. The preview seeks there and the change is
            // saved.
            seek(time);
            saveDraft();
        }

        @Override
        public void onAddVideoClick() {
            // Opens the picker in add mode. The picks come back under REQUEST_ADD_CLIP and are
            // read from the same preference keys as on first load.
            Intent intent = new Intent(VideoActivity.this, VideoManageAty.class);
            intent.putExtra("gallery_type_key", VideoManageAty.TYPE_START);
            intent.putExtra(VlogUConfig.ADD_VIDE_KEY, VlogUConfig.ADD_VIDE_VALUE);
            startActivityForResult(intent, REQUEST_ADD_CLIP);
        }

        @Override
        public void onCancelSelect() {
            showBar(bottomView);
        }

        @Override
        public void onClickVideoPart(VideoPart part) {
            // The popup is told whether this clip is the only one.
            PopupDialog popup = new PopupDialog(VideoActivity.this, project.getVideoPartSize() == 1, R.style.dialog);
            popup.show();
            popup.setOnClickListener(v -> {
                popup.dismiss();
                if (v.getId() == R.id.btn_edit) {
                    selectClip(part);
                } else if (v.getId() == R.id.btn_move) {
                    mainTracks.selectVideoPart(part);
                    mainTracks.movePart();
                } else if (v.getId() == R.id.btn_copy) {
                    copyClip(part);
                    saveDraft();
                } else if (v.getId() == R.id.btn_del) {
                    mainTracks.delVideoPart(part);
                    // Deleting a clip shortens the project, so the total time is shown again.
                    controlView.setTotalTime(project.formatTime(project.getDuration()));
                    saveDraft();
                }
            });
        }

        @Override
        public void onClickPart(TimedPart part) {
        }

        @Override
        public void onClickTransition(VideoPart part) {
            TransitionsView transitions = new TransitionsView(VideoActivity.this, part, project);
            transitions.setOnClickListener(v -> closePanel());
            transitions.setListener(res -> {
                // A new transition changes how the clips are drawn, so the player checks its
                // texture and the strip redraws.
                playView.checkAndChangeFromTexture();
                mainTracks.invalidate();
                saveDraft();
            });
            showPanel(transitions);
        }

        @Override
        public void moveToTime(long time) {
            seek(time);
        }

        @Override
        public void onPausePlay() {
            playView.pause();
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            playView.setPreviewFrameNumber(frameNumber);
        }

        @Override
        public void changeCutEnable(boolean isCutEnable) {
            // The split button is enabled only while the tracks report that a cut is possible at
            // the playhead.
            splitButton.setEnabled(isCutEnable);
        }
    };

    /** Splits the clip under the playhead there. */
    private void split() {
        VideoPart part = playView.getNowPart();
        // The cut lands at the frame the player is showing in its current part. A false result
        // means nothing was split, and nothing is saved.
        if (part != null && mainTracks.splitVideoPart(part, playView.getNowPartFrameNumber())) {
            saveDraft();
        }
    }

    /** The tools of a clip or a photo replace the bottom bar. */
    void selectClip(VideoPart part) {
        if (part instanceof ImageVideoPart) {
            PhotoEditBottomView bar = new PhotoEditBottomView(this, true);
            bar.setOnClickListener(v -> onPhotoToolClick(v.getId(), (ImageVideoPart) part));
            showBar(bar);
        } else {
            VideoEditBottomView bar = new VideoEditBottomView(this);
            bar.setNowVideoPart(part);
            bar.setOnClickListener(v -> {
                onClipToolClick(v.getId(), part);
                // Any tool can change the clip's sound, so the volume display is refreshed after
                // every click.
                bar.refreshShowVolume();
            });
            bar.setVideoEditListener(() -> mainTracks.refreshCloseAudioButton());
            showBar(bar);
        }
    }

    private void onClipToolClick(int id, VideoPart part) {
        // Every branch, hide included, ends in the saveDraft below.
        if (id == R.id.btn_hide) {
            mainTracks.unSelectPart();
            showBar(bottomView);
        } else if (id == R.id.btn_copy) {
            copyClip(part);
        } else if (id == R.id.btn_speed) {
            showSpeed(part);
        } else if (id == R.id.btn_rotate || id == R.id.btn_flip || id == R.id.btn_mirror) {
            turn(id, part);
        } else if (id == R.id.btn_reversed) {
            reverse(part);
        } else if (id == R.id.btn_mute || id == R.id.btn_music_volume2) {
            // A volume above zero is remembered and set to zero. At zero, the remembered value
            // comes back. A volume of 50 becomes 0 with 50 kept, and the next press restores 50.
            if (part.getAudioVolume() > 0) {
                part.setLastAudioVolume(part.getAudioVolume());
                part.setAudioVolume(0);
            } else {
                part.setAudioVolume(part.getLastAudioVolume());
            }
            mainTracks.refreshCloseAudioButton();
        }
        saveDraft();
    }

    private void onPhotoToolClick(int id, ImageVideoPart part) {
        if (id == R.id.btn_hide) {
            mainTracks.unSelectPart();
            showBar(bottomView);
        } else if (id == R.id.btn_anim) {
            PhotoAnimsView anims = new PhotoAnimsView(this, part, project);
            anims.setOnClickListener(v -> closePanel());
            anims.setListener(res -> animate(part, res, anims.isSelectAll()));
            showPanel(anims);
        } else if (id == R.id.btn_time) {
            PhotoTimeAdjustView time = new PhotoTimeAdjustView(this);
            time.setData(project, part);
            time.setBackListener(all -> {
                project.refresh();
                mainTracks.iniTracks(project);
                controlView.setTotalTime(project.formatTime(project.getDuration()));
                closePanel();
            });
            showPanel(time);
        } else if (id == R.id.btn_copy) {
            copyClip(part);
        } else if (id == R.id.btn_filter) {
            showFilters(part);
        } else if (id == R.id.btn_rotate || id == R.id.btn_flip || id == R.id.btn_mirror) {
            turn(id, part);
        }
        saveDraft();
    }

    /** Rotate turns the clip a quarter clockwise, Flip turns it upside down, Mirror left to right. */
    private void turn(int id, VideoPart part) {
        if (id == R.id.btn_rotate) {
            // Each press adds 90 to whatever the part returns, so four presses pass 360 here.
            part.setRotate(part.getRotate() + 90);
        } else if (id == R.id.btn_flip) {
            part.setFlip(!part.isFlip());
        } else {
            part.setMirror(!part.isMirror());
        }
        // Seeking to the same time redraws the still frame with the new orientation.
        seek(nowTime);
    }

    private void copyClip(VideoPart part) {
        // The copy goes right after the original. A clip at index 2 is copied to index 3, and the
        // later clips move up one.
        int index = project.indexOfVideoPart(part) + 1;
        VideoPart copy = part.clone();
        project.addVideoPart(index, copy);
        mainTracks.addVideoPartTrack(index, copy);
        // Every clip after the copy shifts along the strip, so all track positions are worked out
        // again.
        mainTracks.updateAllTrackCoords();
        controlView.setTotalTime(project.formatTime(project.getDuration()));
    }

    /** The photo animation, on this photo or on every photo. */
    private void animate(ImageVideoPart part, VideoAnimRes res, boolean all) {
        for (VideoPart each : project.getVideoParts()) {
            // With "all" set, every photo gets the animation, and each gets its own builder
            // instance, so no two parts share one builder object.
            if (each == part || (all && each instanceof ImageVideoPart)) {
                try {
                    // The builder is made through the class's no-argument constructor. A
                    // reflection failure leaves that part with no animation.
                    VideoAnimBuilder builder = res.getAnimClass().getDeclaredConstructor().newInstance();
                    each.setVideoAnimBuilder(builder);
                } catch (ReflectiveOperationException e) {
                    each.setVideoAnimBuilder(null);
                }
            }
        }
        // The chosen photo's range plays once and then pauses, as a preview.
        playView.playLaterPause(part.getStartTime(), part.getEndTime(), null);
        saveDraft();
    }

    /**
     * Takes any TimedPart, so both clips and the material panel's audio parts use it.
     */
    private void showSpeed(TimedPart part) {
        SpeedView speed = new SpeedView(this);
        speed.setData(project, part, playView.getNowPartFrameNumber());
        speed.setListener(new SpeedView.SpeedViewListener() {
            @Override
            public void moveFrameNumber(int moveFrameNumber) {
                playView.setPreviewFrameNumber(moveFrameNumber);
            }

            @Override
            public void adjustSpeed(float value) {
                // A speed change changes lengths, so the project is laid out again, the tracks are
                // rebuilt, the total time is shown again, and the playhead moves to the part's
                // start.
                project.refresh();
                mainTracks.iniTracks(project);
                controlView.setTotalTime(project.formatTime(project.getDuration()));
                seek(part.getStartTime());
                saveDraft();
            }

            @Override
            public void moveNowTime(String time) {
            }

            @Override
            public void back() {
                closePanel();
            }
        });
        showPanel(speed);
    }

    /** Reverses the clip into a new file, which then plays in its place. */
    private void reverse(VideoPart part) {
        ReverseDialog dialog = new ReverseDialog(this, R.style.dialog);
        dialog.prepare(project, part, new ReverseDialog.ReverseDialogListener() {
            @Override
            public void finish(String videoPath) {
                // The reversed file replaces the clip's source, and the clip's range is reset to
                // the whole new file, from frame 0 to its frame count.
                SeekableVideoSource reversed = new SeekableVideoSource();
                reversed.setPath(videoPath);
                part.replaceVideoSource(reversed);
                part.setFrameRange(0, reversed.getFrameNumber());
                project.refresh();
                mainTracks.iniTracks(project);
                saveDraft();
            }

            @Override
            public void cancel() {
                // Closed before reversing began: the project's export stays forwards.
                project.setReverseStatus(VideoReverse.ReverseStatus.NONE);
            }
        });
        dialog.show();
    }

    // ---- the bottom bar's panels ----

    private void onBottomClick(View view) {
        int id = view.getId();
        // Music, text and stickers share the material panel and differ only by its view type.
        if (id == R.id.btn_music) {
            showMaterial(VlogUMultipleTracksView.ViewType.MUSIC);
        } else if (id == R.id.btn_text) {
            showMaterial(VlogUMultipleTracksView.ViewType.TEXT);
        } else if (id == R.id.btn_sticker) {
            showMaterial(VlogUMultipleTracksView.ViewType.STICKER);
        } else if (id == R.id.btn_effects) {
            showEffects();
        } else if (id == R.id.btn_filter) {
            showFilters(null);
        } else if (id == R.id.btn_background) {
            BackgroundBar bar = new BackgroundBar(this, null);
            bar.setOnClik(v -> closePanel());
            bar.setResListener(res -> {
                // The chosen background goes straight to the player and into the draft.
                playView.changeBackground((BackgroundRes) res);
                saveDraft();
            });
            showPanel(bar);
        }
    }

    /** Filters for one clip, or for every clip when none is given. */
    private void showFilters(VideoPart part) {
        // The panel is inflated afresh each time it opens.
        View panel = View.inflate(this, R.layout.view_filter, null);
        panel.findViewById(R.id.btn_back).setOnClickListener(v -> closePanel());
        RecyclerView list = panel.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        FilterAdapter adapter = new FilterAdapter(this);
        adapter.setResListener(res -> {
            for (VideoPart each : project.getVideoParts()) {
                // A null part applies the filter to every clip. Otherwise only the given clip gets
                // it.
                if (part == null || each == part) {
                    each.getVideoPartFilters().setFilterType(((FilterRes) res).getGpuFilterType());
                }
            }
            // The clip now on screen passes its filter to the player, so the preview follows the
            // change.
            VideoPart shown = playView.getNowPart();
            if (shown != null) {
                playView.setVideoFilter(shown.getVideoPartFilters().getVideoFilter());
            }
            saveDraft();
        });
        list.setAdapter(adapter);
        showPanel(panel);
    }

    private void showMaterial(VlogUMultipleTracksView.ViewType type) {
        // Each opening makes a new panel and replaces the field. closePanel sets the field back to
        // null.
        materialView = new EditMaterialView(this);
        materialView.initView(type);
        materialView.initData(project);
        materialView.setListener(materialListener);
        // The panel's playhead starts at the preview's time rather than at zero.
        materialView.setProgress(nowTime);
        showPanel(materialView);
    }

    private final EditMaterialView.OnEditMusicListener materialListener = new EditMaterialView.OnEditMusicListener() {
        @Override
        public void onAdd(VlogUMultipleTracksView.ViewType viewType) {
            if (viewType == VlogUMultipleTracksView.ViewType.MUSIC) {
                startActivityForResult(new Intent(VideoActivity.this, FindMusicActivity.class), REQUEST_MUSIC);
            } else if (viewType == VlogUMultipleTracksView.ViewType.TEXT) {
                addText();
            } else if (viewType == VlogUMultipleTracksView.ViewType.STICKER) {
                showStickers();
            }
        }

        @Override
        public void onClickRecording() {
            showRecorder();
        }

        @Override
        public void onClickEffect() {
            showSoundEffects();
        }

        @Override
        public void onClickLocal() {
            startActivityForResult(new Intent(VideoActivity.this, FindMusicActivity.class), REQUEST_MUSIC);
        }

        @Override
        public void onClickCopy(TimedPart part) {
            if (part instanceof AudioPart) {
                AudioPart copy = ((AudioPart) part).clone();
                // The copy is moved by the part's own length, so it starts where the original
                // ends. A part from 2000 to 5000 is moved by 3000, to 5000 to 8000.
                copy.move(part.getEndTime() - part.getStartTime());
                addAudio(copy);
            }
        }

        @Override
        public void onClickCut(TimedPart part) {
            if (part instanceof AudioPart) {
                // The audio is cut at the playhead. A null result means no second piece was made,
                // and nothing is added.
                AudioPart second = (AudioPart) ((AudioPart) part).splitByTime(nowTime);
                if (second != null) {
                    project.addAudioPart(second);
                    materialView.addAudio(part, second);
                    saveDraft();
                }
            }
        }

        @Override
        public void changeCutEnable(boolean value) {
        }

        @Override
        public void onClickSpeed(TimedPart part) {
            showSpeed(part);
        }

        @Override
        public void onClickPart(TimedPart part) {
            if (part instanceof VideoSticker) {
                // Tapping a sticker's track selects the sticker on the picture.
                playView.onClickPart((VideoSticker) part);
            }
        }

        @Override
        public void onDel(TimedPart part) {
            // A deleted sticker is also taken off the player, so it stops being drawn.
            project.delPart(part);
            if (part instanceof VideoSticker) {
                playView.delVideoSticker((VideoSticker) part);
            }
            saveDraft();
        }

        @Override
        public void onEditText(TimedPart part) {
            if (part instanceof AnimTextSticker) {
                editText((AnimTextSticker) part);
            }
        }

        @Override
        public void moveToTime(long time) {
            seek(time);
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            playView.setPreviewFrameNumber(frameNumber);
        }

        @Override
        public void onPausePlay() {
            playView.pause();
        }

        @Override
        public void onSaveMementosToDraft() {
            saveDraft();
        }

        @Override
        public void onBack() {
            closePanel();
        }

        @Override
        public void cancelSelect() {
            playView.cancelSelectVideoSticker();
        }

        @Override
        public void onAudioProgressChange(int progress) {
        }
    };

    /** Music, a sound effect or a recording, on the project and on the music tracks. */
    private void addAudio(AudioPart part) {
        // Music can arrive from an activity result while no material panel is open, so the panel
        // is updated only when one exists.
        project.addAudioPart(part);
        if (materialView != null) {
            materialView.addAudio(part, false);
        }
        saveDraft();
    }

    private void showRecorder() {
        // Kept in a field so playTime can feed it progress and releasePanel can release it.
        recorderView = new RecorderView(this);
        recorderView.initData(project, nowTime);
        recorderView.setListener(new RecorderView.OnRecorderListener() {
            @Override
            public void onGoneMultipleTracksView(boolean visibility) {
            }

            @Override
            public void onLockPlay(boolean lock) {
                // While recording locks play, the progress bar is disabled.
                controlView.setVideoProgressEnabled(!lock);
            }

            @Override
            public void onPause() {
                playView.pause();
            }

            @Override
            public void onStartPlay() {
                playView.play();
            }

            @Override
            public void onPausePlay() {
                playView.pause();
            }

            @Override
            public void onComplete(RecorderAudioPart audioPart, String path, String name) {
                addAudio(audioPart);
            }

            @Override
            public void onDelRecorderAudioPart(RecorderAudioPart audioPart) {
                project.removeRecorderPart(audioPart);
                saveDraft();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                playView.setPreviewFrameNumber(frameNumber);
            }

            @Override
            public void onBack() {
                // The field is cleared before the material panel is shown. releasePanel then no
                // longer matches this view and does not release it a second time.
                recorderView.release();
                recorderView = null;
                showPanel(materialView);
            }

            @Override
            public void noPermissions() {
                // Request code 0 is not handled in onActivityResult.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        });
        showPanel(recorderView);
    }

    private void showSoundEffects() {
        AudioEffectsView effects = new AudioEffectsView(this, new AudioEffectsView.OnAudioEffectsListener() {
            @Override
            public void back() {
                showPanel(materialView);
            }

            @Override
            public void onAddAudioEffect(MusicRes res) {
                AudioSource source = new AudioSource();
                // The effect is copied out of the assets to a file, because the AudioSource is
                // given a path.
                source.setPath(AudioEffectAssetCopy.copyAssetsToDst(VideoActivity.this, res.getMusicAssetsPath(), false));
                source.setName(res.getName());
                AudioEffectPart part = new AudioEffectPart(source);
                part.setIconType(WBRes.LocationType.ASSERT);
                part.setIconFileName(res.getIconFileName());
                // The effect runs from the playhead for its whole duration, with no clamp to the
                // project. At 4000 with a 1500 effect, it covers 4000 to 5500.
                part.setStartTime(nowTime);
                part.setEndTime(nowTime + source.getDuration());
                addAudio(part);
                showPanel(materialView);
            }
        });
        showPanel(effects);
    }

    // ---- text and stickers ----

    /** A new text at the playhead, then its style panel. */
    private void addText() {
        // A SpannableStringBuilder is an Editable, which the edit field's factory needs in order
        // to edit this text in place.
        Editable text = new SpannableStringBuilder(getString(R.string.new_text));
        AnimTextSticker sticker = new AnimTextSticker(this, text, playView.getShowWidth() / 2);
        // placeSticker needs the material panel. This path runs from that panel's add button, so
        // the panel exists.
        placeSticker(sticker);
        editText(sticker);
    }

    private void editText(AnimTextSticker sticker) {
        AnimTextStyleView style = new AnimTextStyleView(this, sticker, project);
        style.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onBack() {
                // Leaving the style panel returns to the material panel and saves the text.
                showPanel(materialView);
                saveDraft();
            }

            @Override
            public void onClickNum(String txt) {
            }

            @Override
            public void onClickKey() {
            }

            @Override
            public void onStartPreviewAnim(AnimTextSticker animTextSticker, boolean isConfirm, AnimTextRes res) {
                // An animation preview plays this text alone. Confirming clears the preview.
                playView.setPreviewAnimText(isConfirm ? null : animTextSticker);
                playView.playAnimText(animTextSticker.getStartTime());
            }

            @Override
            public void onClickAnimt(String txt) {
            }

            @Override
            public void onUpdateTextStyle() {
                playView.invalidate();
            }
        });
        style.firstSelect();
        // The panel is shown before the field. showPanel's releasePanel hides the field when the
        // previous panel was a style panel, so the field must be shown after it.
        showPanel(style);
        // The field is handed the sticker's own text, which it then edits directly through the
        // factory.
        textInput.setText(sticker.getCharSequence());
        textInput.selectAll();
        textInput.setVisibility(View.VISIBLE);
        textInput.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(textInput, 0);
    }

    private void showStickers() {
        // Kept in a field so a finished cutout can add its sticker to this panel.
        stickerView = new StickerSelectView(this);
        stickerView.setHideClickListener(v -> showPanel(materialView));
        stickerView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                Bitmap picture = stickerPicture(res);
                if (picture != null) {
                    // The chosen item is taken to be a VideoStickerRes. A width of zero or less
                    // falls back to a third of the screen, so 1080 pixels gives 360.
                    int width = ((VideoStickerRes) res).getShowWidth();
                    placeSticker(new TouchVideoSticker(picture, width > 0 ? width : ScreenInfoUtil.screenWidth(VideoActivity.this) / 3));
                    showPanel(materialView);
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                stickerView.removeDataDiySticker(position);
            }

            @Override
            public void onItemAddClick() {
                // A picked image is sent to the cutout screen from onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }

            @Override
            public void onGiphySearchClick() {
                Toast.makeText(VideoActivity.this, R.string.giphy_offline, Toast.LENGTH_SHORT).show();
            }
        });
        showPanel(stickerView);
    }

    /** The sticker's still picture; an animated one shows its first frame. */
    private Bitmap stickerPicture(WBRes res) {
        // GIF and WebP stickers load their first picture from the assets. Other image items give
        // their local bitmap, and anything else gives null, so nothing is placed.
        String asset = res instanceof GifStickerRes ? ((GifStickerRes) res).getGifPath()
                : res instanceof WebpStickerRes ? ((WebpStickerRes) res).getWebpPath() : null;
        if (asset != null) {
            return ImageAssetLoader.loadAssetBitmap(getResources(), asset);
        }
        return res instanceof WBImageRes ? ((WBImageRes) res).getLocalImageBitmap() : null;
    }

    /** A new text or sticker from the playhead, on the picture and on its track. */
    private void placeSticker(VideoSticker sticker) {
        // The sticker runs from the playhead to the project's end. Placed at 3000 in a project
        // 10000 long, it covers 3000 to 10000.
        sticker.setStartTime(nowTime);
        sticker.setEndTime(project.getDuration());
        playView.addVideoSticker(sticker);
        // Needs a non-null materialView, so this is only called while the material panel exists.
        materialView.firstShowAddVideoSticker(sticker);
        saveDraft();
    }

    private final TouchStickerView.TouchStickerListener stickerListener = new TouchStickerView.TouchStickerListener() {
        @Override
        public void updateStickerTime() {
        }

        @Override
        public void selectSticker(VideoSticker videoSticker) {
            // The track is selected only while the material panel is attached to the screen.
            if (materialView != null && materialView.getParent() != null) {
                materialView.selectVideoSticker(videoSticker);
            }
        }

        @Override
        public void onPlay() {
            playView.play();
        }

        @Override
        public void onPause() {
            playView.pause();
        }

        @Override
        public void onClickEidt(AnimTextSticker animTextSticker) {
            // The text panel is opened first, so the style panel's back has a text panel to return
            // to.
            if (materialView == null || materialView.getViewType() != VlogUMultipleTracksView.ViewType.TEXT) {
                showMaterial(VlogUMultipleTracksView.ViewType.TEXT);
            }
            editText(animTextSticker);
        }

        @Override
        public void onCloseEidt(VideoSticker videoSticker) {
            // Closing a sticker removes it from the project and the player, and redraws the
            // panel's tracks.
            project.delPart(videoSticker);
            playView.delVideoSticker(videoSticker);
            if (materialView != null) {
                materialView.updateAllPart();
            }
            saveDraft();
        }
    };

    // ---- effects painted over time ----

    private void showEffects() {
        // Kept in a field so playTime can feed it progress and releasePanel can release it.
        effectView = new EffectView(this);
        effectView.initData(project, nowTime);
        effectView.setListener(new EffectView.EffectViewListener() {
            @Override
            public void changePartTime(long time) {
                seek(time);
            }

            @Override
            public FramePart createFramePart(FramePart part) {
                // The part is returned as given.
                return part;
            }

            @Override
            public void onPausePlay() {
                playView.pause();
            }

            @Override
            public void refreshGPU() {
                playView.checkAndChangeFromTexture();
            }

            @Override
            public void back() {
                // Released and cleared before closePanel, so releasePanel does not release it a
                // second time.
                effectView.release();
                effectView = null;
                closePanel();
                saveDraft();
            }

            @Override
            public void moveFrameNumber(int number) {
                playView.setPreviewFrameNumber(number);
            }
        });
        effectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public void onItemDown(WBRes res, int position) {
                // A locked paid item shows its notice and adds nothing.
                if (PaidMaterial.isLocked(res)) {
                    PaidMaterial.showLocked(VideoActivity.this, res);
                    return;
                }
                // Press and hold paints an effect. A press creates the part at the playhead, marks
                // the long click and starts play. Release pauses play and ends the part.
                TimedPart part = null;
                if (res instanceof FilterRes) {
                    part = playView.createEffectPart(((FilterRes) res).getGpuFilterType(), nowTime, 10);
                } else if (res instanceof FrameRes) {
                    FramePart frame = playView.createFramePart((FrameRes) res, nowTime, 10);
                    if (frame != null) {
                        // Only frame parts are added to the project here.
                        project.addFramePart(frame);
                    }
                    part = frame;
                } else if (res instanceof TouchAnimRes) {
                    AbsTouchAnimPart anim = playView.startFrameAnim(((TouchAnimRes) res).getaClass());
                    part = anim;
                }
                // An unknown item or a failed creation stops here, so the release that follows is
                // ignored.
                if (part == null) {
                    return;
                }
                effectView.setNowAddPart(part);
                effectView.setDoLongClick(true);
                effectView.itemLongClick();
                playView.play();
            }

            @Override
            public void onItemUp(WBRes res, int position) {
                // A release with no effect in progress, such as after a locked item, does nothing.
                if (effectView == null || !effectView.isDoLongClick()) {
                    return;
                }
                playView.pause();
                effectView.itemUp();
                effectView.setDoLongClick(false);
                // The animation stops and the current effect is cleared, so later playback no
                // longer adds to this part.
                playView.stopFrameAnim();
                playView.changeEffectPart(null);
                saveDraft();
            }
        });
        showPanel(effectView);
    }

    // ---- panels ----

    private void showBar(View bar) {
        // Any other bar replaces what is shown. The bottom bar is added again only when it has no
        // parent, since adding a view that already has a parent throws IllegalStateException.
        if (bar != bottomView) {
            barLayout.removeAllViews();
            barLayout.addView(bar);
        } else if (bottomView.getParent() == null) {
            barLayout.removeAllViews();
            barLayout.addView(bottomView);
        }
    }

    private void showPanel(View panel) {
        // A null panel closes the panel area. This happens when a panel goes back to materialView
        // after closePanel has cleared it.
        if (panel == null) {
            closePanel();
            return;
        }
        // The old panel is released first, so the layout holds one panel at a time.
        releasePanel();
        panelLayout.addView(panel);
        panelLayout.setVisibility(View.VISIBLE);
    }

    private void closePanel() {
        releasePanel();
        panelLayout.setVisibility(View.GONE);
        // Once materialView is cleared, playTime stops feeding it, and a later
        // showPanel(materialView) closes instead.
        materialView = null;
        // Panels can change parts, so the strip is rebuilt at the current time and the total time
        // is shown again.
        mainTracks.iniTracks(project);
        mainTracks.setProgress(nowTime);
        controlView.setTotalTime(project.formatTime(project.getDuration()));
    }

    /**
     * Takes the shown panel off, and with it the pages its pager left on the activity's fragments,
     * which the next pager of the same id would otherwise be handed, bound to the old panel. Pages
     * swiped far off are only detached, so they are looked up by the pager's tags.
     */
    private void releasePanel() {
        FragmentManager fragments = getSupportFragmentManager();
        // Starts from every fragment the manager holds, including those left by earlier pagers.
        Set<Fragment> pages = new HashSet<>(fragments.getFragments());
        ViewPager pager = panelLayout.findViewById(R.id.pager);
        // The tag format is the one FragmentPagerAdapter gives its pages, so each position of the
        // shown pager is looked up. The loop stops at once when no pager is shown.
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            pages.add(fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i));
        }
        // Positions with no page give null from the lookup, and that null is dropped before the
        // removal.
        pages.remove(null);
        FragmentTransaction removal = fragments.beginTransaction();
        for (Fragment page : pages) {
            removal.remove(page);
        }
        // Committed now, so the pages are gone before the next panel's pager attaches. State loss
        // is allowed, so this also works after the activity's state has been saved.
        removal.commitNowAllowingStateLoss();
        // Each panel type gets its own cleanup before the views are removed.
        View panel = panelLayout.getChildAt(0);
        if (panel instanceof StickerSelectView) {
            ((StickerSelectView) panel).dispose();
        } else if (panel instanceof AudioEffectsView) {
            ((AudioEffectsView) panel).dispose();
        } else if (panel instanceof RecorderView && panel == recorderView) {
            recorderView.release();
            recorderView = null;
        } else if (panel instanceof EffectView && panel == effectView) {
            effectView.release();
            effectView = null;
        } else if (panel instanceof SpeedView) {
            ((SpeedView) panel).release();
        } else if (panel instanceof AnimTextStyleView) {
            ((AnimTextStyleView) panel).release();
            // A picked animation previews this text alone until its panel closes.
            playView.setPreviewAnimText(null);
            textInput.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
        panelLayout.removeAllViews();
    }

    // ---- leaving ----

    private void saveDraft() {
        if (project != null) {
            // Each save replaces the latest draft memento instead of adding one. Before a project
            // exists, or when loading failed, nothing is saved.
            ProjectDraftHolder.ReplaceLatestMemento(project, null);
        }
    }

    /** Picks the output quality, then hands the project to the save screen. */
    private void export() {
        if (project == null) {
            return;
        }
        // Playback is paused before the quality dialog opens.
        playView.pause();
        VideoQualityDialog2 dialog = new VideoQualityDialog2(this, project, R.style.dialog);
        dialog.setExportListener(p -> {
            project.setOutputName(null);
            // The static field hands the project over. load reads this same field when the editor
            // comes back with is_share_back.
            ShareActivity.videoProject = project;
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_EDIT_VIDEO);
            intent.putExtra("project_type_key", projectType);
            startActivity(intent);
            dialog.dismiss();
            // The editor closes once the save screen has started.
            finish();
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // With a panel open, back closes it. The material panel is asked first, and a false result
        // keeps it open.
        if (panelLayout.getVisibility() == View.VISIBLE) {
            if (materialView != null && panelLayout.getChildAt(0) == materialView && !materialView.back()) {
                return;
            }
            closePanel();
            return;
        }
        // While the project is still loading there is nothing to keep, so back just leaves.
        if (project == null) {
            finish();
            return;
        }
        playView.pause();
        ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            // Only the OK button saves the draft and leaves. Any other button just dismisses the
            // dialog.
            if (v.getId() == R.id.btn_exit_ok) {
                saveDraft();
                finish();
            }
        });
    }

    /** Mail to the feedback address, from the rate dialog. */
    void toMailFeedback(Context context) {
        // SENDTO with a "mailto:" address limits the choice to mail apps. With none installed, a
        // toast is shown instead of a crash.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.app_name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music and cutout branches test the result code only, whatever request produced it.
        if (resultCode == FindMusicActivity.AUDIO && FindMusicActivity.musicRes != null) {
            addMusic(FindMusicActivity.musicRes);
        } else if (resultCode == CutoutActivity.DIY_STICKER_RESULT && stickerView != null) {
            stickerView.addDataDiySticker();
        } else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image's URI is passed to the cutout screen as a string.
            startActivityForResult(new Intent(this, CutoutActivity.class).putExtra("uri", data.getData().toString()), REQUEST_CUTOUT);
        } else if (requestCode == REQUEST_ADD_CLIP && resultCode == VlogUConfig.RESULT_OK && project != null) {
            for (VideoPart part : partsFromGallery()) {
                project.addVideoPart(part);
                // Each added clip is appended. Right after the add, its index is the size minus
                // one.
                mainTracks.addVideoPartTrack(project.getVideoPartSize() - 1, part);
            }
            controlView.setTotalTime(project.formatTime(project.getDuration()));
            saveDraft();
        }
    }

    /**
     * The chosen window of the music, moved back inside the file where it runs past its end (the
     * catalogue's lengths may), from the playhead, moved back inside the project.
     */
    private void addMusic(MusicRes res) {
        AudioSource source = new AudioSource();
        source.setPath(res.getMusicNativePath());
        source.setName(res.getMusicName());
        long start = res.getStartTime();
        long end = res.getEndTime() > start ? res.getEndTime() : source.getDuration();
        // The length is capped by the window, the file and the project. With start 10000, no end,
        // a 60000 file and a 30000 project, the length is min(50000, 60000, 30000) = 30000.
        long length = Math.min(Math.min(end - start, source.getDuration()), project.getDuration());
        // The start is pulled back so the window fits in the file. A start of 55000 with a length
        // of 15000 in a 60000 file becomes 45000.
        start = Math.max(0, Math.min(start, source.getDuration() - length));
        // The placement is pulled back so the part ends inside the project. With a length equal to
        // the project, it starts at 0 whatever the playhead.
        long at = Math.max(0, Math.min(nowTime, project.getDuration() - length));
        AudioPart part = new AudioPart(source, at, at + length);
        part.setStartSourceTime(start);
        part.setEndSourceTime(start + length);
        addAudio(part);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (project != null) {
            // Only a project bound in setup has a player to release and reversed clips to pass on.
            playView.release();
            ReverseDialog.delReverseVideo(project);
        }
    }
}

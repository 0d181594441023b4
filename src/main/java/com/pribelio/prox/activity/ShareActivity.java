/*
 * Encodes the shared static VideoProject into its output file, shows encoding progress, and then
 * offers playback and sharing of the result. onCreate reads the coding and project types from the
 * intent, wires the views and share buttons, and prepares the project's sources. The first
 * onResume sizes the ad area and, after a 1.2 s delay, saves a draft through ProjectDraftHolder
 * before codeing() starts a Recorder whose listener drives the progress views and registers the
 * finished file with MediaStore. The recorder field is non-null while encoding runs, so the back
 * button and back key ask for confirmation through dialogCancel() instead of leaving. Several
 * native ad loaders fill adLayout or ad_View, with the Facebook listener falling back to the AdMob
 * loader on error.
 */
package com.pribelio.prox.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mobi.filebrowser.utils.FileBrowserHelper;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.dialog.CustomDialog;
import com.pribelio.prox.widgets.SaveProgressWidget;
import com.pribelio.prox.widgets.TagDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.lib.support.bannerad.NativeBannerAd2;
import lib.bitmap.asset.util.ImageAssetLoader;
import common.lib.support.nativead.TencentNativeAdWrapper;
import common.lib.support.platform.ShareChannelEvent;
import common.lib.support.share.ShareEventLogger;
import mobi.alriro.ffplayerlib.core.AudioGroup;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.OutputConfig;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class ShareActivity extends FragmentActivityTemplate{
    /**
     * Shared through the class rather than the intent. click() and release() return at once when
     * it is null, and onCreate skips its preparation; codeing() reads it without a check.
     */
    public static VideoProject videoProject;
    private SaveProgressWidget saveProgress;
    /**
     * True only until the first onResume ends, so the ad area is sized and encoding is scheduled
     * once, not again on each later resume.
     */
    private boolean isCreate = true;
    private TextView saveProText;
    private ImageView play;
    private Handler handler = new Handler();
    /**
     * Non-null while an encoding runs. It is cleared when encoding stops, when it fails for good,
     * when the user cancels, and in onDestroy; back handling reads it to choose between a
     * confirmation dialog and leaving.
     */
    private Recorder recorder;
    private View shareContent;
    private FrameLayout adLayout;
    private TextView saveDoneText;
    private TextView processText;
    private FrameLayout dialogLayout;
    /**
     * Last share channel picked by a button; each button sets it just before calling click().
     */
    private ShareType type;
    private NativeBannerAd2 loadTTNativeBannerAD;
    private FrameLayout ad_View;
    private LinearLayout llAdd;

    private enum ShareType {YOUTUBE, INSTAGRAM, WHATSAPP, MORE,WEICHAT,WEIBO,YOUKU}

    private TagDialog tagDialog;

    public static final String CODING_TYPE_KEY = "coding_type_key";
    /**
     * Read from the intent in onCreate. It picks audio or video MIME types, decides whether
     * leaving reopens VideoActivity (EDIT_VIDEO only), and whether onDestroy releases the project
     * (REVERSE or SPEED).
     */
    private int codeType = CODING_TYPE_EDIT_VIDEO;//默认是普通编码
    public static final int CODING_TYPE_EDIT_VIDEO = 0X0001;
    public static final int CODING_TYPE_REVERSE = 0X0002;
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 0X0003;
    public static final int CODING_TYPE_SPEED = 0X0004;

    /**
     * Sent back to VideoActivity under "project_type_key", so the editor reopens with the same
     * project type it passed in.
     */
    private int projectType = VideoActivity.PROJECT_TYPE_NEW;
    /**
     * Wall-clock time set when the recorder reports start(); stop() measures the elapsed encoding
     * time from it.
     */
    private long start;

    // 加载广告
    ImageView adPreview;

    /**
     * Hides the preview, loads an asset image, then sizes the preview frame to 300 by 250 dp
     * centred. The cast needs the preview's parent to be a FrameLayout, or it throws
     * ClassCastException.
     */
    private void loadNativeAd() {

        adPreview.setVisibility(View.GONE);
        String url = "ad/img_share_ad_bj_zh.png";
        ImageAssetLoader.load(getResources(), url);
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) adPreview.getLayoutParams();
        l.width = ScreenInfoUtil.dp2px(this, 300);

        l.height = ScreenInfoUtil.dp2px(this, 250);
        l.gravity = Gravity.CENTER;
        adPreview.setLayoutParams(l);
    }

    private NativeAd nativeAd;

    /**
     * Looks the ad class up by name with reflection, so a missing class only prints a
     * ClassNotFoundException and leaves adLayout empty. The instance is attached at 330 by 340
     * with the preview and layout, loaded, and its view appended to adLayout.
     */
    private void loadTenXunNativeAd() {
        llAdd.setVisibility(View.GONE);
        try {
            Class TencentNativeForAD = Class.forName("mobi.alriro.tencentad.advertisement.TencentNativeForAD");
            Object object = TencentNativeForAD.getConstructor().newInstance();
            // An object that does not implement TencentNativeAdWrapper is ignored and no view is
            // added.
            if (object instanceof TencentNativeAdWrapper) {
                TencentNativeAdWrapper tencentNativeForAD = (TencentNativeAdWrapper )object;
                tencentNativeForAD.attach(this, 330, 340, adPreview,adLayout);
                tencentNativeForAD.load();
                adLayout.addView(tencentNativeForAD.getAdView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached as the fallback from FacebookNativeAdListener.onError. Returns when adLayout has not
     * been found yet. A loaded ad goes to populateUnifiedNativeAdView; a failed load is only
     * logged with its error code.
     */
    final void loadAdmobNativeAd() {
        if (adLayout == null) {
            return;
        }
        Log.e("TAG", " loadAdmobNativeAd");
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(unifiedNativeAd -> populateUnifiedNativeAdView(unifiedNativeAd));
        // Video creatives start muted, and these options travel with every request this loader
        // makes.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TAG", "AD广告  加载adMob分享页广告失败 errorCode="+i);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Fills R.layout.layout_admob_native from the loaded ad and swaps it into adLayout. It returns
     * without doing anything when adLayout is null.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd) {
        if (adLayout == null) {
            return;
        }
        adLayout.removeAllViews();
        // Keeps a reference to the ad shown, so it stays reachable after this method returns.
        unifiedNativeAd = nativeAd;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.layout_admob_native, null, false);

        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.native_ad_media);
        adView.setMediaView(mediaView);
        // The media view gets the ad area's height minus 163 dp, which leaves room for the title,
        // body and button. For example, with adLayout 1000 px tall at density 3, 163 dp is 489 px,
        // so the media gets 511 px. This relies on adLayout having been laid out already.
        int height = adLayout.getHeight() - ScreenInfoUtil.dp2px(this, 163) ;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mediaView.setLayoutParams(lp);
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_social_context));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Optional assets: a missing body or call to action turns INVISIBLE and keeps its space,
        // while a missing icon turns GONE and gives its space up.
        if (nativeAd.getBody() == null)
            adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null)
            adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adPreview.setVisibility(View.GONE);
        // Called after every asset view is registered on adView, so the SDK knows which child
        // views belong to this ad.
        adView.setNativeAd(nativeAd);

        // Clears the layout again just before adding, so adLayout ends up holding only this ad
        // view.
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }


    /**
     * Hides the preview, empties and shows ad_View, then builds an instance of a class found by
     * name. A missing class or constructor is caught and printed.
     */
    private void loadTTNativeBannerAd() {
        adPreview.setVisibility(View.GONE);
        ad_View.setVisibility(View.VISIBLE);
        ad_View.removeAllViews();
        try {
            Class TTNativeBannerAD = Class.forName("mobi.alriro.toutiaoad.TTNativeBannerAD");
            Constructor constructor = TTNativeBannerAD.getConstructor();
            constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_share);
        if (SysConfig.isArabic){
            // When SysConfig.isArabic is set, the back arrow is mirrored to point the other way.
            setScaleBack();
        }
        Intent intent = getIntent();
        // Falls back to CODING_TYPE_EDIT_VIDEO when the extra is absent; projectType likewise
        // defaults to PROJECT_TYPE_NEW.
        codeType = intent.getIntExtra(CODING_TYPE_KEY, CODING_TYPE_EDIT_VIDEO);
        if (intent != null) {
            projectType = intent.getIntExtra("project_type_key", VideoActivity.PROJECT_TYPE_NEW);
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, acquired in each onResume and released in onPause, so the screen stays on
        // while this screen is in front during encoding.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

        saveProgress = findViewById(R.id.save_progress_widget);
        adPreview = findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);
        processText = findViewById(R.id.process_text);
        // When SysConfig.isChina is false, the save-path text is drawn white over its own
        // background drawable.
        if (!SysConfig.isChina) {
            processText.setTextColor(0xFFFFFFFF);
            processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
        }
        saveDoneText = findViewById(R.id.txt_save_done);
        saveProText = findViewById(R.id.save_progress_text);
        TextView shareText = findViewById(R.id.text_share);
        play = findViewById(R.id.video_save_done_play);
        dialogLayout = findViewById(R.id.dialog);
        adLayout = findViewById(R.id.ad_layout);
        ad_View = findViewById(R.id.ad_view);
        llAdd = findViewById(R.id.ll_add);
        // Returning true consumes every touch on the path text, so touches never reach the views
        // beneath it.
        processText.setOnTouchListener((view, motionEvent) -> {
            return true;
        });

        this.findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While encoding runs, the back button asks for confirmation first instead of
                // leaving.
                if (recorder != null) {
                    dialogCancel();
                    return;
                }
                ShareActivity.this.finish();
                // As the device's back: only edit mode returns to the editor, with the same project.
                if (codeType == CODING_TYPE_EDIT_VIDEO) {
                    Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    intent.putExtra("is_share_back", true);
                    startActivity(intent);
                }
            }
        });

        // Each share button stores its channel in type and hands it to click().
        this.findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });
        this.findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });
        this.findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });
        this.findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });

        // The row with the YouTube, Instagram, WhatsApp and more buttons is hidden when
        // SysConfig.isChina is set or the output is audio.
        if (SysConfig.isChina||codeType==CODING_TYPE_VIDEO_TO_MP3){
            findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
        }

        AndroidBug5497Workaround.assistActivity(this);
        Log.e("TAG", "AD广告 开始加载Facebook分享页广告");
        adPreview.setVisibility(View.VISIBLE);
        // With a project present, the sources of the parts are prepared and the project refreshed
        // before its duration and output config are read.
        if (videoProject != null){
            if (videoProject.getStickers() != null) {
                if (videoProject.getStickers() != null && videoProject.getStickers().size() > 0) {
                }
            }
            if (videoProject.getAudioGroupCount() > 0) {
            }
            List<VideoPart> list = videoProject.getVideoParts();
            for (VideoPart part : list) {
                part.getVideoPartFilters().getVideoFilter();
                // Only parts whose start frame index is 0 get prepare() on their VideoSource.
                // Parts can share a source, which is why release() deduplicates sources before
                // releasing them.
                if (part.getStartFrameIndex() == 0) {
                    part.getEndFrameIndex();
                    part.getVideoSource().prepare();
                }
            }
            videoProject.refresh();

            long msDuration = videoProject.getDuration();
            if (msDuration > 30000L && msDuration > 60000L && msDuration > 180000L) {
            }
            OutputConfig outputConfig = videoProject.getOutputConfig();
            if (outputConfig == OutputConfig.DPI_320 || outputConfig == OutputConfig.DPI_480 || outputConfig == OutputConfig.DPI_720) {
            } else {
                outputConfig = OutputConfig.DPI_1080;
            }
        }
    }

    /**
     * Mirrors the back arrow horizontally. Scale (-1, 1) maps x to -x, and the post-translate by
     * the width brings the image back into view. For a 48 px wide icon, the pixel at x 0 lands at
     * 48 and the one at 48 lands at 0.
     */
    private void setScaleBack() {
        ImageView imageBack = findViewById(R.id.share_back);
        Bitmap oldBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        // The blank target has the source's width, height and config, so the flipped copy matches
        // pixel for pixel.
        Bitmap bitmapFlip = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), oldBitmap.getConfig());
        Canvas canvas = new Canvas(bitmapFlip);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(oldBitmap.getWidth(), 0);
        canvas.drawBitmap(oldBitmap, matrix, paint);
        imageBack.setImageBitmap(bitmapFlip);
    }

    /**
     * Creates the TagDialog only once and adds it to dialogLayout. The copy button puts the
     * dialog's tag text on the clipboard, logs an Instagram share of the output and closes the
     * dialog; tapping the dialog root only closes it.
     */
    private void addTag() {
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(view -> {
                switch (view.getId()) {
                    case R.id.btn_dialog_copy:
                        // Above API 11 it uses android.content.ClipboardManager with a ClipData
                        // labelled "share_ins"; older versions use the text-only
                        // android.text.ClipboardManager.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText("share_ins", tagDialog.getTag());
                            clipboard.setPrimaryClip(clip);
                        } else {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(tagDialog.getTag());
                        }
                        ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.INSTAGRAM,"","",videoProject.getOutputPath());
                        removeTag();
                        break;
                    case R.id.root_dialog:
                        removeTag();
                        break;
                }
            });
        }
    }
    private String buildTransaction(String type) {
        // Appends the current millisecond count to the given prefix, so "img" at 123456 ms gives
        // "img123456"; a null prefix gives only the digits.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * At least one integer digit and exactly one decimal, so 3.14 formats as "3.1" and .5 as
     * "0.5".
     */
    private DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Does nothing until a project exists. Every channel except MORE goes through ShareEventLogger,
     * which sends the output to the channel's app.
     */
    private void click(final ShareType type) {
        if (videoProject == null) {
            return;
        }
        switch (type){
            case YOUTUBE:
                // YouTube is the only channel given a fixed hashtag string as the text argument.
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.YOUTUBE,"","#editorhub #videoshop #VivaVideo #Musical.ly #followme",videoProject.getOutputPath());
                break;
            case INSTAGRAM:
                // Sets the "hashtag" flag in the "sysconfig" preferences before sending to
                // Instagram.
                PreferencesUtil.setFlag(ShareActivity.this, "sysconfig", "hashtag");
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.INSTAGRAM,"","",videoProject.getOutputPath());
                break;
            case WHATSAPP:
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.WHATSAPP,"","",videoProject.getOutputPath());
                break;
            case WEICHAT:
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.WEICHAT,"","",videoProject.getOutputPath());
                break;
            case WEIBO:
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.WEIBO,"","",videoProject.getOutputPath());
                break;
            case YOUKU:
                ShareEventLogger.log(ShareActivity.this, ShareChannelEvent.YOUKU,"","",videoProject.getOutputPath());
                break;
            case MORE:
                try {
                    File file = new File(videoProject.getOutputPath());
                    Uri imageUri = FileProvider.getUriForFile(this, "com.pribelio.prox.fileprovider", file);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(share);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Frees the project's native resources once encoding is over; onDestroy calls it only for
     * REVERSE and SPEED. Each distinct VideoSource is released once, even when several parts share
     * it; matching goes through indexOf, so it uses equals. Each audio group then frees only its
     * first part's source, and stickers are released and cleared.
     */
    private void release() {
        if (videoProject == null) {
            return;
        }
        List<VideoSource> list = new ArrayList<>();
        for (VideoPart part : videoProject.getVideoParts()) {
            if (list.indexOf(part.getVideoSource()) < 0) {
                list.add(part.getVideoSource());
            }
        }
        for (VideoSource videoSource : list) {
            videoSource.release();
        }
        videoProject.getVideoParts().clear();

        if (videoProject.getAudioGroupCount() > 0) {
            for (AudioGroup audioGroup : videoProject.getAudioGroups()) {
                if (audioGroup.getAudioParts() != null && audioGroup.getAudioParts().size() > 0) {
                    audioGroup.getAudioParts().get(0).getAudioSource().release();
                }
            }
            videoProject.getAudioGroups().clear();
        }

        if (videoProject.getStickers() != null) {
            if (videoProject.getStickers() != null && videoProject.getStickers().size() > 0) {
                for (VideoSticker sticker: videoProject.getStickers()) {
                    sticker.release();
                }
            }
            videoProject.getStickers().clear();
        }
    }

    /**
     * Builds a recorder only when none exists, so the VideoRecorder2 that onError assigns is
     * reused instead of a new choice by API level. API 21 and up gets VideoRecorder, 18 to 20 gets
     * VideoEncoder, and older versions get VideoRecorder2. Any exception thrown while building or
     * starting clears recorder and shows "Save failed".
     */
    private void codeing() {
        try {
            if(recorder==null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    recorder = new VideoRecorder(videoProject);
                } else if (Build.VERSION.SDK_INT >= 18) {
                    recorder = new VideoEncoder(videoProject);
                }else{
                    recorder = new VideoRecorder2(videoProject);
                }
            }
            recorder.startRecording(new RecordListener() {
                private long sTime;
                @Override
                public void start() {
                    // Sets the outer start field, which the elapsed-time checks in stop() read.
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                    sTime = System.currentTimeMillis();
                    if (processText!=null&&videoProject!=null){
                        processText.setText("Save to : " + videoProject.getOutputPath());
                    }
                }
                @Override
                public void stop() {
                    // Logs how long encoding took, measured from this listener's own sTime.
                    Log.i("MyData","Recorder Time : " + (System.currentTimeMillis() - sTime));
                    // The toast uses the application context, so it does not depend on this
                    // activity still being shown.
                    Toast.makeText(VlogUApplication.context, R.string.save_done, Toast.LENGTH_LONG).show();
                    if (!SysConfig.isChina){
                        processText.setVisibility(View.GONE);
                    }
                    saveProText.setVisibility(View.GONE);
                    saveProgress.stop();
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getOutputPath() != null) {
                                File file = new File(videoProject.getOutputPath());
                                try {
                                    Uri contentUri =  FileProvider.getUriForFile(ShareActivity.this, "com.pribelio.prox.fileprovider", file);
                                    if (Build.VERSION.SDK_INT < 23){
                                        contentUri = Uri.fromFile(file);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (codeType == CODING_TYPE_VIDEO_TO_MP3){
                                        intent.setDataAndType(contentUri, "audio/*");
                                    }else{
                                        intent.setDataAndType(contentUri, "video/*");
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // For a non-empty output path, the path is shown outside China mode and a
                    // MediaStore row is added with the path, duration and MIME type. The row goes
                    // into the audio table for MP3 output and the video table otherwise; insert
                    // failures are caught and printed.
                    if (!videoProject.getOutputPath().isEmpty()) {
                        if (SysConfig.isChina){
                            saveDoneText.setVisibility(View.GONE);
                        }else{
                            saveDoneText.setText("Save to ："+videoProject.getOutputPath());
                        }
                        try{
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, videoProject.getOutputPath());
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());
                            if (codeType == CODING_TYPE_VIDEO_TO_MP3){
                                values.put(MediaStore.Video.Media.MIME_TYPE,"audio/mp3");
                            }else{
                                values.put(MediaStore.Video.Media.MIME_TYPE,"video/mp4");
                            }
                            ShareActivity.this.getContentResolver().insert(codeType == CODING_TYPE_VIDEO_TO_MP3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if ((System.currentTimeMillis() - start)>1000 * 60) {
                            if ((System.currentTimeMillis() - start)>1000 * 60 * 3) {
                                if ((System.currentTimeMillis() - start)<1000 * 60 * 8) {
                                }else if ((System.currentTimeMillis() - start)==1000 * 60 * 8) {
                                }else{
                                }
                            }else{
                            }
                        }else{
                        }
                    }
                    // Clearing recorder marks encoding as finished, so back now leaves directly
                    // instead of asking for confirmation.
                    recorder = null;
                }

                @Override
                public void codingProgress(int msec) {
                    saveProgress.setProgress(msec);
                    BigDecimal b = new BigDecimal(((msec/1000.0f)*100.0f));
                    float f = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US,"%.2f", f)+"%");
                }
                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    // On failure encoding restarts once with VideoRecorder2, the encoder used on
                    // the oldest devices.
                    if (recorder instanceof VideoRecorder2) {
                        recorder = null;
                        Toast.makeText(VlogUApplication.context, "Save failed", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Assigned before calling codeing(), so its null check keeps this
                    // VideoRecorder2 and it starts on the same project.
                    recorder = new VideoRecorder2(videoProject);
                    codeing();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
            Toast.makeText(VlogUApplication.context, "Save failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created in onCreate before any resume, so onResume can acquire it without a null check.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Plays the dialog's end animation, then removes the view after the dialog's own delay.
     * Clearing tagDialog at that point lets addTag() create a fresh dialog next time.
     */
    private void removeTag() {
        if (tagDialog != null) {
            tagDialog.endAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume with no timeout; onPause releases it, which keeps the two calls
        // balanced.
        wakeLock.acquire();
        if (isCreate) {
            // On first resume only, the ad area is sized from the screen height. A navigation bar
            // takes 50 dp off the height and sets a 50 dp bottom margin, and 10 dp more margin is
            // always added. For example, at 1920 px, density 3 and a navigation bar, 1770 px
            // remain, the height is 1770 * 420 / 800 = 929 px, and the margin is 150 + 30 = 180
            // px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int screentHeight = ScreenInfoUtil.getScreenHeight(this);
            if (ScreenInfoUtil.hasNavigationBar(this)) {
                screentHeight += -ScreenInfoUtil.dp2px(this, 50);
                layoutParams.bottomMargin = ScreenInfoUtil.dp2px(this, 50);
            }
            layoutParams.bottomMargin += ScreenInfoUtil.dp2px(this,10);
            layoutParams.height = (int) (screentHeight * 420 / 800f);
            adLayout.setLayoutParams(layoutParams);
            // After 1200 ms the latest draft is replaced with this project, and only then does
            // encoding begin. Posting through handler, which was created on the main thread, runs
            // codeing() there whatever thread the callback arrives on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProjectDraftHolder.ReplaceLatestMemento(videoProject, new Runnable() {
                        @Override
                        public void run() {
                            handler.post(() -> codeing());
                        }
                    });
                }
            }, 1200L);
        }
        isCreate = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(null!=recorder){
                dialogCancel();
            }else{
                if (codeType != CODING_TYPE_EDIT_VIDEO) {
                    ShareActivity.this.finish();
                } else {
                    if (tagDialog != null) {
                        removeTag();
                        return false;
                    }
                    ShareActivity.this.finish();
                    Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    intent.putExtra("is_share_back", true);
                    startActivity(intent);
                }
            }
        }
        return false;
    }

    /**
     * Asks whether to leave while encoding. onClickRight only dismisses the dialog and encoding
     * continues. onClickLeft stops and drops the recorder, shows the process dialog for 3 s, then
     * finishes and, in edit mode, reopens the editor.
     */
    protected void dialogCancel() {
        final CustomDialog dialog = new CustomDialog(ShareActivity.this);
        dialog.setNoContent(getResources().getString(R.string.share_exit_is_save));
        dialog.setDelete(getResources().getString(R.string.cancel));
        dialog.setCancel(getResources().getString(R.string.yes));
        dialog.getTitle().setVisibility(View.GONE);
        dialog.getContent().setVisibility(View.GONE);
        dialog.getNoContent().setVisibility(View.VISIBLE);
        dialog.show();
        dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {

            @Override
            public void onClickRight(View v) {
                dialog.dismiss();
            }

            @Override
            public void onClickLeft(View v) {
                if (recorder!=null){
                    recorder.stopRecording();
                }
                // Cleared even when it was already null, so later back presses skip this dialog.
                recorder = null;
                dialog.dismiss();
                showProcessDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                        ShareActivity.this.finish();
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                            intent.putExtra("project_type_key", projectType);
                            intent.putExtra("is_share_back", true);
                            startActivity(intent);
                        }
                    }
                }, 3000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also handed to the FileBrowserHelper singleton, which handles requests it
        // started.
        FileBrowserHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases only a lock that is held, since releasing an unheld wake lock throws. Any
        // Throwable is caught and printed.
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the recorder reference does not stop encoding; stopping happens only through
        // dialogCancel().
        recorder = null;
        if (codeType == CODING_TYPE_REVERSE||codeType == CODING_TYPE_SPEED){
            release();
        }
        if (loadTTNativeBannerAD != null) {
            loadTTNativeBannerAD.onDestroy();
        }
    }


    /**
     * Synchronized on the activity, so two loaded ads cannot rebuild ad_View at the same time. Any
     * earlier view registration of the ad is undone before it is inflated again. A null ad does
     * nothing.
     */
    final synchronized void loadAd(NativeAd ad) {
        if (ad != null) {
            ((NativeAdBase) ad).unregisterView();
            ad_View.setVisibility(View.VISIBLE);
            ad_View.removeAllViews();
            View adView;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // With a null root, the attach flag has no effect and the inflated view is returned
            // unattached, so it is added to ad_View by hand on the next line.
            adView = inflater.inflate(R.layout.layout_facebook_native, null, true);
            ad_View.addView(adView);
            // Add the AdChoices icon
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // Inserted at index 0, so the AdChoices icon comes before anything else already in its
            // container.
            AdChoicesView adChoicesView = new AdChoicesView(this, ((NativeAdBase) ad), true);
            adChoicesContainer.addView(adChoicesView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            // The media height uses the same formula as the AdMob layout: the ad area's height
            // minus 163 dp.
            int height = adLayout.getHeight() - ScreenInfoUtil.dp2px(this, 163) ;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            nativeAdMedia.setLayoutParams(lp);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setTypeface(VlogUApplication.TextFont);
            nativeAdSocialContext.setTypeface(VlogUApplication.TextFont);
            sponsoredLabel.setTypeface(VlogUApplication.TextFont);
            nativeAdCallToAction.setTypeface(VlogUApplication.TextFont);

            nativeAdTitle.setText(((NativeAdBase) ad).getAdvertiserName());
            nativeAdSocialContext.setText(((NativeAdBase) ad).getAdSocialContext());
            // INVISIBLE, not GONE, so the layout keeps the button's space when the ad has no call
            // to action.
            nativeAdCallToAction.setVisibility(((NativeAdBase) ad).hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(((NativeAdBase) ad).getAdCallToAction());
            sponsoredLabel.setText(((NativeAdBase) ad).getSponsoredTranslation());

            // Register the clickable views.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);
            // The media and icon views are also passed by name, so the SDK renders the creative
            // into them.
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }


    /**
     * Static nested class holding an explicit reference to the activity. A load error hands over
     * to the AdMob loader, and a loaded ad is drawn through loadAd().
     */
    static class FacebookNativeAdListener implements NativeAdListener {
        final ShareActivity activity;

        FacebookNativeAdListener(ShareActivity activity) {
            this.activity = activity;
        }

        public void onMediaDownloaded(Ad ad) {
        }

        public void onError(Ad ad, AdError error) {
            // Logs the SDK's error message, then starts the AdMob request in its place.
            Log.e("TAG", "AD广告 Facebook分享页广告加载失败 开始加载adMob分享页广告 error="+error.getErrorMessage());
            this.activity.loadAdmobNativeAd();
        }

        public void onAdLoaded(Ad ad) {
            // Hides the preview image before the loaded ad is shown.
            this.activity.adPreview.setVisibility(View.GONE);
            this.activity.loadAd((NativeAd) ad);
        }

        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }
    }
}

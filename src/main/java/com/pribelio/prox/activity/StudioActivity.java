/*
 * Shows the saved videos from StudioInfoProvider in a two-column grid, with an optional native ad
 * placed as the second cell. onCreate builds the grid and reads the list on a background thread.
 * The result is posted back through handler to runnable, which fills objectList, creates
 * StudioAdapter, wires the play, share and delete callbacks and then asks for an ad. objectList is
 * shared by the adapter, the ad callback and the delete logic. It holds VideoItemInfo entries,
 * plus an Integer 1 at index 1 marking the ad cell. onDestroy sets destroyed so a late post does
 * nothing, and releases playback only if the adapter was built.
 */
package com.pribelio.prox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pribelio.prox.R;
import com.pribelio.prox.utils.StudioInfoProvider;
import com.pribelio.prox.widgets.adapters.StudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.media.MediaPlayManager;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.DeviceStateUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class StudioActivity extends FragmentActivityTemplate{

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StudioInfoProvider studioInfoProvider;
    /**
     * Written by the loader thread in onCreate and read on the main thread once runnable runs; it
     * stays null until then, which callShowAd checks.
     */
    private List<VideoItemInfo> infoList;
    private Handler handler =new Handler();
    /**
     * Set in onDestroy; runnable checks it so a list that finishes loading after the screen closes
     * never touches views.
     */
    private boolean destroyed;
    private StudioAdapter studioAdapter;
    private TextView noFileText;
    /**
     * Items handed to the adapter: videos in provider order, plus the Integer 1 inserted at index
     * 1 when an ad loads. The delete handler depends on that fixed position.
     */
    private List<Object> objectList=new ArrayList<>();
    private NativeAd nativeAd;
    /**
     * Side of the square ad image frame, computed in onCreate from the screen width.
     */
    private int iconSize;

    /**
     * Requests an ad only when there is at least one video, the network is up and
     * SysConfig.isChina is set, so an empty studio never shows an ad.
     */
    private void callShowAd(){
        if (infoList != null && infoList.size()>0) {
            //加载广告 判断是否有网形式加载
            if (DeviceStateUtil.isNetworkAvailable(this)) {
                if (SysConfig.isChina){
                    loadAdmobNormalAd();
                }
            }
        }
    }

    /**
     * The local flag holds shouldHideAd's result, so loading goes ahead only when that call
     * returns false.
     */
    private void loadAdmobNormalAd(){
        if (!DeviceStateUtil.isNetworkAvailable(this))
        {
            return;
        }
        boolean showAd=DeviceStateUtil.shouldHideAd(this);
        if (!showAd){
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated before loading and captured by both listeners: the content-ad callback
                // fills it and onAdLoaded hands it to the adapter.
                final NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.studio_ad_content, null, true);
                AdLoader adLoader = new AdLoader.Builder(this,SysConfig.ADMOIB_STUDIO)
                        .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd contentAd) {
                                populateContentAdView(contentAd, adView);
                            }
                        })
                        .withAdListener(new AdListener(){
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // add(1, ...) on an empty list would throw, hence the size check.
                                // With exactly one video the marker is appended after it;
                                // otherwise it becomes the second grid cell and later items shift
                                // right.
                                if (objectList.size()>0){
                                    studioAdapter.setAdView(adView);
                                    objectList.add(1,1);
                                    studioAdapter.notifyDataSetChanged();

                                }
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Sizes the ad image frame to the same iconSize square used for the layout, registers each
     * asset view with the ad view, fills them, and calls setNativeAd after the assets are bound.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        RelativeLayout adLayout = adView.findViewById(R.id.ad_image_layout);
        adLayout.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        adLayout.setBackgroundResource(R.mipmap.img_studio_adbg);

        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));


        com.google.android.gms.ads.formats.NativeAd.Image logo=nativeContentAd.getLogo();
        // The logo may be null and the image list may be empty; only the first image is shown.
        if (logo!=null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
        }
        ((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size()>0){
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Splits spacing so the outer edges and the inner gap come out equal. With spanCount 2 and
     * spacing 20, column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20, so
     * the middle gap is 10 + 10 = 20. Only the first row gets a top inset; every item gets a
     * bottom inset.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
    }

    /**
     * Posted to the main thread by the loader thread once infoList is set, so all view and list
     * work below happens on the UI thread.
     */
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            // With no videos it only shows the empty text and returns, so studioAdapter stays null
            // and no ad is requested.
            if (infoList.size() < 1) {
                noFileText.setVisibility(View.VISIBLE);
                return;
            } else {
                noFileText.setVisibility(View.GONE);
            }
            for (int i=0;i<infoList.size();i++){
                objectList.add(infoList.get(i));
            }
            studioAdapter=new StudioAdapter(StudioActivity.this,objectList);
            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onPlayBtnClick(VideoItemInfo videoItemInfo) {
                    // A FileProvider URI is built first, then replaced by a plain file URI below
                    // API 23. Exceptions from getUriForFile or from startActivity are caught and
                    // printed.
                    if (videoItemInfo.isVideo()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (videoItemInfo!=null){
                            File file=new File(videoItemInfo.getPath());
                            try {
                                Uri uri= FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER,file);
                                if (Build.VERSION.SDK_INT < 23) {
                                    uri = Uri.fromFile(file);
                                }

                                // Lets the app that receives the intent read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "video/*");
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo videoItemInfo) {
                    try{
                        File file=new File(videoItemInfo.getPath());
                        // Sharing always uses the content URI, on any API level.
                        Uri ShareUri = FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER,file);
                        Intent shareIntent =
                                new Intent(Intent.ACTION_SEND); // 过滤掉不能分享本地视频的应用
                        shareIntent.setType("video/*"); // 需要分享视频的格式
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, ShareUri);
                        startActivity(shareIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDelBtnClick(VideoItemInfo videoItemInfo,int position) {
                    // Positions past the end are ignored. The record is deleted through
                    // studioInfoProvider before the list is edited.
                    if (objectList.size() > position) {
                        if (videoItemInfo != null) {
                            studioInfoProvider.deleteVideoItemInfo(videoItemInfo);
                            // The first video needs special handling because the ad marker sits at
                            // index 1; removing only position 0 would move the ad to the top.
                            if (position == 0) {
                                if (objectList.size() > 1) {
                                    if (objectList.get(1) instanceof VideoItemInfo){
                                        objectList.remove(position);
                                    }else {
                                        // Trace with [A, ad, B, C]: remove(1) gives [A, B, C],
                                        // remove(0) gives [B, C], add(1, 1) gives [B, ad, C], so
                                        // the ad stays second. With only [A, ad] both are removed
                                        // and the empty text is shown.
                                        if (objectList.size()>2){
                                            objectList.remove(1);
                                            objectList.remove(position);
                                            objectList.add(1,1);
                                        }else {
                                            objectList.remove(1);
                                            objectList.remove(position);
                                            noFileText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // The only remaining item is removed and the grid is empty.
                                    objectList.remove(position);
                                    noFileText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any other position is removed in place, and the items after it
                                // shift left by one.
                                objectList.remove(position);
                            }

                            studioAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            recyclerView.setAdapter(studioAdapter);
            // Runs after the adapter exists because onAdLoaded calls studioAdapter.
            callShowAd();

        }
    };

    /**
     * Mirrors the back arrow. scale(-1, 1) maps x to -x, and translating by the width maps it to
     * width - x. For a width of 40, the column at 0 lands at 40 and the one at 40 lands at 0, so
     * the image stays inside the new bitmap.
     */
    private void setScaleBack() {
        ImageView scaleBack = findViewById(R.id.mystudio_back);
        Bitmap srcBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.img_back);
        Bitmap desBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight() , srcBitmap.getConfig());
        Canvas canvas = new Canvas(desBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //水平翻转
        Matrix matrix =new Matrix();
        matrix.setScale(-1,1);
        matrix.postTranslate(srcBitmap.getWidth(),0);
        canvas.drawBitmap(srcBitmap, matrix, paint);
        scaleBack.setImageBitmap(desBitmap);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudio);

        if(SysConfig.isArabic){
            // The mirrored back arrow is used only when SysConfig.isArabic is set.
            setScaleBack();
        }

        // Worked example: if dip2px(this, 30) returns 90 on a 1080-wide screen, iconSize = (1080 -
        // 90) / 2 = 495.
        iconSize =(ScreenInfoUtil.getScreenWidth(this)- ScreenInfoUtil.dip2px(this,30))/2;

        noFileText=findViewById(R.id.studio_no_file_text);

        findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView=findViewById(R.id.recycler_view);
        layoutManager=new GridLayoutManager(this,2);

        recyclerView.setLayoutManager(layoutManager);
        // The span count of 2 matches the GridLayoutManager above, so the column math in the
        // decoration lines up with the real columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenInfoUtil.dip2px(this, 10)));
        studioInfoProvider=new StudioInfoProvider(this);

        // The provider is read off the main thread. Its result comes back through handler.post, so
        // views are only touched on the UI thread.
        new Thread(){
            @Override
            public void run() {
                infoList=studioInfoProvider.getList();
                handler.post(runnable);
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Drops a post that is still pending; the destroyed flag covers one already running.
        // Releasing the player and stopping the music service happen only if runnable got far
        // enough to build the adapter.
        handler.removeCallbacks(runnable);
        if(studioAdapter != null){
            MediaPlayManager.getInstance().release();
            studioAdapter.stopMusicPlayService();
        }
    }
}

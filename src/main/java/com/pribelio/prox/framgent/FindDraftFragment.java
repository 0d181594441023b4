/*
 * Lists saved project drafts in a two-column grid and lets the user open one for editing, delete
 * one, or multi-select and delete several, and it places a native ad view into the adapter.
 * getData scans drafts on a background thread and posts the result to handler, which refills the
 * adapter on the handler's thread and updates the empty-state view. Selection mode is held jointly
 * by SysConfig.isDraftIsSelest, the adapter's checkboxes and the host activity's select button;
 * checkboxState and cancelCheckboxState keep these and the bottom control bar in step. For ads,
 * the Facebook request falls back to an AdMob request on error, and each path hands its finished
 * view to draftAdapter.setAdView. onCreateView must compute iconSize before initView, because the
 * ad layouts are sized from it.
 */
package com.pribelio.prox.framgent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;
import com.pribelio.prox.activity.VideoActivity;
import com.pribelio.prox.activity.VideoManageAty;
import com.pribelio.prox.dialog.CustomDialog;
import com.pribelio.prox.widgets.adapters.DraftAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.DeviceStateUtil;

/**
 * 草稿箱
 */
public class FindDraftFragment extends BaseFragment {

    /**
     * Stays null when the layout has no draft_recycview, in which case initView returns before
     * creating the adapter or wiring any listener.
     */
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Created in initView; the handler, the dialogs and the ad callbacks all act on this instance.
     */
    DraftAdapter draftAdapter ;
    private TextView tvNoData;
    private View view;
    private LinearLayout noData;
    /**
     * Bar holding the delete, cancel and select actions; visible only while selection mode is on.
     */
    private View controlLayout;
    private View delLayout;
    private View cancelLayout;
    private View selectlLayout;
    /**
     * Kept in a field so onDestroy can destroy the most recently requested Facebook ad.
     */
    private NativeAd nativeAd;
    /**
     * Makes callShowAd run at most once, on the first resume at which the fragment is
     * user-visible.
     */
    private boolean isShowAd = true;
    /**
     * Limits the draft scan started from onResume to the first resume.
     */
    private boolean isOneRun = true;
    /**
     * Pixel width of one grid column, set in onCreateView; both ad layouts take their image size
     * from it.
     */
    private int iconSize;

    /**
     * When the network is available, logs and then returns early if there are no drafts; it starts
     * no request itself.
     */
    private void callShowAd(){
        if (DeviceStateUtil.isNetworkAvailable(getActivity())) {
            Log.e("TAG", "AD广告 开始加载草稿广告");
            if (ProjectDraftManager.getInstance().getCount()<=0) {
                return;
            }
        }
    }

    /**
     * Leaves selection mode: hides the host's select button and the control bar and clears the
     * adapter's checkboxes. The cast requires the host to be VideoManageAty.
     */
    final void cancelCheckboxState() {
            ((VideoManageAty) getActivity()).setSelectVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            draftAdapter.cancelCheckbox();
    }
    /**
     * Shows the selection UI; the host button reads "cancel" when every draft is checked and
     * "select all" otherwise.
     */
    private void checkboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        if (draftAdapter.isSelectAll()){
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.cancel));
        }else {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    /**
     * Looks up the views, builds the two-column grid, and wires the delete, cancel, select and
     * adapter callbacks.
     */
    private void initView(){
        recyclerView = view.findViewById(R.id.draft_recycview);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        if (recyclerView == null){
            return;
        }
        tvNoData.setText(R.string.no_data_draft);

        // The span count of 2 must agree with RecyclerItemDecoration's modulo 2 and with the
        // division by 2 in iconSize.
        layoutManager = new GridLayoutManager(getContext() , 2);
        draftAdapter = new DraftAdapter(getContext(),layoutManager) ;
        // Gap of 15dp: full outer margins and half margins on the inner side of each column, so
        // the middle gap roughly equals the edges.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(ScreenInfoUtil.dip2px(getContext(), 15)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(draftAdapter);

        // Bulk delete after confirmation. The selected drafts are deleted before
        // cancelCheckboxState clears the checkboxes, and then the empty view is refreshed.
        delLayout.setOnClickListener(v -> {
            final CustomDialog dialog = new CustomDialog(getContext());
            dialog.setTitle(getResources().getString(R.string.delete_the_draft));
            dialog.setContent(getResources().getString(R.string.draft_delete_hint));
            dialog.setDelete(getResources().getString(R.string.delete));
            dialog.show();
            dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                @Override
                public void onClickLeft(View view) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(View view) {
                    dialog.dismiss();
                    draftAdapter.delSelectProjectDrafts();
                    cancelCheckboxState();
                    refreshNoData();
                }
            });
        });

        draftAdapter.setDraftAdapterListener(new DraftAdapter.DraftAdapterListener() {
            @Override
            public void onClickDraftDel(ProjectDraft draft , int position) {
                final CustomDialog customDialog  = new CustomDialog(getContext());
                customDialog.setTitle(getResources().getString(R.string.delete_the_draft));
                customDialog.setContent(getResources().getString(R.string.draft_delete_hint));
                customDialog.setDelete(getResources().getString(R.string.delete));
                customDialog.show();
                customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        customDialog.dismiss();
                        draftAdapter.delProjectDraft(draft ,position);
                        // Shows the empty layout if this was the last draft; in that case
                        // refreshNoData also leaves selection mode.
                        refreshNoData();
                    }
                });
            }

            @Override
            public void onClickDraftEdit(ProjectDraft draft) {
                // The draft is not put in the intent: it is handed over through the static
                // ProjectDraftHolder, and the type key tells VideoActivity to open it as a draft.
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("project_type_key", VideoActivity.PROJECT_TYPE_DRAFT);
                // Set before startActivity so that it is in place when VideoActivity starts; the
                // host activity is finished afterwards.
                ProjectDraftHolder.SetProjectDraft(draft);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onClickItem(ProjectDraft draft) {
                // A tap changes selection only while selection mode is on; checkCheckbox's result
                // decides whether the mode stays on or ends.
                if (SysConfig.isDraftIsSelest){
                    if (draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else {
                        cancelCheckboxState();
                    }
                }
            }

            @Override
            public void onLongClickItem(ProjectDraft draft) {
                // Unlike a tap, a long press skips the SysConfig check, so it is the way into
                // selection mode.
                if (draftAdapter.checkCheckbox()){
                    checkboxState();
                }else {
                    cancelCheckboxState();
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               cancelCheckboxState();
            }
        });
        selectlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The adapter's select-all action; the host button's label is refreshed elsewhere,
               // through getSelectState and checkboxState.
               draftAdapter.selecAll();
            }
        });
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment. onDestroy sets
     * this field to null, which is why getData reads it into a local first.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries the drafts found; the list is refilled here, on the main thread.
            draftAdapter.getDraftManagers().clear();
            // Unchecked cast: getData is the only sender shown, and it always posts a List of
            // ProjectDraftDraft; clear followed by addAll replaces the whole list.
            draftAdapter.getDraftManagers().addAll((List<DraftAdapter.ProjectDraftDraft>) msg.obj);
            draftAdapter.notifyDataSetChanged();
            refreshNoData();
        }
    };

    /**
     * Builds the Facebook ad view. unregisterView detaches the ad from any earlier view before it
     * is registered again, and nothing is built once the fragment is detached.
     */
    private synchronized void loadAd(NativeAd nativeAd) {
        if (nativeAd == null) return;
        nativeAd.unregisterView();
        if (getActivity() == null) return;
        // With a null root, the attachToRoot flag is ignored and the inflated layout root is
        // returned.
        View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.studio_facebook_native, null, true);
        RelativeLayout rl = rootView.findViewById(R.id.ad_image_layout);
        // The ad image area keeps the column width but is shorter by ScreenInfoUtil.dip2px(getActivity(), 4).
        int height = iconSize-ScreenInfoUtil.dip2px(getActivity(), 4);
        rl.setLayoutParams(new FrameLayout.LayoutParams(iconSize, height));
        rl.setBackgroundResource(R.mipmap.img_studio_adbg);
        LinearLayout ad_choices_container = rootView.findViewById(R.id.ad_choices_container);
        // Puts the AdChoices view first in its container.
        ad_choices_container.addView(new AdChoicesView(getActivity(), (NativeAdBase) nativeAd, true), 0);
        AdIconView nativeAdIcon = rootView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = rootView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = rootView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = rootView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = rootView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        // INVISIBLE rather than GONE, so the button still takes its space when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdSocialContext.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the four listed views react to clicks; the media and icon views are also passed as
        // the ad's asset targets.
        nativeAd.registerViewForInteraction(rootView, nativeAdMedia, nativeAdIcon, clickableViews);
        draftAdapter.setAdView(rootView);
    }

    /**
     * AdMob path. It gives up when the fragment is detached, when there are no drafts, when there
     * is no network, or when shouldHideAd says so. The view is inflated before the request; the
     * content-ad callback fills it in, and onAdLoaded hands it to the adapter. Exceptions raised
     * while building or sending the request are caught and printed.
     */
    private void loadAdmobNormalAd(){
        if (getActivity() == null) return;
        if (ProjectDraftManager.getInstance().getCount()<=0) return;
        if (DeviceStateUtil.isNetworkAvailable(getActivity())) {
            if (DeviceStateUtil.shouldHideAd(getActivity())) {
                return;
            }
            try {
                final NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.studio_ad_content, null, true);
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), "YOUR_ADMOB_AD_UNIT_ID");
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (adView != null){
                            populateContentAdView(contentAd, adView);
                        }
                    }
                }).withAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("TAG", "AD广告 加载admob草稿广告 开始加载Admob草稿广告 失败 errorCode=" + i);
                        super.onAdFailedToLoad(i);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // Hands over the view only once initView has created both the list and the
                        // adapter.
                        if (recyclerView != null && draftAdapter!= null) {
                            draftAdapter.setAdView(adView);
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call replaces the nativeAd field. An error falls through to the AdMob request; a
     * success builds the view through loadAd, but only if drafts exist and the list is set up.
     */
    private void loadFacebookNativeAd(){
        if (getActivity() == null) return;
        nativeAd = new NativeAd(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "AD广告 加载Facebook草稿广告 开始加载Admob草稿广告 error=" + adError.getErrorMessage());
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (recyclerView != null && draftAdapter!= null) {
                    if (ProjectDraftManager.getInstance().getCount()<=0) return;
                    loadAd((NativeAd) ad);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Assigns the asset views first and calls setNativeAd last, after the text and logo are
     * filled; the logo is set only when the ad supplies one.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                          NativeContentAdView adView) {
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));


        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        if ( logoImage != null) {
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        ((TextView) adView.getHeadlineView())
                .setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView())
                .setText(nativeContentAd.getCallToAction());
        adView.setNativeAd(nativeContentAd);


    }

    /**
     * Sizes the image area as an iconSize square. A missing call to action leaves the button
     * INVISIBLE, while a missing icon makes the icon view GONE.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd,
                                             UnifiedNativeAdView adView) {

        LinearLayout rl = adView.findViewById(R.id.ad_image_layout);

        rl.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        rl.setBackgroundResource(R.mipmap.img_studio_adbg);

        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.contentad_image));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);

    }

    /**
     * Counts drafts through ProjectDraftManager rather than the adapter. A count of zero shows the
     * empty layout and also leaves selection mode.
     */
    final void refreshNoData(){
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectAllCheck() {
        // The host's select-all action goes straight to the adapter.
        draftAdapter.selecAll();
    }

    public void getData(){
        // Draft search runs off the main thread. The drafts found are handed to handleMessage,
        // which refills the adapter's list and notifies it on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查找草稿
                ProjectDraftManager.getInstance().searchNativeDrafts();
                //通知Adapter变更
                List<DraftAdapter.ProjectDraftDraft> drafts = new ArrayList<>();
                // Wraps each draft found by the scan, in manager order, with a second argument of
                // 0.
                for (int i = 0; i < ProjectDraftManager.getInstance().getCount(); i++) {
                    drafts.add(new DraftAdapter.ProjectDraftDraft(ProjectDraftManager.getInstance().getDraft(i), 0));
                }
                // onDestroy may set the field to null at any time, so it is read once. A null
                // value means the fragment is gone, and the result is dropped.
                Handler currentHandler = handler;
                if (currentHandler != null){
                    currentHandler.sendMessage(currentHandler.obtainMessage(0, drafts));
                }
            }
        }).start();
    }

    @Override
    public String getSelectState() {
        if (SysConfig.isDraftIsSelest){
            if (draftAdapter.isSelectAll()){
                return getResources().getString(R.string.cancel);
            }else {
                return getResources().getString(R.string.select_all);
            }
        }else {
            return "";
        }
    }

    public FindDraftFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_find_draft, container, false);
        // Resets the shared static flags each time the view is created, so the fragment always
        // starts outside selection mode.
        SysConfig.DRAFT_IS_REF = false;
        SysConfig.isDraftIsSelest = false;
        // Half of what is left after subtracting ScreenInfoUtil.dip2px(getContext(), 30) from ScreenInfoUtil.screenWidth(getContext()),
        // one value per grid column. If those return 1080 and 90, iconSize is 495.
        iconSize = (ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(), 30)) / 2;
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        // notifyDataSetChanged here runs before the background scan finishes; the list is actually
        // filled later, by handleMessage.
        super.onResume();
        if (isOneRun) {
            isOneRun = false;
            if (draftAdapter != null) {
                getData();
                draftAdapter.notifyDataSetChanged();
            }
        }
        if (isShowAd && isUserVisible()) {
            isShowAd = false;
            callShowAd();
        }

    }

    /**
     * Spacing for the two-column grid: every item gets a bottom gap, and its side gaps depend on
     * its column.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        //定义RecyclerView的条目之间的间隔
        private float itemSpace;

        public RecyclerItemDecoration(int space) {
            this.itemSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //RecyclerView的底部添加间隔
            outRect.bottom = (int) itemSpace;
            // Layout position modulo 2 gives the column, assuming two spans and items one span
            // wide.
            int column = parent.getChildLayoutPosition(view) % 2;
            if (column == 0) {//左列
                // With itemSpace 45, a left item gets 45 on the left and 22 on the right, and a
                // right item gets 22 and 45, so the middle gap is 44.
                outRect.left = (int) itemSpace;
                outRect.right = (int) (itemSpace / 2);
            } else if (column == 1) {//右列
                outRect.left = (int) (itemSpace / 2);
                outRect.right = (int) itemSpace;
            }

        }
    }

}

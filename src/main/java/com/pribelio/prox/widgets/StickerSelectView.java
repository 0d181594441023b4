/*
 * Hosts the sticker picker: it inflates a pager with a tab strip, fills it from a
 * StickerPagerAdapter bound to the hosting activity's support fragment manager, and forwards taps
 * on the close controls and sticker icons to listeners that the owner supplies. The adapter is
 * built once during construction. The listener, add and remove methods all act on that adapter
 * until dispose clears it.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mobi.giphy.resources.GiphyAssetsManager;
import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.giphy.GiphySelectGridFragment;
import com.pribelio.prox.widgets.adapters.StickerPagerAdapter;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class StickerSelectView extends FrameLayout {

    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";

    Context mContext;
    ViewPager mPager;
    StickerPagerAdapter mStickerAdapter;
    private LinearLayout btnBack;
    private View btnHide;

    private PagerSlidingTabStrip tab;
    public static boolean isClick = true;
    private ImageView stickerPathBtn;
    private static final int SELECT_STICKER_CODE = 19;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;


    /**
     * Casts the context, so this view can only be created inside a FragmentActivityTemplate, whose
     * support fragment manager the adapter needs.
     */
    private FragmentActivityTemplate getMyContext(){
        return (FragmentActivityTemplate) getContext();
    }


    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    /**
     * Inflates the layout, attaches it to this view and caches its children. It then runs the
     * Giphy asset setup before the adapter is created.
     */
    private void iniView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);
        mPager = findViewById(R.id.pager);
        tab =  findViewById(R.id.indicator);
        btnBack = findViewById(R.id.sticker_back);
        btnHide = findViewById(R.id.btn_sticker_hide);

        this.mContext = context;

        GiphyAssetsManager.getInstance(mContext).initListFromNative();   //初始化giphy贴纸
        setStickerAdapter();
    }

    /**
     * Clears any earlier adapter before replacing it. During construction the stored listener is
     * still null, so sticker taps reach a caller only after setStickerOnClickListener pushes one
     * in. The tab strip is bound after the adapter is set, so it sees the new pages.
     */
    private void setStickerAdapter() {
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }

        mStickerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(), VlogUApplication.context);
        mStickerAdapter.setOnStickerItemClickListener(this.listener);
        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);
        // Both branches open the pager on page index 2.
        if (SysConfig.isChina){
            mPager.setCurrentItem(2);
        }else {
            mPager.setCurrentItem(2);
        }
    }


    /**
     * Releases the tab strip, detaches the sticker listener and clears the adapter. Afterwards
     * mStickerAdapter is null, so addDataDiySticker and addDataGiphySticker must not be called.
     */
    public void dispose() {

        tab.release();
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }
    public void addDataDiySticker(){
        mStickerAdapter.addDataDiySticker();
    }
    public void addDataGiphySticker(){
        mStickerAdapter.notifyDataSetChanged();
    }
    /**
     * Removes the item at index from whichever grid is showing, DIY or Giphy, then notifies the
     * adapter so the pager refreshes. On any other page, or after dispose, nothing happens.
     */
    public void removeDataDiySticker(int index){
        if (mStickerAdapter != null){
            if (mStickerAdapter.getCurrentFragment() instanceof DiyStickerSelectGridFragment){
                mStickerAdapter.removeDataDiySticker(index);
                mStickerAdapter.notifyDataSetChanged();
            }
            else if (mStickerAdapter.getCurrentFragment() instanceof GiphySelectGridFragment){
                mStickerAdapter.removeDataDiphySticker(index);
                mStickerAdapter.notifyDataSetChanged();
            }
        }
    }




    /**
     * The hide button and the back button share one listener, so it receives clicks from either
     * view.
     */
    public void setHideClickListener(View.OnClickListener listener) {
        btnHide.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
    }

    /**
     * The listener is stored as well as passed on, so an adapter built later by setStickerAdapter
     * also receives it.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (mStickerAdapter != null) mStickerAdapter.setOnStickerItemClickListener(listener);
    }

}

/*
 * Tabbed panel with four pages (text, border, shadow and label) shown in a ViewPager under a
 * GalleryTabStrip. The inner adapter builds each page fragment once, on first request, and caches
 * it in galleryFragmentSet. Each page gets the edit listener, the sticker, its own position and
 * selectListener, which a page uses to show or hide the dot on its tab. A page receives the
 * listener and sticker only when it is built, so setBaseTextEditListener and setTextSticker must
 * run before the pager first asks for pages.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;
import com.pribelio.prox.widgets.GalleryTabStrip;
import com.pribelio.prox.widgets.text.fragment.BorderFragment;
import com.pribelio.prox.widgets.text.fragment.LabelFragment;
import com.pribelio.prox.widgets.text.fragment.ShadowFragment;
import com.pribelio.prox.widgets.text.fragment.TextFragment;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class ColorItemHeadView extends BaseLayout {
    private List<String> folderList;
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private GalleryTabStrip tab;
    private Fragment[] galleryFragmentSet;
    /**
     * Forwards a page's position and show flag to the tab strip, so each page can toggle the dot
     * on its own tab.
     */
    private OnItemValumeChangeSelectListener selectListener;
    private AnimTextStyleView.AnimTextStyleListener listener;
    private AnimTextSticker textSticker;

    public ColorItemHeadView(Context context) {
        super(context);
        iniView();
    }

    public ColorItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_color_item_head, this, true);
        pager = findViewById(R.id.view_pager);
        tab = findViewById(R.id.indicator);
        tab.setTypeface(VlogUApplication.ThemeFont, Typeface.NORMAL);

        selectListener =  (position, isShow) -> {
            if (tab!=null){
                tab.setIsShowPots(position,isShow);
            }
        };

        folderList = new ArrayList<>();
        galleryFragmentSet = new Fragment[4];
        // Each title is inserted at index 0, so the final order is reversed: text, border, shadow,
        // label. That matches getItem positions 0 to 3.
        folderList.add(0, getContext().getString(R.string.label));
        folderList.add(0, getContext().getString(R.string.shadow));
        folderList.add(0, getContext().getString(R.string.border));
        folderList.add(0, getContext().getString(R.string.text));
        // The cast throws ClassCastException if this view is inflated with any other kind of
        // context.
        FragmentActivityTemplate activity = (FragmentActivityTemplate) getContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction trans = fm.beginTransaction();
        List<Fragment> fragmentList = fm.getFragments();
        // Clear fragments left over in the activity's fragment manager
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                trans.remove(fragment);
            }
            // commit() is asynchronous, so these removals run later on the main thread, not before
            // the adapter below is set.
            trans.commit();
        }

        adapter = new TabPageIndicatorAdapter(fm);
        // With only four pages, a limit of 4 keeps every page alive once it has been created.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        tab.setViewPager(pager);
        tab.setSelectShowDot(true);
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        private FragmentTransaction mCurTransaction;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page on the first request for its position and returns the cached fragment
            // after that.
            if (galleryFragmentSet[position] == null) {

                Fragment fragment ;
                if (position == 0){
                    fragment = TextFragment.newInstance(listener, textSticker,position,selectListener);
                }else if (position == 1){
                    fragment = BorderFragment.newInstance(listener, textSticker,position,selectListener);
                }else if (position == 2){
                    fragment = ShadowFragment.newInstance(listener, textSticker,position,selectListener);
                }else {
                    fragment = LabelFragment.newInstance(listener, textSticker,position,selectListener);
                }
                galleryFragmentSet[position] = fragment;
                return fragment;
            } else {
                return galleryFragmentSet[position];
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String v = folderList.get(position);
            // The title is the text after the last slash, or the whole string when there is no
            // slash, because lastIndexOf returns -1 and substring then starts at 0.
            return v.substring(v.lastIndexOf("/") + 1, v.length());
        }
    }

    @Override
    public void release() {
        // Calls onDestroy directly on each cached page, then drops every reference. After this,
        // folderList and galleryFragmentSet are null, so the adapter must not be asked for pages
        // again.
        if (galleryFragmentSet != null) {
            for (int i = 0; i < galleryFragmentSet.length; i++) {
                if (galleryFragmentSet[i] != null) {
                    galleryFragmentSet[i].onDestroy();
                    galleryFragmentSet[i] = null;
                }
            }
            galleryFragmentSet = null;
        }

        if (folderList != null) {
            folderList = null;
        }

        if (pager != null) {
            // Detaching the adapter stops the pager from requesting pages once the cached
            // fragments are gone.
            pager.setAdapter(null);
            pager = null;
        }

        if (textSticker!=null){
            textSticker = null;
        }
        if (listener!=null){
            listener = null;
        }
    }

    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;
    }

    public interface OnItemValumeChangeSelectListener {
        void onItemValumeChage(int position, boolean selected);
    }
}

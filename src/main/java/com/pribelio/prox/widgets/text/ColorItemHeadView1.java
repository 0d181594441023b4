/*
 * Inflates the same head layout as ColorItemHeadView into this FrameLayout and keeps a reference
 * only to its ViewPager. Unlike ColorItemHeadView, it extends FrameLayout directly, so it has no
 * release() hook, and it sets no adapter on the pager.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.GalleryTabStrip;

import java.util.List;

public class ColorItemHeadView1 extends FrameLayout {
    private List<String> folderList;
    private ViewPager pager;
    private List<Fragment> galleryFragmentSet;
    private GalleryTabStrip tab;

    public ColorItemHeadView1(Context context) {
        super(context);
        iniView();
    }

    public ColorItemHeadView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_color_item_head, this, true);
        pager = findViewById(R.id.view_pager);
    }
}

package com.pribelio.prox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.framgent.BaseFragment;
import com.pribelio.prox.framgent.FindDraftFragment;
import com.pribelio.prox.framgent.FindPhotoFragment;
import com.pribelio.prox.framgent.FindVideoFragment;
import com.pribelio.prox.utils.VlogUConfig;
import com.pribelio.prox.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * The media picker that Home's Start (gallery_type_key 20: videos and photos for a new project) and
 * Studio (19: drafts, and a tab to the saved works) open; with the video page's flag 3, 4 or 5 its
 * confirm opens the reverse, speed or MP3 tool.
 */
public class VideoManageAty extends FragmentActivityTemplate implements FindPhotoFragment.TransferListener {
    public static final int TYPE_STUDIO = 19;
    public static final int TYPE_START = 20;
    private final List<BaseFragment> pages = new ArrayList<>();
    private TextView[] tabs;
    private ViewPager pager;
    private TextView selectBtn;
    private TextView confirmBtn;
    private GallerySeletedAdapter selectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manage);
        GallerySeletedAdapter.videoManageSelect.clear();
        tabs = new TextView[]{findViewById(R.id.gallery_tab_first), findViewById(R.id.gallery_tab_second)};
        int type = getIntent().getIntExtra("gallery_type_key", TYPE_START);
        if (type == TYPE_STUDIO) {
            pages.add(new FindDraftFragment());
            tabs[0].setText(R.string.picker_drafts);
            tabs[1].setText(R.string.picker_works);
            findViewById(R.id.gallery_select_bar).setVisibility(View.GONE);
        } else {
            FindVideoFragment video = FindVideoFragment.newInstance(this);
            Bundle args = new Bundle();
            // 0: confirming opens the editor; a tool's flag opens that tool.
            args.putInt("gallery_type_key", type == TYPE_START ? 0 : type);
            video.setArguments(args);
            pages.add(video);
            tabs[0].setText(R.string.picker_video);
            tabs[1].setText(R.string.picker_photo);
            // A tool takes one video; photos are offered where a project is started.
            if (type == TYPE_START) {
                pages.add(FindPhotoFragment.newInstance(new MediaOptions(true, false, null), this));
            } else {
                tabs[1].setVisibility(View.GONE);
            }
        }
        // After the system recreated the screen, the pager shows the pages it restored.
        for (int i = 0; i < pages.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_pager + ":" + i);
            if (restored != null) {
                pages.set(i, (BaseFragment) restored);
            }
        }
        pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(index));
        }
        if (type == TYPE_STUDIO) {
            tabs[1].setOnClickListener(v -> startActivity(new Intent(this, StudioActivity.class)));
        }
        showPage(0);
        selectBtn = findViewById(R.id.gallery_select);
        selectBtn.setOnClickListener(v -> {
            BaseFragment page = pages.get(pager.getCurrentItem());
            page.selectAllCheck();
            setSelectText(page.getSelectState());
        });
        selectedAdapter = new GallerySeletedAdapter(this);
        selectedAdapter.setOnRemoveListener(info -> {
            for (BaseFragment page : pages) {
                page.notifyItemChanged(info);
            }
            refreshSelect();
        });
        RecyclerView selectedList = findViewById(R.id.gallery_selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        confirmBtn = findViewById(R.id.gallery_confirm);
        // The video page measures the selection, asks for the output size, writes it and opens the editor.
        confirmBtn.setOnClickListener(v -> ((FindVideoFragment) pages.get(0)).runLoad(new ArrayList<>(GallerySeletedAdapter.videoManageSelect)));
        findViewById(R.id.gallery_back).setOnClickListener(v -> finish());
        refreshSelect();
    }

    /** Marks the tab and tells each page whether the user sees it. */
    private void showPage(int position) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setUserVisible(i == position);
            tabs[i].setSelected(i == position);
        }
    }

    /** A tap on a video or photo selects it at the end, or takes it out when it was selected. */
    @Override
    public void onVideoAndImageSelect(MediaItemInfo info) {
        int index = GallerySeletedAdapter.indexOf(info.getId(), info instanceof VideoItemInfo);
        if (index >= 0) {
            GallerySeletedAdapter.videoManageSelect.remove(index);
        } else {
            GallerySeletedAdapter.videoManageSelect.add(info);
        }
        refreshSelect();
    }

    /** Redraws the strip, the pages' marks and the confirm button after the selection changed. */
    private void refreshSelect() {
        selectedAdapter.notifyDataSetChanged();
        for (BaseFragment page : pages) {
            page.notifySelectDataSetChanged();
        }
        int count = GallerySeletedAdapter.videoManageSelect.size();
        confirmBtn.setText(getString(R.string.picker_next, count));
        confirmBtn.setEnabled(count > 0);
    }

    public void setSelectVisibility(int visibility) {
        selectBtn.setVisibility(visibility);
    }

    public void setSelectText(String text) {
        selectBtn.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        List<MediaItemInfo> select = GallerySeletedAdapter.videoManageSelect;
        if (requestCode == VlogUConfig.REQUEST_CODE_CUTTING_VIDEO && resultCode == RESULT_OK) {
            // The trimmed video keeps its place, now with its frame range.
            VideoItemInfo cut = new Gson().fromJson(data.getStringExtra(VlogUConfig.CUTTING_VIDEO_KEY), VideoItemInfo.class);
            int index = GallerySeletedAdapter.indexOf(cut.getId(), true);
            if (index >= 0) {
                select.set(index, cut);
            }
        } else if (resultCode == 4097) {
            // The cropped picture's file takes the place of the photo it was cut from.
            int index = data.getIntExtra(VlogUConfig.SELECT_INDEX_KEY, 0);
            if (index < select.size()) {
                select.set(index, new MediaItemInfo(select.get(index).getId(), data.getStringExtra(VlogUConfig.CUTTING_PHOTO_KEY)));
            }
        }
        refreshSelect();
    }
}

/*
 * Shows two music lists, of the ASSETS and NATIVE music types, in a pager whose tab buttons and
 * swipes keep one selection marker in step. Starting playback in one list stops the other; picking
 * a track stores it in the static musicRes and reveals the share button, and each list reports the
 * chosen start and end times into startTime and endTime. Share writes those times into musicRes,
 * returns result code AUDIO with an intent holding no extras, stops both lists and closes; back
 * stops both and closes without setting a result.
 */
package com.pribelio.prox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobi.onlinemusic.MusicListFragment;
import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class FindMusicActivity extends FragmentActivityTemplate {
	public static final String AUDIO_RES = "AUDIO_RES";
	/**
	 * Result code set by the share button; the chosen track is held in the static musicRes, not
	 * put in the result intent.
	 */
	public static final int AUDIO = 1 ;
	public static MusicRes musicRes; // 选中的音乐
	private ViewPager viewPager ;
	private MusicListFragment assetsFragment;
	private MusicListFragment nativeFragment;
	private View myMusicButton;
	private View featuredButton;
	private View featuredSelectView;
	private View myMusicSelectView;// 我的音乐
	private View shareButton;
	/**
	 * Range last reported by either list's onMusicTime; both lists write these same two fields.
	 */
	private long startTime ;
	private long endTime ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_music);
		if (SysConfig.isArabic){
			setScaleBack();
		}
        TextView txtFeatured = findViewById(R.id.txt_featured);
        TextView txtMyMusic = findViewById(R.id.txt_my_music);
        TextView txtTopLogo = findViewById(R.id.txt_top_logo);
        featuredButton = findViewById(R.id.btn_featured);
        myMusicButton = findViewById(R.id.btn_my_music);
        featuredSelectView = findViewById(R.id.img_select_featured);
        myMusicSelectView = findViewById(R.id.img_select_my_music);
        assetsFragment = new MusicListFragment() ;
        assetsFragment.setMusicType(MusicListFragment.MusicType.ASSETS);
		assetsFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
			@Override
			public void onStartPlay(MusicListFragment fragment) {
				// Only one list plays at a time: starting playback here stops the other list.
				nativeFragment.stop();
			}

			@Override
			public void onSelectMusicRes(MusicRes musicRes) {
				// If cloning throws, musicRes keeps the previous pick while the share button is
				// still shown.
				try {
					FindMusicActivity.this.musicRes = musicRes.clone();
				}catch (CloneNotSupportedException e){
					e.printStackTrace();
				};
				shareButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMusicTime(long startTime, long endTime) {
				FindMusicActivity.this.startTime = startTime ;
				FindMusicActivity.this.endTime =   endTime;
			}
		});
        nativeFragment = new MusicListFragment() ;
		nativeFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
		nativeFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
			@Override
			public void onStartPlay(MusicListFragment fragment) {
				assetsFragment.stop();
			}

			@Override
			public void onSelectMusicRes(MusicRes musicRes) {
				try {
					FindMusicActivity.this.musicRes = musicRes.clone();
				}catch (CloneNotSupportedException e){
					e.printStackTrace();
				}
				shareButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMusicTime(long startTime, long endTime) {
				FindMusicActivity.this.startTime =   startTime ;
				FindMusicActivity.this.endTime  = endTime;
			}
		});
		featuredButton.setOnClickListener(v -> {
			viewPager.setCurrentItem(0);
			selectTap(0);
		});
        myMusicButton.setOnClickListener(v -> {
			viewPager.setCurrentItem(1);
			selectTap(1);
		});
        viewPager = findViewById(R.id.view_pager);
        // Page 0 is the assets list and page 1 the native list; getCount limits the pager to these
        // two positions, so the null branch is not reached.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return assetsFragment;
                if (position == 1)
                    return nativeFragment;
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the marker in step when the user swipes between pages instead of tapping a
                // tab.
                selectTap(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

		shareButton = findViewById(R.id.btn_share);
        // Applies the last reported range to the stored pick before returning, and stops both
        // lists so no playback outlives the screen.
        shareButton.setOnClickListener(v -> {
			musicRes.setStartTime(startTime);
			musicRes.setEndTime(endTime);
			setResult(AUDIO , new Intent(this, VideoActivity.class));
			assetsFragment.stop();
			nativeFragment.stop();
			finish();
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				assetsFragment.stop();
				nativeFragment.stop();
				finish();
			}
		});
	}

	/**
	 * Shows the marker under tab 0, or under tab 1 for any other index.
	 */
	private void selectTap(int i) {
        if (i == 0) {
            featuredSelectView.setVisibility(View.VISIBLE);
            myMusicSelectView.setVisibility(View.GONE);
        } else {
            myMusicSelectView.setVisibility(View.VISIBLE);
            featuredSelectView.setVisibility(View.GONE);
        }
    }

	private void setScaleBack() {
	}
}

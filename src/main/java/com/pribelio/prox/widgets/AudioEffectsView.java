/*
 * Presents audio effect categories as ViewPager pages under a tab strip, with a back button. The
 * pager's AudioEffectsAdapter receives a forwarding listener that reads onAudioEffectsListener at
 * call time, so the listener can be replaced after construction. The selected page is kept in a
 * static field, so a new instance reopens the last page. Switching pages stops any preview the
 * adapter is playing. dispose tears down both the adapter and the tab strip, while release only
 * asks the adapter to release.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.mobi.giphy.resources.GiphyAssetsManager;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.adapters.AudioEffectsAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AudioEffectsView extends FrameLayout {

	private ViewPager mPager;
	private AudioEffectsAdapter mAudioEffectAdapter;
	private static final int SELECT_STICKER_CODE = 16;
	private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
	/**
	 * Shared by all instances and updated on every page change; setStickerAdapter restores it as
	 * the current page.
	 */
	public static int selectAudioEffectPosition = 0;
	private PagerSlidingTabStrip tab;
	private Context mContext;
	private OnAudioEffectsListener onAudioEffectsListener;
	private FrameLayout btnBack;

	public AudioEffectsView(Context context, OnAudioEffectsListener listener) {
		super(context);
		onAudioEffectsListener = listener;
		iniView(context);
	}

	/**
	 * In this constructor the listener is still null when the adapter is built. A listener set
	 * later through setOnAudioEffectsListener is reached through a forwarding listener.
	 */
	public AudioEffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView(context);
	}

    private void iniView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_effects_sticker, this, true);
        mPager = findViewById(R.id.pager);
		tab = findViewById(R.id.indicator);
		tab.setTextColor(0xffeeeeee);
		tab.setShouldExpand(true);
		// Converts 12 dp to pixels for the tab text size.
		tab.setTextSize(ScreenInfoUtil.dpToPx(context, 12.0F));
		btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view ->{
            if (onAudioEffectsListener != null) {
                onAudioEffectsListener.back();
            }
        });

        mContext = context;
        //初始化贴纸资源
		GiphyAssetsManager.getInstance(context).initListFromNative();
		setStickerAdapter();
    }

	/**
	 * The view's context must be a FragmentActivityTemplate, since the pager's fragments need its
	 * support fragment manager; any other context throws ClassCastException.
	 */
	private FragmentActivityTemplate getMyContext() {
		return (FragmentActivityTemplate) getContext();
	}

	private void setStickerAdapter() {
		// Rebuilding clears the old adapter first; on the first call it is null and nothing is
		// cleared.
		if (mAudioEffectAdapter != null) {
			mAudioEffectAdapter.clearAll();
			mAudioEffectAdapter = null;
		}
		mAudioEffectAdapter = new AudioEffectsAdapter(getMyContext().getSupportFragmentManager(), VlogUApplication.context, new OnAudioEffectsListener() {
			@Override
			public void back() {
				if (onAudioEffectsListener != null) {
					onAudioEffectsListener.back();
				}
			}

			@Override
			public void onAddAudioEffect(MusicRes res) {
				if (onAudioEffectsListener != null) {
					onAudioEffectsListener.onAddAudioEffect(res);
				}
			}
		});

		mPager.setAdapter(mAudioEffectAdapter);

		tab.setViewPager(mPager);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Any preview from the previous page is stopped before the new position is
				// remembered.
				if(mAudioEffectAdapter != null) {
					mAudioEffectAdapter.stopPlay();
				}
				selectAudioEffectPosition = arg0;
			}
		});
		mPager.setCurrentItem(selectAudioEffectPosition);
	}


	/**
	 * 釋放資源
	 */
	public void dispose()
	{
		tab.release();
		// After dispose the adapter is null, so release and page changes no longer reach it.
		if (mAudioEffectAdapter != null) {
			mAudioEffectAdapter.clearAll();
			mAudioEffectAdapter = null;
		}
	}

	public void release(){
		if(mAudioEffectAdapter != null) {
			mAudioEffectAdapter.release();
		}
	}

	public void setOnAudioEffectsListener(OnAudioEffectsListener listener) {
		onAudioEffectsListener = listener;
	}
	public interface OnAudioEffectsListener {

		void back();

		void onAddAudioEffect(MusicRes res);
	}

}

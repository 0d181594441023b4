/*
 * Supplies a ViewPager with one AudioEffectsGridFragment per group held by the
 * AudioEffectMenuManager singleton, using the group names as tab text. Each getItem call builds a
 * fresh fragment, hands it that group's AudioEffectManager and the shared listener, and appends it
 * to fragmentList. release, stopPlay and clearAll then walk that list, which holds every fragment
 * built so far. setPrimaryItem records the page currently shown.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.resources.AudioEffectGroupRes;
import com.pribelio.prox.resources.AudioEffectManager;
import com.pribelio.prox.resources.AudioEffectMenuManager;
import com.pribelio.prox.widgets.AudioEffectsGridFragment;
import com.pribelio.prox.widgets.AudioEffectsView;
import com.pribelio.prox.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	protected Context mContext;

	private AudioEffectMenuManager  menuManager;

	private AudioEffectsView.OnAudioEffectsListener onAudioEffectsListener;

	private List<AudioEffectsGridFragment> fragmentList;

	public AudioEffectsAdapter(FragmentManager fm, Context context,
                               AudioEffectsView.OnAudioEffectsListener onAudioEffectsListener) {
		super(fm);
		this.mContext = context;
		// The manager is fetched with the application context, not the constructor's context.
		menuManager = AudioEffectMenuManager.getInstance(VlogUApplication.context);
		fragmentList =new ArrayList<AudioEffectsGridFragment>();
		this.onAudioEffectsListener=onAudioEffectsListener;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are always recreated
		return -2;
	}

	@Override
	public int getCount() {
		return menuManager.getCount();
	}

	/**
	 * Fragment made by the latest getItem call.
	 */
	private AudioEffectsGridFragment  fr;

	@Override
	public Fragment getItem(int position) {
		AudioEffectGroupRes menuRes = (AudioEffectGroupRes) menuManager.getRes(position);
		AudioEffectManager manager = menuRes.getAudioEffectManager();
		// FragmentPagerAdapter calls getItem only when it has no fragment for the position. The
		// list can still gain a second entry for one position if the pager recreates a page.
		fr = new AudioEffectsGridFragment();

		fr.initData(manager,onAudioEffectsListener);
		fragmentList.add(fr);
		return fr;
	}


	public void clearAll(){
		if (fragmentList!=null) {
			for (Fragment f : fragmentList) {
				((AudioEffectsGridFragment)f).clearBitmapMemory();
			}
		}
		// After this, release and stopPlay find a null list and do nothing.
		fragmentList=null;
	}

	@Override
	public Bitmap getPageIconResBitmap(int position) {
		// No bitmap is given for any page; only the name from getPageIconResString is provided.
		return null;
	}

	@Override
	public String getPageIconResString(int position) {
		return menuManager.getRes(position).getName();
	}

	public  void  release(){
		if(fragmentList!=null){
			for(int i=0;i<fragmentList.size();i++){
				fragmentList.get(i).release();
			}
		}
	}

	private Fragment currentFragment;
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Kept before calling super so getCurrentFragment returns the page the pager treats as
		// primary.
		currentFragment = (Fragment) object;
		super.setPrimaryItem(container, position, object);
	}


	public void stopPlay(){
		if(fragmentList!=null){
			for(int i=0;i<fragmentList.size();i++){
				fragmentList.get(i).stopPlay();
			}
		}
	}

}

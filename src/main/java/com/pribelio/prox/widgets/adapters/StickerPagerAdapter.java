/*
 * Supplies the sticker picker's pages to a ViewPager and the bitmaps for its tab strip. Position 0
 * becomes a Giphy grid, position 1 the DIY sticker grid, and each later position a sticker grid
 * built from the group resource the menu manager holds at that index. The page count and the tab
 * icons come from the same manager, indexed by the same position. Each created fragment is kept in
 * a list so clearAll can free its bitmaps. setPrimaryItem tracks the page on screen, so the add
 * and remove calls reach only that page.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mobi.giphy.mementos.GiphyType;
import com.mobi.giphy.resources.GiphyAssetsManager;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.giphy.GiphySelectGridFragment;
import com.pribelio.prox.resources.DiyStickerAssetsManager;
import com.pribelio.prox.resources.StickerGroupRes;
import com.pribelio.prox.resources.StickerMenuManager;
import com.pribelio.prox.resources.VideoStickerManager;
import com.pribelio.prox.type.StickerTypeEnum;
import com.pribelio.prox.widgets.DiyStickerSelectGridFragment;
import com.pribelio.prox.widgets.PagerSlidingTabStrip;
import com.pribelio.prox.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    protected Context mContext;
    /**
     * lastFragment is the fragment getItem built most recently, which need not be the page on
     * screen; currentFragment is the one the pager last made primary.
     */
    Fragment lastFragment, currentFragment;
    StickerSelectGridFragment.OnStickerIconItemClickListener onItemClickListener;
    private StickerMenuManager tipManager;
    /**
     * Holds every fragment getItem has returned, in creation order; set to null by clearAll.
     */
    private List<Fragment> fragmentList;

    public StickerPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.mContext = context;
        // The menu manager is fetched with the application context, not the context passed in.
        tipManager = StickerMenuManager.getInstance(VlogUApplication.context);
        fragmentList = new ArrayList<>();
    }

    /**
     * Forwards only when the visible page is the DIY grid; before any page becomes primary,
     * currentFragment is null and the instanceof test fails, so the call does nothing.
     */
    public void addDataDiySticker() {
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
            DiyStickerSelectGridFragment fragment = (DiyStickerSelectGridFragment) getCurrentFragment();
            fragment.addDataDiySticker();
        }
    }

    /**
     * Each known fragment type gets its own clearBitmapMemory call; fragments of any other type
     * are skipped.
     */
    public void clearAll() {
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f instanceof DiyStickerSelectGridFragment) {
                    ((DiyStickerSelectGridFragment) f).clearBitmapMemory();
                } else if (f instanceof StickerSelectGridFragment) {
                    ((StickerSelectGridFragment) f).clearBitmapMemory();
                } else if (f instanceof GiphySelectGridFragment) {
                    ((GiphySelectGridFragment) f).clearBitmapMemory();
                }
            }
        }
        // A second call finds the list null, skips the loop and sets null again, so repeating
        // clearAll is harmless.
        fragmentList = null;
    }

    @Override
    public int getCount() {
        // Positions 0 and 1 are counted here too, so the manager's count must cover the Giphy and
        // DIY tabs as well as the sticker groups.
        return tipManager.getCount();
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    @Override
    public Fragment getItem(int i) {
        // Example: with a count of 5, position 0 is Giphy, 1 is DIY, and 2 to 4 are sticker grids
        // fed by getRes(2) to getRes(4).
        if (i == 0) {
            GiphyAssetsManager giphyAssetsManager = new GiphyAssetsManager(mContext, GiphyType.GIPHY);
            // The Giphy grid is initialised with the shared GiphyAssetsManager instance from
            // getInstance.
            lastFragment = new GiphySelectGridFragment();
            ((GiphySelectGridFragment) lastFragment).initData(GiphyAssetsManager.getInstance(mContext));
            ((GiphySelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);
        }
        else if (i == 1) {
            // A new DIY asset manager is built each time this page is created.
            DiyStickerAssetsManager diyStickerManager = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
            lastFragment = new DiyStickerSelectGridFragment();
            ((DiyStickerSelectGridFragment) lastFragment).initData(diyStickerManager);
            ((DiyStickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);

        }
        else {

            // The cast requires every resource at index 2 or above to be a StickerGroupRes; any
            // other type throws ClassCastException.
            StickerGroupRes res = (StickerGroupRes) tipManager.getRes(i);
            VideoStickerManager manager = res.getStickerManager();
            lastFragment = new StickerSelectGridFragment();
            ((StickerSelectGridFragment) lastFragment).initData(manager);
            ((StickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);
        }

        Log.i("getItem", "getItem: " + i);
        // Each creation is appended, so a page built more than once is listed once per instance
        // and clearAll visits each of them.
        fragmentList.add(lastFragment);
        return lastFragment;
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes the ViewPager treat every page as moved on notifyDataSetChanged, so
        // it instantiates each page again instead of keeping it in place.
        return POSITION_NONE;
    }

    @Override
    public String getPageIconResString(int index) {
        // Tab icons come from bitmaps, so no resource string is ever given.
        return null;
    }

    @Override
    public Bitmap getPageIconResBitmap(int index) {
        // Uses the same index as getItem, so tab N shows the icon of the manager's resource N.
        return tipManager.getRes(index).getIconBitmap();
    }

    /**
     * Forwards only when the Giphy grid is the page on screen; otherwise nothing happens.
     */
    public void removeDataDiphySticker(int position) {
        if (getCurrentFragment() instanceof GiphySelectGridFragment) {

            ((GiphySelectGridFragment) getCurrentFragment()).removeDataGiphySticker(position);
        }
    }

    public void removeDataDiySticker(int position) {
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {

            ((DiyStickerSelectGridFragment) getCurrentFragment()).removeDataDiySticker(position);
        }
    }

    /**
     * The listener is stored for pages built later and also pushed to the most recently built
     * fragment; any fragment built before that keeps the listener it was given at creation.
     */
    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (lastFragment != null) {
            if (lastFragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);
            } else if (lastFragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);
            } else if (lastFragment instanceof GiphySelectGridFragment) {
                ((GiphySelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(onItemClickListener);

            }
        }


    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this each time a page becomes primary, so currentFragment always follows
        // the visible page.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }


}

/*
 * A dialog that shows the resources unlocked together with a given WBRes and offers watch-ad and
 * cancel buttons, whose taps go to a WatchAdinterface listener. onCreate builds the layout: it
 * finds whether the effect or the transition manager holds the resource. It then collects that
 * resource plus every other one in the same manager with the same buy-material value, shows up to
 * three icons and a "more" tile, and writes the count into the heading. The ImageViews filled here
 * are kept so that the dismiss listener can clear them from ImageAssetLoader.
 */
package com.pribelio.prox.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.resources.EffectItemMananger;
import com.pribelio.prox.resources.TransManager;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class WatchAdDialog extends Dialog {
    private WatchAdinterface watchAdlister;
    private TextView topText;
    private Context context;
    private WBRes wbRes;
    /**
     * Holds the ImageViews that iniIcons fills with icon bitmaps; they are cleared and the list
     * emptied on dismiss.
     */
    private List<ImageView> imageViewList;

    public WatchAdDialog(Context context, int themeResId, WBRes wbRes) {
        super(context, themeResId);
        this.wbRes = wbRes;
        this.context = context;
        this.wbRes = wbRes;
        imageViewList = new ArrayList<>();
    }

    private void iniIcons(List<WBRes> wbResList) {
        // Each tile is 58 dp square and centred in icon_layout.
        int w = ScreenInfoUtil.dip2px(getContext(), 58);
        LinearLayout iconLayout = findViewById(R.id.icon_layout);
        // At most three real icons: a list of 5 shows three icons and then the more tile, while a
        // list of exactly 3 shows no more tile.
        int size = wbResList.size() >= 3 ? 3 :wbResList.size();
        for (int i = 0; i < size; i++) {
            WBRes wbr = wbResList.get(i);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_watch_ad_icon, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.gravity = Gravity.CENTER;
            ImageView m = view.findViewById(R.id.image_watermark_cancel);
            m.setImageBitmap(wbr.getIconBitmap());
            imageViewList.add(m);
            iconLayout.addView(view, params);
        }
        if(wbResList.size()>3) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_watch_ad_icon, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.gravity = Gravity.CENTER;
            ImageView img = view.findViewById(R.id.image_watermark_cancel);
                // The more tile hides img_seen_icon and uses a bundled image, so it is not added
                // to imageViewList.
                view.findViewById(R.id.img_seen_icon).setVisibility(View.GONE);
            img.setImageResource(R.mipmap.img_videoad_andmore);
            iconLayout.addView(view, params);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void initLayout() {
        setContentView(R.layout.dialog_watch_ad);
        topText = findViewById(R.id.top_text);
        // Taps are ignored until setWatchAdlister has supplied a listener, and neither button
        // dismisses the dialog itself.
        findViewById(R.id.txt_cancel_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (watchAdlister != null) {
                    watchAdlister.onClickWatchAd();
                }
            }
        });
        findViewById(R.id.txt_cancel_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (watchAdlister != null) {
                    watchAdlister.onClickCancelAd();
                }
            }
        });
        topText.setTypeface(VlogUApplication.DialogFont);
        ((TextView)findViewById(R.id.txt_cancel_agree)).setTypeface(VlogUApplication.DialogFont);
        ((TextView)findViewById(R.id.txt_cancel_break)).setTypeface(VlogUApplication.DialogFont);

        List<WBRes> wbResList = new ArrayList<>();
        EffectItemMananger effectManager = EffectItemMananger.getInstance(context);
        // If both managers contain the resource, the transition manager wins because it is checked
        // last; if neither does, no icons are added and topText keeps its layout text.
        WBManager manager = effectManager.contains(wbRes)? effectManager : null;
        TransManager mManager = TransManager.getInstance(context);
        manager = mManager.contains(wbRes)? mManager : manager;
        if (manager != null) {
            // The resource itself always goes first, so its icon leads the row.
            wbResList.add(wbRes);
            for (int i = 0; i < manager.getCount(); i++) {
                WBRes r = manager.getRes(i);
                // Skips the resource itself by reference and keeps others whose getBuyMaterial
                // value is == to its own.
                if (r != wbRes) {
                    if (r.getBuyMaterial() == wbRes.getBuyMaterial())
                        wbResList.add(r);
                }
            }
            iniIcons(wbResList);
            // The count includes the resource itself and every match, not just the up to three
            // icons shown.
            int size = wbResList.size();
            if (manager instanceof TransManager) {
                topText.setText(String.format(context.getString(R.string.get_transition), size));
            } else if (manager instanceof EffectItemMananger) {
                topText.setText(String.format(context.getString(R.string.get_material), size));
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        // Cleanup is attached only through this setter, so it runs only if setOnDismissListener
        // has been called, even with null; the caller's listener runs first, then each kept
        // ImageView is cleared and the list emptied.
        super.setOnDismissListener(dialog -> {
            if(listener!=null)
                listener.onDismiss(dialog);
            for(ImageView imageView:imageViewList){
                ImageAssetLoader.clear(imageView);
            }
            imageViewList.clear();
        });
    }

    public void setWatchAdlister(WatchAdinterface watchAdlister) {
        this.watchAdlister = watchAdlister;
    }

    public interface WatchAdinterface {
        void onClickWatchAd();

        void onClickCancelAd();

    }
}

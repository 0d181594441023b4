package com.pribelio.prox.utils;

import android.content.Context;
import android.widget.Toast;

import com.pribelio.prox.R;
import com.pribelio.prox.view.WatchAdDialog;

import mobi.alriro.lib.resource.WBRes;

/**
 * Paid material: unlocked only by watching a rewarded ad. No ad service runs in this build, so
 * the ad never loads and the material stays locked.
 */
public class PaidMaterial {
    public static boolean isLocked(WBRes res) {
        return res.getBuyMaterial() != null;
    }

    /** Offers the ad for the material; watching reports that no ad is available. */
    public static void showLocked(Context context, WBRes res) {
        WatchAdDialog dialog = new WatchAdDialog(context, R.style.dialog, res);
        dialog.setWatchAdlister(new WatchAdDialog.WatchAdinterface() {
            @Override
            public void onClickWatchAd() {
                Toast.makeText(context, R.string.ad_not_available, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onClickCancelAd() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

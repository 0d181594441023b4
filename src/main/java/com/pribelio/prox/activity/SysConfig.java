/*
 * Holds app-wide constants (ad unit IDs, the FileProvider authority, tags) and mutable static
 * flags, plus helpers for screen size and storage paths. The flags are plain static fields that
 * any class can read or change. StudioActivity reads isChina to decide whether to load an ad and
 * isArabic to mirror its back icon.
 */
package com.pribelio.prox.activity;

import android.os.Environment;

import com.pribelio.prox.application.VlogUApplication;

import java.io.File;

import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SysConfig {
    public static final String APP_ID="YOUR_APP_ID";
    /**
     * Authority passed to FileProvider.getUriForFile when opening or sharing videos; it has to
     * match the provider's declared authority, or the call throws.
     */
    public static final String FILE_PROVIDER="com.pribelio.prox.fileprovider";
    public static final String HASHTAG_TAG="hashtag";

    public static final String SPLASH_ID ="123";
    public static final String NATIVE_BANNER_ID="123";
    public static final String REWARD_VIDEO_ID ="123";
    public static final String FACEBOOK_STUDIO ="123";
    public static final String FACEBOOK_WM ="123";
    public static final String FACEBOOK_REVERSE ="123";
    public static final String FACEBOOK_GALLERY ="123";
    public static final String FACEBOOK_DRAFT_GALLERY ="123";
    public static final String FACEBOOK_SHARE ="123";
    public static final String MOPUB_STUDIO ="123";

    public static final String ADMOIB_STUDIO = "YOUR_ADMOB_STUDIO_UNIT_ID";
    public static final String ADMOIB_SHARE = "YOUR_ADMOB_SHARE_UNIT_ID";
    public static final String ADMOIB_WM = "YOUR_ADMOB_WM_UNIT_ID";
    public static final String ADMOIB_GALLERY = "YOUR_ADMOB_GALLERY_UNIT_ID";
    public static final String ADMOIB_DRAFT_GALLERY = "YOUR_ADMOB_DRAFT_GALLERY_UNIT_ID";
    public static final String ADMOIB_MAIN = "YOUR_ADMOB_MAIN_UNIT_ID";

    /**
     * True when ScreenInfoUtil reports a width of 480 or less: a width of 480 gives true, 481
     * gives false.
     */
    public static boolean isMinScreen() {
        int screenWidth = ScreenInfoUtil.getScreenWidth(VlogUApplication.context);
        if (screenWidth > 480) {
            return false;
        } else {
            return true;
        }
    }


    //判断是否要显示Home页广告
    public static boolean isShowHomeAd =false;
    /**
     * Starts false; StudioActivity loads its native ad only while this is true.
     */
    public static boolean isChina =false;
    /**
     * Starts false; when true, StudioActivity replaces its back icon with a horizontally mirrored
     * copy.
     */
    public static boolean isArabic=false;
    public static boolean isGermany=false;
    public static boolean isWorkIsSelest=false;
    public static boolean WORK_IS_REF=false;
    public static boolean isDraftIsSelest=false;
    public static boolean DRAFT_IS_REF=false;


    public static final String SYSCONFIG_TAG="sysconfig";

    /**
     * Music folder under getRootPath, ending in a slash so file names can be appended directly.
     */
    public static String getMusicPath() {
        return getRootPath()+"/.music/";
    }

    /**
     * Returns null when Environment provides no external storage directory.
     */
    public static String getRootPath() {
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            // Appends appFolderName to the external storage path, joined by a single slash.
            return file.getAbsolutePath()+"/"+PlayerConstants.appFolderName;
        }
        return null;
    }
}

/*
 * Sets up app-wide state when the process starts. It stores the application context in static
 * fields. It flags region and language from the default locale. It loads bundled typefaces and
 * grades the phone by screen width. It then pushes these values into the static config of the
 * player, music, Giphy, cutout and track libraries. Other classes read the public static fields
 * directly, so they hold valid values only after onCreate has run.
 */
package com.pribelio.prox.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.mobi.giphy.utils.GiphySysConfig;
import com.mobi.giphy.utils.GiphyUrlKey;
import com.mobi.giphy.utils.UITextFont;
import com.mobi.onlinemusic.utils.AppMusicContext;
import com.mobi.onlinemusic.utils.MusicSysConfig;
import com.mobi.onlinemusic.utils.Network;
import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;
import com.pribelio.prox.resources.EffectItemMananger;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.cutoutlayout.utils.CutoutConfig;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;

import org.xutils.x;

public class VlogUApplication extends MultiDexApplication {
    /**
     * Set in onCreate; PhoneWidth and the library configs depend on it being assigned first.
     */
    public static Context context;
    /**
     * Only one of the three tier flags is set, chosen by screen width in onCreate.
     */
    public static boolean isLowPhone;
    public static boolean isHighPhone;
    public static boolean isMediumPhone;

    public static Typeface TextFont;
    public static Typeface TimeFont;
    public static Typeface HomeFont;
    public static Typeface ThemeFont;
    public static Typeface DialogFont;
    /**
     * True only when the active network is mobile and not Wi-Fi.
     */
    public static boolean isMobileEnableFlow;
    public static int PhoneWidth() {
        int width = ScreenInfoUtil.screenWidth(context);
        return width;

    }

    /**
     * Checks only the currently active network, which has a single type. It returns false when
     * there is no connectivity service, no active network, or the network is unavailable.
     */
    public static boolean isMobileEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network != null && network.isAvailable()) {
            int networkType = network.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWiFiEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network != null && network.isAvailable()) {
            int networkType = network.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the passed list in place and returns that same list. Because the items pass through
     * a HashSet, duplicates by equals are dropped and the original order is not kept.
     */
    public static List removeDuplicate(List list)  {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        PlayerConstants.context = context;
        PlayerConstants.appName = context.getString(R.string.app_name);

        //自定义工程保存位置
        PlayerConstants.saveFolderPath = PreferencesUtil.get(context, "select_folder_save_prefs_name", "select_folder_save_key");
        // Both save paths come from user preferences, so a chosen custom save folder applies
        // across the player library.
        PlayerConstants.saveRootPath = PreferencesUtil.get(context, "select_folder_save_root_path", "select_folder_save_root_path_key");

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        x.Ext.init(this);
        // Simplified Chinese only: "zh" with country TW or HK leaves isChina false.
        if ("zh".equals(language)) {
            if (!("TW".equals(country) || "HK".equals(country))) {
                SysConfig.isChina = true;
                MusicSysConfig.isChina = true;
            }
        }
        if (language.equals("ar") || language.equals("fa")) {
            SysConfig.isArabic = true;
            MusicSysConfig.isArabic = true;
            GiphySysConfig.isArabic = true;
        }

        //德国年龄受限
        if ("DE".equals(country)) {
            // The Germany flag later caps ad content rating at T, at the end of onCreate.
            SysConfig.isGermany = true;
        }
        TextFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue-Medium.otf");
        HomeFont = Typeface.createFromAsset(getAssets(), "home/Futura.ttc");
        ThemeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue.otf");
        DialogFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeueLTPro_Md.otf");
        TimeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue_center.ttf");
        //替换系统字体
        try {
            // Uses reflection to swap the static Typeface.SERIF for ThemeFont, so text asking for
            // the serif family gets this font. If the field is missing or not writable, the stack
            // trace is printed and startup goes on.
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, ThemeFont);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int width = ScreenInfoUtil.screenWidth(context);
        // Width tiers: below 640 px is low, 640 to 719 px is medium, and 720 px and up is high.
        // For example, 600 gives low, 700 gives medium and 1080 gives high.
        if (width < 640) {
            isLowPhone = true;
        } else if (width < 720) {
            isMediumPhone = true;
        } else {
            isHighPhone = true;
        }
        // Only the low and medium flags are passed to the player library.
        PlayerConstants.isLowPhone = isLowPhone;
        PlayerConstants.isMediumPhone = isMediumPhone;

        List<Typeface> typefaceList = new LinkedList<>();
        FontManager instance = FontManager.getInstance();
        // Typefaces are added in FontManager's index order, so a font's position in
        // InstaTextView's list matches its index there.
        for (int i = 0, count = instance.getCount(); i < count; i++) {
            typefaceList.add(instance.getRes(i).getFontTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(typefaceList);

        if (isMobileEnable(context)) {
            isMobileEnableFlow = true;
            if (isWiFiEnable(context)) {
                isMobileEnableFlow = false;
            }
        }

        //Giphy
        GiphyUrlKey.key="YOUR_GIPHY_API_KEY";
        UITextFont.UIFont = TextFont;

        //Music
        AppMusicContext.context = VlogUApplication.context;
        MusicSysConfig.TextFont=TextFont;
        MusicSysConfig.isMymovie=true;
        // Downloaded music goes under a hidden folder in external storage.
        MusicSysConfig.dir=Environment.getExternalStorageDirectory().getPath()+"/MyMovie/.music/";
        Network.isMobileEnableFlow(AppMusicContext.context);
        MusicSysConfig.isVlogu=true;
        MusicSysConfig.TimeFont= TimeFont;

        VideoTracksConfig.init(context,ThemeFont,TimeFont, EffectItemMananger.getInstance(context));
        // Track thumbnails are 53 by 45 dp, turned into pixels for this screen's density.
        int thumbW  = ScreenInfoUtil.dip2px(this, 53);
        int thumbH  = ScreenInfoUtil.dip2px(this, 45);
        VideoTracksConfig.setThumbSize(thumbW,thumbH);

        CutoutConfig.isVlogu = true;

        if(SysConfig.isGermany){
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

}

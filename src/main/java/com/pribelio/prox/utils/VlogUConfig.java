/*
 * Application-wide constants: result and request codes, string keys for handing cutting, photo and
 * added-video data and a selected index between screens, keys for red-dot hint state and stored
 * video size choices, and a few public mutable static fields that any class can read or overwrite.
 */
package com.pribelio.prox.utils;

/**
 * 常用的静态变量
 */
public class VlogUConfig {

    public static final int RESULT_OK = 100;
    public static final int REQUEST_CODE_CUTTING_VIDEO = 6;
    public static final String CUTTING_VIDEO_KEY = "cutting_video_key";
    public static final String CUTTING_PHOTO_KEY = "cutting_photo_key";
    public static final String ADD_VIDE_KEY = "ADD_VIDEO_KEY";
    public static final String ADD_VIDE_VALUE = "add video";
    public static final String SELECT_INDEX_KEY ="selectPos";
    /**
     * Unlike the keys around it this one is not final, so any code can reassign it at runtime.
     */
    public static String CUTTING_VOIDE_URL_KEY = "CUTTING_VOIDE_URL_KEY";

    //红点提示状态的key
    public static final String HELP_RED_DOT ="HELP_RED_DOT_1";//改动该值，便可重新获得红点
    public static final String HELP_RED_DOT_KEY ="HELP_RED_DOT_KEY_1";//同上
    /**
     * Plain int stored next to the help red-dot keys.
     */
    public static final int HELP_RED_DOT_CODEC = 1;

    //setting 红点的key
    public static final String SETTING_RED_DOT="SETTING_RED_DOT";
    public static final String SETTING_RED_DOT_KEY="SETTING_RED_DOT_KEY";

    //拖动时的保存px时间的缩放比例
    public static float savePxTimeScale;

    public static final int longPressVibrationDuration =100;

    /**
     * Mutable shared selection value that starts at 0; any writer changes it for every reader.
     */
    public static int BACKGROUND_SELECT = 0;

    //sp存储预选择的视频尺寸的key
    public static final String PRE_SELECTION_VIDEO_ORIGINAL_SIZE = "PRE_SELECTION_VIDEO_ORIGINAL_SIZE";//原始尺寸
    public static final String PRE_SELECTION_VIDEO_SIZE = "PRE_SELECTION_VIDEO_SIZE";//预选择尺寸的名称
    public static final String PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE = "PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE";//原始尺寸

}

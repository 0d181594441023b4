/*
 * Builds the fixed list of sticker groups for the sticker menu and serves them by index. Each
 * StickerGroupRes gets an asset icon and its own VideoStickerManager built for one
 * StickerTypeEnum. As a result, creating this menu also creates every group's sticker manager in
 * one go. getInstance keeps a single instance built with the first context it receives.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import com.pribelio.prox.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

// operate the sticker menu
public class StickerMenuManager implements WBManager {

    /**
     * Created by the first getInstance call. The Context from that call is kept by every group and
     * by each group's sticker manager.
     */
    private static StickerMenuManager stickerManager = null;
    /**
     * A group's position in this list is its menu position, and getRes(int) returns groups in the
     * add order below.
     */
    private List<StickerGroupRes> groupResList;

    private StickerMenuManager(Context context) {
        groupResList = new ArrayList<>();
        // Names are not unique ("group25" and "group6" each appear twice), so groups are told
        // apart by position and sticker type, not by name.
        groupResList.add(initResItem(context,"group0", "stickers/img_giphy_icon.png", StickerTypeEnum.GIPHY));
        groupResList.add(initResItem(context,"group1", "stickers/img_diysticker_icon.png", StickerTypeEnum.DIY));
        groupResList.add(initResItem(context,"group22", "stickers/icon_group/img_icon_sticker01.webp", StickerTypeEnum.EMOJI));
        groupResList.add(initResItem(context,"luminous_stickers", "stickers/icon_group/img_luminous_stickers_icon.webp", StickerTypeEnum.LUMINOUS_STICKERS));
        groupResList.add(initResItem(context,"easter_spring_06", "stickers/icon_group/icon_easter_spring_06.webp",StickerTypeEnum.EASTER_SPRING_06));

        groupResList.add(initResItem(context,"group25", "stickers/icon_group/img_white_icon.webp", StickerTypeEnum.WHITE));
        groupResList.add(initResItem(context,"group25", "stickers/icon_group/img_summer.webp", StickerTypeEnum.SUMMER));
        groupResList.add(initResItem(context,"group27", "stickers/icon_group/img_cartoon_arrow.webp", StickerTypeEnum.CARTOON_ARROW));
        groupResList.add(initResItem(context,"group28", "stickers/icon_group/img_hand_painted_stickers.webp", StickerTypeEnum.HAND_PAINTED_STICKERS));
        groupResList.add(initResItem(context,"group29", "stickers/icon_group/img_linear_arrow.webp", StickerTypeEnum.LINEAR_ARROW));

        groupResList.add(initResItem(context,"group23", "stickers/icon_group/img_cartoon.webp", StickerTypeEnum.CARTOON));
        groupResList.add(initResItem(context, "group6", "stickers/icon_group/img_beach.webp", StickerTypeEnum.BEACH));

        groupResList.add(initResItem(context,"group14", "stickers/gif_cmoji/icon/09.webp", StickerTypeEnum.CMOJI_GIF));
        groupResList.add(initResItem(context,"group24", "stickers/icon_group/img_icon_gif03.webp", StickerTypeEnum.FONT));
        groupResList.add(initResItem(context,"group12", "stickers/social_icon/04.webp", StickerTypeEnum.SOCIAL_ICON));
        groupResList.add(initResItem(context,"group13", "stickers/icon_group/img_travel_icon.png", StickerTypeEnum.TRAVEL));

        groupResList.add(initResItem(context,"group6", "stickers/icon_group/ny_3.webp", StickerTypeEnum.NY_3));
        groupResList.add(initResItem(context,"group11", "stickers/icon_group/20.webp", StickerTypeEnum.RAINBOW));

        groupResList.add(initResItem(context,"group15", "stickers/icon_group/img_loveday_icon.webp", StickerTypeEnum.LOVEDAY_GIF));

    }

    public static StickerMenuManager getInstance(Context context) {
        if (stickerManager == null) {
            stickerManager = new StickerMenuManager(context);
        }
        return stickerManager;
    }

    /**
     * The icon is read from assets. Each call constructs a fresh VideoStickerManager, so no two
     * groups share one, even when their names match.
     */
    private StickerGroupRes initResItem(Context context,String s, String path, StickerTypeEnum typeEnum) {

        StickerGroupRes item = new StickerGroupRes();
        item.setContext(context);
        item.setName(s);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(path);
        item.setStickerManager(new VideoStickerManager(context, typeEnum));
        return item;
    }


    @Override
    public int getCount() {
        return groupResList.size();
    }

    @Override
    public WBRes getRes(String s) {
        // Every string gives null here; groups are reached only through getRes(int).
        return null;
    }

    @Override
    public WBRes getRes(int i) {
        // Valid indexes run from 0 to getCount()-1; any other index makes the list throw.
        return groupResList.get(i);
    }

    @Override
    public boolean isRes(String s) {
        // Reports false for every string.
        return false;
    }
}

/*
 * Builds the list of stickers for one category on the video editing screen by scanning asset
 * folders when the object is created. The constructor maps the StickerTypeEnum to a folder name
 * and picks one of two loaders: animated stickers read paired icon and animation folders, while
 * image stickers read one folder and use each file as its own image. Each loaded item becomes a
 * WebpStickerRes, GifStickerRes or ImgStickerRes with a display width taken from the screen width.
 * After construction the list does not change, and callers read it by position through getCount
 * and getRes(int).
 */
package com.pribelio.prox.resources;

import android.content.Context;

import com.pribelio.prox.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 在视频编辑界面下使用的贴图
 */
public class VideoStickerManager implements WBManager {
    /**
     * Lookup by path key is not supported here: null comes back for every key.
     */
    @Override
    public WBRes getRes(String pathKey) {
        return null;
    }

    /**
     * Returns false for every path.
     */
    @Override
    public boolean isRes(String path) {
        return false;
    }

    /**
     * Filled only inside the constructor, by whichever loader the category selects.
     */
    private List<VideoStickerRes> stickerResList;
    /**
     * Read by every loader to reach the assets and the screen width.
     */
    private Context context;
    private StickerTypeEnum type;

    public VideoStickerManager(Context context, StickerTypeEnum type) {
        // The context must be stored before the category branch below, because the loaders read
        // this.context; set later, they would fail with a null context.
        this.context = context;
        stickerResList = new ArrayList<>();

        this.type = type;
        // A type that matches no branch, null included, leaves the list empty, so getCount returns
        // 0.
        if (type == StickerTypeEnum.SYMBOL) { //符号
            loadGifSticker("symbol", "gif_symbol");
        } else if (type == StickerTypeEnum.FONT) {  //字体
            loadGifSticker("font", "gif_font");
        } else if (type == StickerTypeEnum.EMOJI) {
            loadImageSticker("emoji");
        } else if (type == StickerTypeEnum.SUMMER) {
            loadImageSticker("summer");
        } else if (type == StickerTypeEnum.CARTOON_ARROW) {
            loadImageSticker("cartoon_arrow");
        } else if (type == StickerTypeEnum.HAND_PAINTED_STICKERS) {
            loadImageSticker("hand_painted_stickers");
        } else if (type == StickerTypeEnum.LINEAR_ARROW) {
            loadImageSticker("linear_arrow");
        } else if (type == StickerTypeEnum.CARTOON) {
            loadImageSticker("cartoon");
        } else if (type == StickerTypeEnum.BEACH) {
            loadImageSticker("beach");
        } else if (type == StickerTypeEnum.EMOJI_GIF) {
            loadGifSticker("emoji_gif", "gif_emoji");
        } else if (type == StickerTypeEnum.GMOJI_GIF) {
            loadGifSticker("gmoji_gif", "gif_gmoji");
        } else if (type == StickerTypeEnum.LIGHT_GIF) {
            // These three categories use a third of ScreenInfoUtil.screenWidth(context) instead of the default sixth,
            // so they show twice as wide: with 1080 the width is 360 instead of 180.
            loadGifSticker("light_gif", "gif_light", Math.round(ScreenInfoUtil.screenWidth(context)/3f));
        } else if (type == StickerTypeEnum.THUG_LIFE_GIF) {
            loadGifSticker("thug_life_gif", "gif_thug_life", Math.round(ScreenInfoUtil.screenWidth(context)/3f));
        } else if (type == StickerTypeEnum.FIRE) {
            loadImageSticker("fire", Math.round(ScreenInfoUtil.screenWidth(context)/3f));
        } else if (type == StickerTypeEnum.CMOJI_GIF) {
            loadGifSticker("cmoji_gif", "gif_cmoji");
        } else if (type == StickerTypeEnum.LOVEDAY_GIF) {
            loadGifSticker("loveday_gif", "gif_loveday");
        } else if (type == StickerTypeEnum.LOVEDDY_1) {
            loadImageSticker("loveday_1");
        } else if (type == StickerTypeEnum.PMOJI) {
            loadImageSticker("pmoji");
        } else if (type == StickerTypeEnum.QMOJI_GIF) {
            loadGifSticker("qmoji_gif", "gif_qmoji");
        } else if (type == StickerTypeEnum.RAINBOW) {
            loadImageSticker("rainbow");
        } else if (type == StickerTypeEnum.SOCIAL_ICON) {
            loadImageSticker("social_icon");
        } else if (type == StickerTypeEnum.TRAVEL) {
            loadImageSticker("travel");
        } else if (type == StickerTypeEnum.NY_1) {
            loadImageSticker("ny_1");
        } else if (type == StickerTypeEnum.NY_2) {
            loadImageSticker("ny_2");
        } else if (type == StickerTypeEnum.NY_3) {
            loadImageSticker("ny_3");
        } else if (type == StickerTypeEnum.PIGYEAR_1) {
            loadImageSticker("bigyear_1");
        } else if (type == StickerTypeEnum.PIGYEAR_2) {
            loadImageSticker("bigyear_2");
        }  else if (type == StickerTypeEnum.VALENTINE_1) {
            loadImageSticker("valentine_1");
        } else if (type == StickerTypeEnum.VALENTINE_2) {
            loadImageSticker("valentine_2");
        } else if (type == StickerTypeEnum.SPRING) {
            loadImageSticker("spring");
        } else if (type == StickerTypeEnum.HALLOWEEN_1) {
            loadImageSticker("halloween_1");
        } else if (type == StickerTypeEnum.HALLOWEEN_2) {
            loadImageSticker("halloween_2");
        } else if (type == StickerTypeEnum.HALLOWEEN_3) {
            loadImageSticker("halloween_3");
        }  else if (type == StickerTypeEnum.WHITE) {
            loadGifSticker("white_gif", "gif_white");
        } else if (type == StickerTypeEnum.STICKER_TKS_DAY) {
            loadImageSticker("tks_day");
        } else if (type == StickerTypeEnum.CHRISTMAS) {
            loadImageSticker("xmas_1");
        } else if (type == StickerTypeEnum.CHRISTMAS_1) {
            loadImageSticker("xmas_2");
        } else if (type == StickerTypeEnum.CHRISTMAS_2) {
            loadImageSticker("xmas_3");
        } else if (type == StickerTypeEnum.CHRISTMAS_3) {
            loadImageSticker("xmas_4");
        } else if (type == StickerTypeEnum.CHRISTMAS_4) {
            loadImageSticker("xmas_5");
        } else if (type == StickerTypeEnum.CHRISTMAS_GIF) {
            loadGifSticker("christmas_gif", "gif_christmas");
        } else if (type == StickerTypeEnum.EASTER_STICKER_01) {
            loadImageSticker("easter_sticker_01");
        }else if (type == StickerTypeEnum.EASTER_STICKER_02) {
            loadImageSticker("easter_sticker_02");
        } else if (type == StickerTypeEnum.EASTER_EASTER_03) {
            loadImageSticker("easter_easter_03");
        }else if (type == StickerTypeEnum.EASTER_GIF_04) {
            // Here the group name and the folder name are the same string, so files are read from
            // stickers/easter_gif_04 and the group is named gif_easter_gif_04.
            loadGifSticker("easter_gif_04", "easter_gif_04");
        }else if (type == StickerTypeEnum.EASTER_SPRING_06) {
            loadImageSticker("easter_spring_06");
        }else if (type == StickerTypeEnum.EASTER_CORONAVIRUS_07) {
            loadImageSticker("easter_coronavirus_07");
        } else if (type == StickerTypeEnum.MOTHERSDAY_2) {
            loadImageSticker("mothersday_1");
        }else if (type == StickerTypeEnum.STICKER_01) {
            loadImageSticker("sticker01");
        }else if (type == StickerTypeEnum.MOTHERSDAY_3) {
            loadImageSticker("mothersday_2");
        }else if (type == StickerTypeEnum.SPRING_05) {
            loadImageSticker("spring05");
        }else if (type == StickerTypeEnum.LUMINOUS_STICKERS) {
            loadImageSticker("luminous_stickers");
        }
    }

    /**
     * Chooses the resource class from the animation path: if the string contains "webp" anywhere,
     * folder names included, it builds a WebpStickerRes, otherwise a GifStickerRes. For example
     * "stickers/gif_symbol/gif/a.webp" gives WebpStickerRes and "stickers/gif_symbol/gif/a.gif"
     * gives GifStickerRes.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String iconFileName, String showFileName, int width) {
        if(showFileName.contains("webp")) {
            WebpStickerRes res = new WebpStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            res.setWebpPath(showFileName);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName(iconFileName);
            res.setShowWidth(width);
            return res;
        }

        GifStickerRes res = new GifStickerRes();
        res.setContext(context);
        res.setName(name);
        res.setGroupName(groupName);
        res.setGifPath(showFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setShowWidth(width);
        return res;
    }

    private void loadGifSticker(String name, String path) {
        // Default width is a sixth of ScreenInfoUtil.screenWidth(context), rounded: 1080 gives 180.
        loadGifSticker(name, path, Math.round(ScreenInfoUtil.screenWidth(context)/6f));
    }

    /**
     * Reads animated stickers from stickers/<path>, which must hold an icon folder and a gif
     * folder whose entries pair up by position: the k-th icon goes with the k-th animation.
     */
    private void loadGifSticker(String name, String path, int width) {
        try {
            String[] iconNames = context.getAssets().list("stickers/"+path+"/icon");
            String[] gifNames = context.getAssets().list("stickers/"+path+"/gif");
            int i = 0;
            // The loop runs over the animation list, so the icon folder needs at least as many
            // entries as the gif folder; extra icons are ignored.
            for(int k=0;k<gifNames.length;k++){
                String iconName = iconNames[k];
                String gifName = gifNames[k];
                // For SYMBOL the group is gif_symbol and the items are named symbol_0, symbol_1
                // and so on; the counter i always equals k.
                stickerResList.add(initResItem(context,  "gif_" + name, name + "_" + i , "stickers/"+path+"/icon/" + iconName, "stickers/"+path+"/gif/" + gifName, width));
                i ++ ;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same default width as the animated loader, a sixth of the screen width.
     */
    private void loadImageSticker(String name) {
        loadImageSticker(name, Math.round(ScreenInfoUtil.screenWidth(context)/6f));
    }

    /**
     * Reads every file directly inside stickers/<name>; there are no separate icon files here.
     */
    private void loadImageSticker(String name, int width) {
        try {
            String[] iconNames = context.getAssets().list("stickers/"+name);
            for(String iconName : iconNames){
                // For emoji and a file a.png the group is emoji, the item name emoji_a.png, and
                // the path stickers/emoji/a.png.
                stickerResList.add(initResItem(context,  name, name + "_" + iconName, "stickers/"+name+"/" + iconName, width));
            }
        }catch (IOException e) {
            // A listing failure leaves this category with no items, so getCount returns 0.
            e.printStackTrace();
        }

    }

    /**
     * Builds an ImgStickerRes that uses the given asset file as its image.
     */
    private  VideoStickerRes initResItem(Context context, String groupName, String name, String iconFileName, int width) {
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(context);
        res.setName(name);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setImageFileName(iconFileName);
        res.setGroupName(groupName);
        res.setShowWidth(width);
        return res;
    }

    @Override
    public int getCount() {
        // Returns the number of stickers the constructor found for this category, 0 if none
        // loaded.
        return stickerResList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Positions follow the order of the asset listing; an index outside the list makes
        // List.get throw IndexOutOfBoundsException.
        return stickerResList.get(index);
    }

    /**
     * Returns the category passed to the constructor, even when loading it produced no stickers.
     */
    public StickerTypeEnum getType() {
        return type;
    }
}

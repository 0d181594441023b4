/*
 * Loads image stickers from a diySticker folder under the app folder on external storage, but only
 * when the type is DIY, and sorts them newest first by a time read from each file name. Callers
 * read them through the WBManager methods, by index or by name. addRes puts the first entry of the
 * StickerSwap.resList shared list at the front. removeRes deletes the file, asks the media scanner
 * to rescan its path and drops the entry. When stickerType is null the list is never created, and
 * for any other non-DIY type it starts empty.
 */
package com.pribelio.prox.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pribelio.prox.type.StickerTypeEnum;
import com.pribelio.prox.utils.StickerSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class DiyStickerAssetsManager implements WBManager{
    /**
     * Entries in display order, newest first after loading; getRes(int) and removeRes read the
     * same index positions.
     */
    private List<ImgStickerRes> resList;
    private Context mContext;
    public DiyStickerAssetsManager(Context context,StickerTypeEnum stickerType){
        mContext = context;
        // A null type returns before the list is created, so resList stays null.
        if(stickerType==null){
            return;
        }
        resList = new ArrayList<>();
        if(stickerType==StickerTypeEnum.DIY) {
            initListFromNative();
        }
    }

    /**
     * Sorts by addTime in descending order, so an entry with time 200 comes before one with time
     * 100, and equal times compare as 0.
     */
    private class SortComparator implements Comparator<ImgStickerRes> {
        @Override
        public int compare(ImgStickerRes s1, ImgStickerRes s2) {
            long t1 = s1.getAddTime();
            long t2 = s2.getAddTime();
            if (t1 > t2) {
                return -1;
            }else if (t1 < t2) {
                return 1;
            }else {
                return 0;
            }
        }
    }
    private void initListFromNative(){

        String mainPath =  PlayerConstants.appFolderName;
        // The folder is <external storage>/<PlayerConstants.appFolderName>/diySticker; if it is
        // not a directory, nothing is loaded and the list stays empty.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + mainPath  + "/"+ "diySticker";
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] filesList = dir.listFiles();
            // File.listFiles returns null when the directory cannot be read.
            if (filesList == null) {
                return;
            }
            int length = filesList.length;
            // Every sticker starts at half the screen width, rounded, so a 1080 pixel wide screen
            // gives 540.
            int defWidth = Math.round(ScreenInfoUtil.getScreenWidth(mContext) * 0.5f);
            for(int i=0;i<length;i++){
                File imageFile = filesList[i];
                // Zero-length files are deleted from disk and get no entry.
                if(imageFile==null|| imageFile.length()==0){
                    imageFile.delete();
                    continue;
                }
                String imageFilePath = imageFile.getAbsolutePath();
                // Keeps only the part after the last slash, which is used as the entry name and as
                // the source of its time.
                String imageFileName = imageFilePath.substring(imageFilePath.lastIndexOf("/")+1);

                long createdTime = 0;
                try {
                    // The time is the text between the first underscore and the first dot:
                    // "img_12345.png" gives 12345. "abc.png" has no underscore, so start is -1 and
                    // "abc" fails to parse. A name with no dot gives end -1 and throws. Either
                    // failure falls back to the current time, which sorts the file as newest.
                    int start = imageFileName.indexOf("_");
                    int end = imageFileName.indexOf(".");
                    createdTime = Long.valueOf(imageFileName.substring(start + 1, end));
                }catch (Exception e){
                    createdTime=System.currentTimeMillis();
                }
                ImgStickerRes res = new ImgStickerRes();
                res.setContext(mContext);
                res.setName(imageFileName);
                // The same cached file serves as both the full image and the icon.
                res.setImageType(WBRes.LocationType.CACHE);
                res.setIconType(WBRes.LocationType.CACHE);
                res.setImageFileName(imageFilePath);
                res.setIconFileName(imageFilePath);
                res.setGroupName("diySticker");
                res.setShowWidth(defWidth);
                res.setAddTime(createdTime);
                resList.add(res);
            }
            // Sorting is skipped for zero or one entries.
            if(resList.size()>1){
                Comparator<ImgStickerRes> comp = new SortComparator();
                /*把集合元素按照4、3、2、1的顺序排列*/
                try {
                    // Any exception thrown while sorting is only printed, and the list keeps its
                    // current order.
                    Collections.sort(resList, comp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        Log.i("DiyStickerAssetsManager", "initData: "+resList.size());
    }
    /**
     * Puts the first element of StickerSwap.resList at index 0 so the newest sticker shows first.
     * Other elements of the shared list are ignored, and nothing happens when that list is null,
     * empty or starts with null.
     */
    public void addRes() {
        if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
            ImgStickerRes res = StickerSwap.resList.get(0);
            if (res != null) {
                resList.add(0,res);
            }
        }
    }
    @Override
    public int getCount() {
        Log.i("DiyStickerAssetsManager", "getCount: "+resList.size());
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return  resList.get(i);
    }
    /**
     * Indexes at or past the list size are ignored.
     */
    public void removeRes(int index){
        if(index>=resList.size()){
            return;
        }
        WBImageRes res = resList.get(index);
        File diyFile = new File(res.getImageFileName());
        if (diyFile.exists()) {
            diyFile.delete();
        }
        // The scan broadcast is sent even when the file was already gone, so the gallery drops the
        // path either way.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(diyFile);
        intent.setData(uri);
        mContext.sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片
        // The entry is removed last, so index still points at the same entry while its file is
        // deleted.
        resList.remove(index);
    }

    @Override
    public WBRes getRes(String name) {
        WBRes wbRes = null;
        for (int i = 0; i < resList.size(); i++) {
            wbRes = resList.get(i);
            if (wbRes.getName().compareTo(name) == 0) {
                return wbRes;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}

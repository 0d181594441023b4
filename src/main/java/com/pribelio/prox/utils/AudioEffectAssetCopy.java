/*
 * Copies bundled audio effect assets into the app's private files directory, keeping their
 * relative paths. copyPathAllAssets walks every folder under audio_effects and copies each file of
 * its audio subfolder through copyAssetsToDst. An integer stored under AUDIO_EFFECT_CHANGE_KEY
 * decides whether existing copies are replaced: when it differs from AUDIO_EFFECT_CHANGE_CODE,
 * everything is overwritten once and the code is saved, so later runs keep files already present.
 */
package com.pribelio.prox.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class AudioEffectAssetCopy {

    public static final String AUDIO_EFFECT_CHANGE_KEY = "audio_effect_change_key";
    public static final int AUDIO_EFFECT_CHANGE_CODE = 4;


    /**
     * Returns the destination path, also when the file already exists and isOverWrite is false, or
     * an empty string when opening, creating or copying throws, for example when srcPath is not an
     * asset.
     */
    public static String copyAssetsToDst(Context context, String srcPath,boolean isOverWrite) {
        try (InputStream is = context.getAssets().open(srcPath)) {
            String dstPath;
            dstPath = context.getFilesDir().getPath() + File.separator + srcPath;
            File file = new File(dstPath);

            if (file.exists()) {
                if(isOverWrite){
                    file.delete();
                }else {
                    return dstPath;
                }
            } else {
                // Parent folders are created first, since a nested srcPath such as
                // audio_effects/x/audio/y needs them before the file can be created.
                File dirs = new File(file.getParent());
                if (!dirs.exists())
                    dirs.mkdirs();
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                // buffer字节
                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
            }

            fos.flush();// 刷新缓冲区
            is.close();
            fos.close();
            return dstPath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static void copyPathAllAssets(Context context) {
        try {
            boolean isOverWrite = false;
            if(PreferencesUtil.getIntValue(context,"TAG",AUDIO_EFFECT_CHANGE_KEY)!=AUDIO_EFFECT_CHANGE_CODE){
                isOverWrite = true;
            }
            String bitmapPath = "audio_effects";
            String bitmapPaths[] = context.getAssets().list(bitmapPath);
            for (int a=0;a<bitmapPaths.length;a++){
                String audioPath = bitmapPath + File.separator + bitmapPaths[a] + File.separator + "audio";
                String audioPaths[] = context.getAssets().list(audioPath);
                for (int i=0;i<audioPaths.length;i++){
                    copyAssetsToDst(context,audioPath + File.separator + audioPaths[i],isOverWrite);
                }
            }
            // The code is saved only after the walk, so if listing the assets throws, the old
            // value stays and the next call overwrites again.
            if(isOverWrite){
                PreferencesUtil.putIntValue(context,"TAG",AUDIO_EFFECT_CHANGE_KEY,AUDIO_EFFECT_CHANGE_CODE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

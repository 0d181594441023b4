/*
 * Builds the list of music resources for one effect group by listing two asset folders under
 * audio_effects/<name>, icon and audio, and pairing each audio file with an icon and a display
 * name from childNames. All loading happens once, in the constructor, so the list is fixed
 * afterwards. getCount and getRes(int) then read it by index, in the order the audio folder was
 * listed. Lookup by name always returns null, and isRes always returns false.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import com.pribelio.prox.type.AudioEffectsTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class AudioEffectManager implements WBManager {
    private Context context;
    private List<MusicRes> musicResList;
    private AudioEffectsTypeEnum type;
    private String[] childNames;

    public AudioEffectManager(Context context, String name, String[] childNames, AudioEffectsTypeEnum type) {
        this.context = context;
        musicResList = new ArrayList<MusicRes>();
        this.type = type;
        this.childNames = childNames;
        loadAudioEffects(name);
    }

    /**
     * Fills a MusicRes: name is the display name, the icon is read from assets at path, and
     * playName is the asset path of the sound itself.
     */
    private MusicRes initResItem(Context context,String name, String path, String playName) {
        MusicRes stickerRes = new MusicRes();
        stickerRes.setContext(context);
        stickerRes.setName(name);
        stickerRes.setIconType(WBRes.LocationType.ASSERT);
        stickerRes.setMusicAssetsPath(playName);
        stickerRes.setIconFileName(path);
        return stickerRes;
    }

    private void loadAudioEffects(String name) {
        try {
            // Both listings come from the APK assets. An IOException from either is caught below
            // before any entry is added, so it leaves the list empty.
            String[] file = context.getAssets().list("audio_effects" + "/" + name + "/icon");
            String[] music = context.getAssets().list("audio_effects" + "/" + name + "/audio");
            if (file == null || music == null) return;
            // One entry per audio file. childNames needs at least music.length entries, or the
            // loop throws past its end. The icon folder also needs at least one file whenever
            // audio exists, because the fallback reads file[file.length - 1].
            for (int i = 0; i < music.length; i++) {
                // Reuse the last icon when there are fewer icons than audio files
                String iconName;
                if (file.length - 1 >= i) {
                    iconName = file[i];
                } else {
                    iconName = file[file.length - 1];
                }
                // Child names pair with audio files by position, so childNames[0] names music[0]
                // whatever that file is called.
                String childName = childNames[i];
                musicResList.add(initResItem(context, childName, "audio_effects" + "/" + name + "/icon" + "/" + iconName, "audio_effects" + "/" + name + "/audio" + "/" + music[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return musicResList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return musicResList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    public AudioEffectsTypeEnum getType() {
        return type;
    }
}

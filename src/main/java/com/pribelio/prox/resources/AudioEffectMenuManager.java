/*
 * Builds and holds, as a process-wide singleton, the five audio effect groups shown as a menu:
 * variety, transitions, animal, game and fart. Each group is an AudioEffectGroupRes whose
 * AudioEffectManager is created at once, so constructing this object lists and wraps all the
 * effect assets. Display names for each group's entries come from getChildNames and are matched to
 * the group's audio files by position.
 */
package com.pribelio.prox.resources;

import android.content.Context;

import com.pribelio.prox.R;
import com.pribelio.prox.type.AudioEffectsTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class AudioEffectMenuManager implements WBManager {
    private static AudioEffectMenuManager audioEffectsManager;
    private Context context;
    private List<AudioEffectGroupRes> audioEffectsResList;

    /**
     * The first caller's Context is kept for the life of the instance; later calls ignore their
     * argument and return the same object.
     */
    public static AudioEffectMenuManager getInstance(Context context) {
        if (audioEffectsManager == null) {
            audioEffectsManager = new AudioEffectMenuManager(context);
        }
        return audioEffectsManager;
    }

    private AudioEffectMenuManager(Context context) {
        // Must be assigned before the groups are built, because getChildNames reads string
        // resources through this field.
        this.context = context;
        audioEffectsResList = new ArrayList<>();
        // The localized group title is passed on as the manager's name, and AudioEffectManager
        // uses that name as the folder under audio_effects, so the asset folders must match the
        // title in the active locale.
        audioEffectsResList.add(initResItem(context, context.getResources().getString(R.string.variety), AudioEffectsTypeEnum.VARIETY));
        audioEffectsResList.add(initResItem(context, context.getResources().getString(R.string.transitions), AudioEffectsTypeEnum.TRANSITIONS));
        audioEffectsResList.add(initResItem(context, context.getResources().getString(R.string.animal), AudioEffectsTypeEnum.ANIMAL));
        audioEffectsResList.add(initResItem(context, context.getResources().getString(R.string.game), AudioEffectsTypeEnum.GAME));
        audioEffectsResList.add(initResItem(context,context.getResources().getString(R.string.fart),
                AudioEffectsTypeEnum.FART));
    }

    private String getString(int id) {
        return context.getResources().getString(id);
    }


    private AudioEffectGroupRes initResItem(Context context, String name, AudioEffectsTypeEnum type) {
        AudioEffectGroupRes stickerRes = new AudioEffectGroupRes();
        stickerRes.setContext(context);
        stickerRes.setName(name);
        stickerRes.setStickerManager(new AudioEffectManager(context, name, getChildNames(type), type));
        return stickerRes;
    }

    /**
     * Returns the entry names for one group in the order their audio files are matched: ten for
     * VARIETY and eight for each other listed type. FART uses plain two-digit labels instead of
     * string resources.
     */
    public String[] getChildNames(AudioEffectsTypeEnum type) {
        String[] str = null;
        if (type == AudioEffectsTypeEnum.VARIETY) {
            str = new String[]{getString(R.string.a_oh), getString(R.string.bleep), getString(R.string.variety_error), getString(R.string.slap), getString(R.string.triangle), getString(R.string.evil_laugh), getString(R.string.brainstorm), getString(R.string.wheaooo), getString(R.string.crow), getString(R.string.applause)};
        } else if (type == AudioEffectsTypeEnum.TRANSITIONS) {
            str = new String[]{getString(R.string.sword), getString(R.string.whirlwind), getString(R.string.wind), getString(R.string.transitions_speed), getString(R.string.motorcycle), getString(R.string.slow), getString(R.string.shining), getString(R.string.piano)};
        } else if (type == AudioEffectsTypeEnum.ANIMAL) {
            str = new String[]{getString(R.string.dog), getString(R.string.meow), getString(R.string.frog), getString(R.string.pig), getString(R.string.monkey), getString(R.string.lion), getString(R.string.chicken), getString(R.string.sheep)};
        } else if (type == AudioEffectsTypeEnum.GAME) {
            str = new String[]{getString(R.string.money), getString(R.string.boing), getString(R.string.pop_up), getString(R.string.fight), getString(R.string.jump), getString(R.string.ko), getString(R.string.ko3), getString(R.string.ready_go)};
        }else if (type==AudioEffectsTypeEnum.FART){
            str=new String[]{"01","02","03","04","05","06","07","08"};
        }
        // Any other type, null included, gets an empty array, so callers never receive null.
        if (str == null) {
            str = new String[0];
        }
        return str;
    }

    @Override
    public int getCount() {
        return audioEffectsResList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return audioEffectsResList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }
}

/*
 * Pairs a named resource entry with the AudioEffectManager holding its effects; setStickerManager
 * is the setter for that manager.
 */
package com.pribelio.prox.resources;

import mobi.alriro.lib.resource.WBRes;

public class AudioEffectGroupRes extends WBRes {
    private AudioEffectManager audioEffectManager;

    public AudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void setStickerManager(AudioEffectManager audioEffectsManager) {
        this.audioEffectManager = audioEffectsManager;
    }
}

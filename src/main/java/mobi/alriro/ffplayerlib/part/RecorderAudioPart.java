package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;

/** A voice recording on the music row; its source gets its file once the recording is written. */
public class RecorderAudioPart extends AudioPart {
    public RecorderAudioPart(AudioSource audioSource, long startTime, long endTime) {
        super(audioSource, startTime, endTime);
    }
}

package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.AsyncCodecEncoder;
import mobi.alriro.ffplayerlib.core.CodecEncoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

/** Reverses a part as the software recorder does, with the encoder working on a thread of its own. */
public class HardwareReverseRecorder extends SoftwareReverseRecorder {
    public HardwareReverseRecorder(VideoProject project, VideoPart part, Handler handler) {
        super(project, part, handler);
    }

    @Override
    protected CodecEncoder createEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        return new AsyncCodecEncoder(width, height, frameRate, sampleRate, bitRate);
    }
}

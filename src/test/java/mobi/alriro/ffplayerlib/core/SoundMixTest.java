/*
 * Checks the PCM that a source hands to the exporters through readSamples, getSampleStatus and
 * getSampleCount. A photo source has no sound until an AudioSource is attached, and the attached
 * music follows its AudioPart's seek position and fade-in. A clip source gives its own sound while
 * its VideoPart is seeked inside the part. After that it gives null with a status, and its volume
 * can be changed through the part. The peak helper measures loudness of the returned bytes.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sound a source gives the exporters: its own, mixed with the audio parts attached. */
@RunWith(RobolectricTestRunner.class)
public class SoundMixTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Samples are little-endian 16-bit. The low byte is masked to unsigned, and the high byte
     * keeps its sign through the shift.
     */
    private static int peak(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) (pcm[i] & 0xff | pcm[i + 1] << 8)));
        }
        return peak;
    }

    @Test
    public void aPhotoIsSilentUntilMusicIsAttachedAndTheMusicFadesIn() throws Exception {
        ImageVideoSource photo = new ImageVideoSource(TestMedia.photo(tmp.getRoot(), Color.RED));
        // With no audio attached there is nothing to read, and the status is -2.
        assertNull(photo.readSamples(1024));
        assertEquals(-2, photo.getSampleStatus());

        AudioSource music = new AudioSource();
        music.setPath(TestMedia.clip(tmp.getRoot(), 2));
        AudioPart part = new AudioPart(music, 0, 2000);
        part.setFadeInTime(1);
        // The fade-in time only applies once syncFadeTime is called.
        part.syncFadeTime();
        photo.addAudioSource(music);
        // Seeking the part to 0 puts the music at the very start of the fade-in. There the peak
        // stays under 400, against the tone's 8000.
        part.seekAudioByTime(0);
        byte[] start = photo.readSamples(1024);
        assertEquals(1, photo.getSampleStatus());
        assertEquals(1024, photo.getSampleCount());
        // At 1500 ms the fade is over and the tone plays near full level.
        part.seekAudioByTime(1500);
        byte[] later = photo.readSamples(1024);
        assertTrue("faded in: " + peak(start), peak(start) < 400);
        assertTrue("full: " + peak(later), peak(later) > 7000);
    }

    @Test
    public void aClipsOwnSoundFollowsItsPartAndEnds() throws Exception {
        SeekableVideoSource clip = new SeekableVideoSource();
        clip.setPath(TestMedia.clip(tmp.getRoot(), 1));
        VideoPart part = new VideoPart(clip, 0, clip.getFrameNumber());
        // 500 ms lies inside the one-second clip, so the seek succeeds and the clip's own tone is
        // read.
        assertTrue(part.seekAudioByTime(500));
        assertTrue(peak(clip.readSamples(1024)) > 7000);
        // 1000 ms is the part's end. The seek fails, and the next read gives null with status -2.
        assertFalse(part.seekAudioByTime(1000));
        assertNull(clip.readSamples(1024));
        assertEquals(-2, clip.getSampleStatus());
        part.setAudioVolume(0);
        // The new volume only takes effect after syncAudioVolume. checkAudioStatusChanges then
        // reports that a change was made.
        part.syncAudioVolume();
        assertTrue(part.checkAudioStatusChanges());
        part.seekAudioByTime(500);
        assertEquals(0, peak(clip.readSamples(1024)));
        // Seeking the source directly, past its one-second sound, gives status 4 instead of the -2
        // seen at the part's end.
        clip.seekAudio(5000);
        assertNull(clip.readSamples(1024));
        assertEquals("past the end of the sound", 4, clip.getSampleStatus());
    }
}

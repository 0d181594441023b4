package mobi.alriro.ffplayerlib.core;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * What the editor edits and the exporters render: the video parts laid end to end on the main
 * track, the audio, filters, frames, touch animations and stickers placed over them, the
 * background, and the output settings. Times are milliseconds.
 */
public class VideoProject {
    /** Receives export events when set. */
    public interface Logger {
        void log(String category, String event, String value);

        void logEvent(String category, String event, String value);
    }

    public static Logger logger;

    private static final float DEFAULT_FRAME_RATE = 30;
    private static final Comparator<TimedPart> BY_START = (a, b) -> Long.compare(a.getStartTime(), b.getStartTime());

    private final List<VideoPart> videoParts = new ArrayList<>();
    private final List<AudioPart> audioParts = new ArrayList<>();
    private final List<AudioGroup> audioGroups = new ArrayList<>();
    private final List<FilterPart> filterParts = new ArrayList<>();
    private final List<TimedPart> frameParts = new ArrayList<>();
    private final List<AbsTouchAnimPart> animParts = new ArrayList<>();
    private final List<VideoSticker> videoStickers = new ArrayList<>();

    private BackgroundRes backgroundRes;
    private boolean backgroundMirror;
    private Rotation2 rotate = Rotation2.ROTATE_0;
    private Watermark watermark;
    /** Width over height of the output; 0 until set. */
    private float aspectRatio;
    private float volume = 1;

    private OutputConfig outputConfig = OutputConfig.DPI_720;
    private int bitrate = OutputConfig.DPI_720.mbps;
    private int qualityLevel = 6;
    /** Bits per second of an audio-only export; 0 exports a video. */
    private int audioBitrate;
    private String outputName;
    private long startTime;

    private VideoReverse.ReverseType reverseType;
    private VideoReverse.ReverseStatus reverseStatus = VideoReverse.ReverseStatus.NONE;
    private String reverseVideoPath;

    // ---- video parts ----

    public void addVideoPart(VideoPart part) {
        videoParts.add(part);
        refresh();
    }

    public void addVideoPart(int index, VideoPart part) {
        videoParts.add(Math.max(0, Math.min(index, videoParts.size())), part);
        refresh();
    }

    public void removeVideoPart(VideoPart part) {
        int index = videoParts.indexOf(part);
        if (index < 0) {
            return;
        }
        videoParts.remove(index);
        // A transition needs the parts on both sides of its cut.
        if (index > 0) {
            videoParts.get(index - 1).setEndTransition(null, getFrameRate());
        }
        if (index < videoParts.size()) {
            videoParts.get(index).setHeadTransition(null);
        }
        refresh();
    }

    /** The part at the index, or null outside the list. */
    public VideoPart getVideoPart(int index) {
        if (index < 0 || index >= videoParts.size()) {
            return null;
        }
        return videoParts.get(index);
    }

    public int indexOfVideoPart(VideoPart part) {
        return videoParts.indexOf(part);
    }

    /** The live list of video parts. */
    public List<VideoPart> getVideoParts() {
        return videoParts;
    }

    public List<VideoPart> getParts() {
        return videoParts;
    }

    public int getVideoPartSize() {
        return videoParts.size();
    }

    public int getVideoPartCount() {
        return videoParts.size();
    }

    public int getVideoCount() {
        return videoParts.size();
    }

    /** Lays the video parts end to end from time 0. */
    public void refresh() {
        long time = 0;
        for (VideoPart part : videoParts) {
            part.layoutAt(time);
            time = part.getEndTime();
        }
    }

    /** Ready for playing or export: parts laid out and the output aspect fixed. */
    public void prepare() {
        refresh();
        if (aspectRatio <= 0 && !videoParts.isEmpty()) {
            aspectRatio = videoParts.get(0).getVideoSource().getAspectRatio();
        }
    }

    // ---- time ----

    public long getDuration() {
        return videoParts.isEmpty() ? 0 : videoParts.get(videoParts.size() - 1).getEndTime();
    }

    public long getTotalTime() {
        return getDuration();
    }

    /** Frames a second of the project: those of its first video part. */
    public float getFrameRate() {
        return videoParts.isEmpty() ? DEFAULT_FRAME_RATE : videoParts.get(0).getVideoSource().getFrameRate();
    }

    public int timeToFrame(long time) {
        return (int) (time * getFrameRate() / 1000);
    }

    public int timeToFrameNumber(long time) {
        return timeToFrame(time);
    }

    public int getFrameNumber(long time) {
        return timeToFrame(time);
    }

    public long frameToTime(long frame) {
        return Math.round(frame * 1000 / getFrameRate());
    }

    /** The frames the exporters write: every part's frames. */
    public int getTotalFrameCount() {
        int count = 0;
        for (VideoPart part : videoParts) {
            count += part.getFrameLength();
        }
        return count;
    }

    public int getFrameCount() {
        return getTotalFrameCount();
    }

    /** "mm:ss" of the milliseconds. */
    public String formatTime(double time) {
        long seconds = Math.round(time / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public String getTimeString(double time) {
        return formatTime(time);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    // ---- transitions ----

    public boolean hasTransition() {
        for (VideoPart part : videoParts) {
            if (part.getHeadTransition() != null) {
                return true;
            }
        }
        return false;
    }

    /** The renderer needs a second texture only when a transition blends two parts. */
    public boolean isTransTextureEnabled() {
        return hasTransition();
    }

    /** A transition fits before the part when a part precedes it and both outlast the transition. */
    public boolean isTransitionValid(VideoPart part) {
        VideoPart previous = getVideoPart(indexOfVideoPart(part) - 1);
        return previous != null && previous.getLengthInTime() >= Transition.DEFAULT_DURATION
                && part.getLengthInTime() >= Transition.DEFAULT_DURATION;
    }

    // ---- audio ----

    public void addAudioPart(AudioPart part) {
        audioParts.add(part);
        Collections.sort(audioParts, BY_START);
    }

    public void removeAudioPart(AudioPart part) {
        audioParts.remove(part);
        for (AudioGroup group : audioGroups) {
            group.getAudioParts().remove(part);
        }
    }

    public void removeRecorderPart(RecorderAudioPart part) {
        removeAudioPart(part);
    }

    /** The live list of audio groups. */
    public List<AudioGroup> getAudioGroups() {
        return audioGroups;
    }

    public int getAudioGroupSize() {
        return audioGroups.size();
    }

    public int getAudioGroupCount() {
        return audioGroups.size();
    }

    /** Every audio part: those placed alone, then those of the groups. */
    private List<AudioPart> allAudioParts() {
        List<AudioPart> all = new ArrayList<>(audioParts);
        for (AudioGroup group : audioGroups) {
            all.addAll(group.getAudioParts());
        }
        return all;
    }

    public AudioPart getAudioPart(int index) {
        List<AudioPart> all = allAudioParts();
        return index < 0 || index >= all.size() ? null : all.get(index);
    }

    public int getAudioPartSize() {
        return allAudioParts().size();
    }

    public int getAudioPartCount() {
        return getAudioPartSize();
    }

    /** The volume of the music groups. */
    public void setVolume(float volume) {
        this.volume = volume;
        for (AudioGroup group : audioGroups) {
            for (AudioPart part : group.getAudioParts()) {
                part.setAudioVolume(volume);
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    // ---- filters, frames, touch animations ----

    public void addFilterPart(FilterPart part) {
        filterParts.add(part);
    }

    public void removeFilterPart(FilterPart part) {
        filterParts.remove(part);
    }

    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    public int getFilterSize() {
        return filterParts.size();
    }

    public void addFramePart(FramePart part) {
        frameParts.add(part);
    }

    public void removeFramePart(TimedPart part) {
        frameParts.remove(part);
    }

    public List<TimedPart> getFrameParts() {
        return frameParts;
    }

    public void removeTouchAnimPart(AbsTouchAnimPart part) {
        animParts.remove(part);
    }

    public List<AbsTouchAnimPart> getAnimParts() {
        return animParts;
    }

    /** Frames and touch animations: the effects painted over time besides the filters. */
    public List<TimedPart> getEffectParts() {
        List<TimedPart> parts = new ArrayList<>(frameParts);
        parts.addAll(animParts);
        return parts;
    }

    public int getEffectSize() {
        return frameParts.size() + animParts.size();
    }

    public int getOverlaySize() {
        return frameParts.size();
    }

    public void removeEffectPart(TimedPart part) {
        frameParts.remove(part);
        animParts.remove(part);
    }

    public List<TimedPart> getTimedParts() {
        return getEffectParts();
    }

    public int getTimedPartCount() {
        return getEffectSize();
    }

    // ---- stickers ----

    public void addVideoSticker(VideoSticker sticker) {
        videoStickers.add(sticker);
    }

    /** The live list of stickers. */
    public List<VideoSticker> getVideoStickers() {
        return videoStickers;
    }

    public List<VideoSticker> getStickers() {
        return videoStickers;
    }

    public int getStickerSize() {
        return videoStickers.size();
    }

    // ---- any part ----

    /** Removes the part from whichever list holds it. */
    public void delPart(TimedPart part) {
        if (part instanceof VideoPart) {
            removeVideoPart((VideoPart) part);
        } else if (part instanceof AudioPart) {
            removeAudioPart((AudioPart) part);
        } else if (part instanceof AudioGroup) {
            audioGroups.remove(part);
        } else if (part instanceof FilterPart) {
            filterParts.remove(part);
        } else if (part instanceof VideoSticker) {
            videoStickers.remove(part);
        } else {
            removeEffectPart(part);
        }
    }

    public void removePart(TimedPart part) {
        delPart(part);
    }

    /** After a part's times changed: video parts are laid out again, other lists kept in time order. */
    public void updatePart(TimedPart part) {
        if (part instanceof VideoPart) {
            refresh();
        } else if (part instanceof AudioPart && audioParts.contains(part)) {
            Collections.sort(audioParts, BY_START);
        } else if (part instanceof FilterPart) {
            Collections.sort(filterParts, BY_START);
        }
    }

    public void updatePart(VideoSticker sticker) {
        updatePart((TimedPart) sticker);
    }

    // ---- look ----

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setBackground(BackgroundRes backgroundRes) {
        setBackgroundRes(backgroundRes);
    }

    public boolean isBackgroundMirror() {
        return backgroundMirror;
    }

    public void setBackgroundMirror(boolean backgroundMirror) {
        this.backgroundMirror = backgroundMirror;
    }

    public Rotation2 getRotate() {
        return rotate;
    }

    public void setRotate(Rotation2 rotation) {
        this.rotate = rotation;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    /** Width over height of the output: as set, else that of the first part's source, else 1. */
    public float getAspectRatio() {
        if (aspectRatio > 0) {
            return aspectRatio;
        }
        return videoParts.isEmpty() ? 1 : videoParts.get(0).getVideoSource().getAspectRatio();
    }

    /** As set; 0 while unset. */
    public float getVideoAspectRatio() {
        return aspectRatio;
    }

    public void setVideoAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    // ---- output ----

    public OutputConfig getOutputConfig() {
        return outputConfig;
    }

    public void setOutputConfig(OutputConfig outputConfig) {
        this.outputConfig = outputConfig;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** 4 for low, 6 for medium and 10 for high. */
    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public int getQuality() {
        return qualityLevel;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    /** Where the export goes: the chosen save folder, or the app folder on external storage. */
    public String getOutputPath() {
        if (outputName == null) {
            outputName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }
        File folder = getSaveFolder();
        folder.mkdirs();
        return new File(folder, outputName + (audioBitrate > 0 ? ".mp3" : ".mp4")).getAbsolutePath();
    }

    private static File getSaveFolder() {
        String chosen = PlayerConstants.saveFolderPath;
        if (chosen != null && !chosen.isEmpty()) {
            return new File(chosen);
        }
        return new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName);
    }

    // ---- reverse ----

    public void setReverseType(VideoReverse.ReverseType type) {
        this.reverseType = type;
    }

    /** Starting a reverse job names a new file for its reversed copy, in a hidden folder kept out of the works. */
    public void setReverseStatus(VideoReverse.ReverseStatus status) {
        if (status == VideoReverse.ReverseStatus.REVERSE && reverseStatus != status) {
            File folder = new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName + "/.reverse");
            folder.mkdirs();
            reverseVideoPath = new File(folder, "reverse_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        }
        this.reverseStatus = status;
    }

    public VideoReverse.ReverseStatus getReverseStatus() {
        return reverseStatus;
    }

    public String getReverseVideoPath() {
        return reverseVideoPath;
    }
}

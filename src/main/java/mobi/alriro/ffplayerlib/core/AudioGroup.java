package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.AudioPart;

/**
 * One piece of music laid end to end over a time range: the first part is the template, and the
 * range is filled with copies of its source window, the last one cut at the end.
 */
public class AudioGroup implements TimedPart {
    private final List<AudioPart> parts = new ArrayList<>();
    private long startTime;
    private long endTime;
    /** The window of the source that each copy plays. */
    private final long sourceStart;
    private final long sourceEnd;

    public AudioGroup(AudioPart part) {
        parts.add(part);
        startTime = part.getStartTime();
        endTime = part.getEndTime();
        sourceStart = part.getStartSourceTime();
        sourceEnd = part.getEndSourceTime();
    }

    public AudioPart getAudioPart() {
        return parts.isEmpty() ? null : parts.get(0);
    }

    public List<AudioPart> getAudioParts() {
        return parts;
    }

    public List<AudioPart> getParts() {
        return parts;
    }

    /** Lays copies of the template from the start until the end. */
    public void setStartAndEndTime(long start, long end) {
        AudioPart template = getAudioPart();
        startTime = start;
        endTime = end;
        if (template == null) {
            return;
        }
        long loop = Math.max(1, (long) ((sourceEnd - sourceStart) / template.getAudioSpeed()));
        parts.clear();
        for (long time = start; time < end; time += loop) {
            AudioPart part = parts.isEmpty() ? template : template.clone();
            part.setStartSourceTime(sourceStart);
            part.setStartTime(time);
            part.setEndTime(Math.min(time + loop, end));
            parts.add(part);
        }
        if (parts.isEmpty()) {
            parts.add(template);
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long startTime) {
        setStartAndEndTime(startTime, endTime);
    }

    @Override
    public void setEndTime(long endTime) {
        setStartAndEndTime(startTime, endTime);
    }

    @Override
    public AudioGroup clone() {
        AudioGroup group = new AudioGroup(getAudioPart().clone());
        group.setStartAndEndTime(startTime, endTime);
        return group;
    }
}

/*
 * Draws an AudioPart's waveform as a row of amplitude bars over its location. updateAudioDBs takes
 * samples from WaveformCache once ready for the source path, then update(rect) rebuilds barRects:
 * it reads the duration from the part, works out the time each bar covers, and feeds samples in
 * order to placeSample, which appends bars left to right. Every change to barRects and draw() lock
 * barRects, so a draw from another thread sees a whole list. Edits, moves and thumb selection do
 * nothing here; bars are derived only from location, part and samples.
 */
package mobi.alriro.videotracks.parts;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.WaveformCache;
import mobi.alriro.videotracks.WaveformCache.Sample;
import mobi.alriro.videotracks.WaveformCache.Waveform;

public class WaveformTrackView extends BaseTrack {
    /**
     * Time already covered by placed bars: interval * bar count + timeOffset.
     */
    private double lastDrawnTime;

    /**
     * Amplitude that maps to a full-height bar; larger amplitudes give bars taller than location.
     */
    private double maxSampleValue;
    private List<Sample> samples;

    private List<RectF> barRects;

    private long sampleDuration;
    private int barWidth;
    private int barOffset;
    private int barPadding;
    /**
     * -1 means use location's width.
     */
    private float widthOverride;
    private double sampleInterval;
    private double timeOffset;
    private Paint barPaint;

    /**
     * Below this usable width no bars are built.
     */
    private float minWidth;

    public WaveformTrackView(long duration, RectF location) {
        super();
        this.maxSampleValue=75;
        this.widthOverride=-1;
        this.sampleDuration=0;
        this.barWidth=2;
        this.barOffset=0;
        this.barPadding=3;
        this.sampleInterval=0;
        this.minWidth=90;
        this.timeOffset=0;
        this.location = location;

        barPaint = new Paint();
        barPaint.setColor(0xffFFB86F);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(1);

        samples = new ArrayList<Sample>();
        barRects = new ArrayList<RectF>();

        sampleDuration = duration;

        sampleInterval = getSampleInterval();

        // Bar width is in raw pixels (4 on non-large screens, else 2), while padding is converted
        // from dp.
        if (!VideoTracksConfig.isLargeScreen) {
            barWidth = 4;  // 屏幕较小的为4 其他为2
        } else {
            barWidth = 2;
        }
        barPadding = ScreenInfoUtil.dpToPx(VideoTracksConfig.appContext, barPadding);

    }

    private synchronized void addBar(final Sample sample) {
        synchronized (barRects) {
            // Height scales with amplitude, e.g. 37.5 of 75 in a 40px track gives 20px; bars grow
            // up from location.bottom.
            int barHeight = (int) ((sample.amplitude / maxSampleValue) * location.height());

            // x comes from the bar count, so bars are always contiguous regardless of sample time.
            float left = barRects.size() * barWidth;
            barRects.add(new RectF(location.left + barPadding + left, location.bottom
                    - barHeight, location.left + barPadding + left + barWidth, location.bottom));

            barOffset += barWidth;
        }
    }

    /*
     * Adds bars for the sample until the bars reach the sample's time.
     */
    private synchronized void placeSample(final Sample sample) {
        synchronized (barRects) {
            if (part != null) {
                final AudioPart audioPart = (AudioPart) part;
                // Samples outside the part's range add no bar and set timeOffset to the part's start
                // source time (before the range) or end time (after it).
                if (sample.time < audioPart.getStartSourceTime() || sample.time > audioPart.getEndTime()) {
                    timeOffset = sample.time < audioPart.getStartSourceTime()
                            ? audioPart.getStartSourceTime() : ((AudioPart) part).getEndTime();
                    return;
                }
            }

            // E.g. interval 100, 5 bars, offset 0 gives 500: a sample at 500 adds one bar, one at
            // 550 is skipped, one at 800 adds bars until 800 is covered, all at its amplitude, and
            // earlier samples are ignored.
            lastDrawnTime = sampleInterval * barRects.size() + timeOffset;
            if (lastDrawnTime == sample.time) {
                addBar(sample);
            } else if (sample.time > lastDrawnTime) {
                if (sampleInterval > (sample.time - lastDrawnTime))
                {
                    // omit sample
                } else {
                    while (true) {
                        if (sampleInterval * barRects.size() + timeOffset >= sample.time) {
                            break;
                        }
                        addBar(sample);
                    }
                }
            }
        }
    }

    private double getParentWidth() {
        // Usable width excludes barPadding on both sides.
        return (widthOverride == -1 ? location.width() : widthOverride) - barPadding * 2;
    }


    private double getSampleInterval() {

        // Time per bar; e.g. duration 10000 over width 206 with padding 3 and bar width 2 gives
        // 100 bars, so 100 per bar.
        return sampleDuration / (getParentWidth() / barWidth);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Locking barRects keeps draw from seeing the list mid-rebuild.
        synchronized (barRects) {
            if (barRects == null) {
                return;
            }
            for (int i = 0; i < barRects.size(); i++) {
                if (barRects.get(i) != null) {
                    canvas.drawRect(barRects.get(i), barPaint);
                }
            }
        }
    }

    @Override
    public void changeEndTime(long t) {

    }

    @Override
    public void changeStartTime(long t) {

    }

    @Override
    public boolean contains(BaseTrack t) {
        return false;
    }

    @Override
    public void movePart(float toX, float toY) {
    }

    @Override
    public void postCenterMobile(float toX, float toY) {

    }

    @Override
    public void postLeftThumb(float toX) {
    }

    @Override
    public void postRightThumb(float toX) {
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the bars' paint takes alpha.
        barPaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float toY) {

    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }

    @Override
    public void setTopMobile(float toY) {

    }

    @SuppressLint("NewApi")
    @Override
    public synchronized void postLocationData(float x, float y, float w, float h) {
        super.postLocationData(x, y, w, h);
    }

    @SuppressLint("NewApi")
    @Override
    public synchronized void setLocation(float w, float h) {
        super.setLocation(w, h);
    }

    @SuppressLint({"NewApi", "WrongCall"})
    public synchronized void update(RectF rect) {
        // A null rect leaves location and bars untouched; otherwise the given rect is kept by
        // reference.
        if (rect == null) {
            return;
        }
        this.location=rect;
        if (samples == null && samples.size() < 1) {
            return;
        }
        synchronized (barRects) {
            if (part != null) {
                // Duration comes from the part when present, else the constructor value.
                sampleDuration = (long) ((AudioPart) part).getLengthInTime();
            }
            // If the duration spans under 1 pixel, e.g. pxTimeScale 0.05 and 10000 gives 0.5, the
            // old bars stay.
            if (pxTimeScale * sampleDuration / 1000.0 < 1) {
                return;
            }
            // Bars are cleared before the width check, so a too-narrow track shows none.
            barRects.clear();
            if (getParentWidth() < minWidth) {
                return;
            }
            sampleInterval = getSampleInterval();
            // barOffset restarts at 4 and stops further samples once it reaches the usable width.
            barOffset = 4;
            timeOffset = 0;
            for (int i = 0; i < samples.size(); i++) {
                if (barOffset < getParentWidth()) {
                    placeSample(samples.get(i));
                }
            }
        }
    }

    public void updateAudioDBs() {
        synchronized (barRects) {
            // Requires part to be an AudioPart; samples are replaced only when the cache is ready
            // and non-empty, else earlier samples stay.
            AudioPart audioPart = (AudioPart) part;
            WaveformCache waveformCache = WaveformCache.getInstance();
            if (waveformCache.isReady(audioPart.getAudioSource().getPath())) {
                final Waveform sampleWaveform = waveformCache
                        .findWaveform(audioPart.getAudioSource().getPath());
                if (sampleWaveform != null && sampleWaveform.getSamples() != null && sampleWaveform.getSamples().size() > 0) {
                    samples = sampleWaveform.getSamples();
                }
            }
        }
        if (location != null) {
            // Rebuilds outside the lock; update takes the lock itself.
            update(location);
        }
    }

    @Override
    public void setPart(TimedPart p) {
        super.setPart(p);
        if(p instanceof RecorderAudioPart){
            barPaint.setColor(0xffFFB86F);
        }else {
            barPaint.setColor(0xffFFB86F);
        }
    }
}

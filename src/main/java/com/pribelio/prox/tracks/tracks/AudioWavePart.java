/*
 * Builds and draws a bar-style audio waveform for an AudioPart. Decibel samples arrive one by one
 * through setWaveform, which turns PCM bytes into a level, or in bulk from AudioTrackDbPool
 * through updateAudioDBs. calculateDrawLocation turns each sample into bars density pixels wide,
 * spaced in time by sampleInterval so the part's duration fills the width. update(RectF) throws
 * the bars away and rebuilds them from every stored sample. The drawRects list is shared between
 * these paths and draw(), and each touches it inside synchronized (drawRects). The editing and
 * dragging overrides do nothing, so the waveform only follows the part.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pribelio.prox.tracks.AudioTrackDbPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.BaseTrack;

/**
 * Description:画音频的波形的地方
 */

public class AudioWavePart extends BaseTrack {
    private Paint paint;
    /**
     * This level maps to the full height of location; a sample at 30 on a 100-pixel-high location
     * gives a 40-pixel bar.
     */
    private double maxDB = 75f; //音频波形的最大值
    private double currentTime;
    private long duration = 0;
    /**
     * This is the bar width and spacing in pixels: 2 on large screens, otherwise 4.
     */
    private int density = 2;
    /**
     * -1 means no width has been given yet, and location's width is used.
     */
    private float waveWidth = -1;
    /**
     * The time covered by one bar; see getSampleInterval.
     */
    private double sampleInterval = 0;
    private double startTime = 0;
    int currentWidth = 0;

    private List<AudioTrackDbPool.DBData> audioDBs;
    private List<RectF> drawRects;

    private long startTime111;
    private float miniWidth = 90;

    public AudioWavePart(long duration, RectF rectF) {
        this.location = rectF;

        paint = new Paint();
        paint.setColor(0xFF5270FF);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        audioDBs = new ArrayList<>();
        drawRects = new ArrayList<>();

        this.duration = duration;

        // This is worked out while density is still 2, so on small screens it is off until
        // setWaveform or update recomputes it.
        sampleInterval = getSampleInterval();

        if (!VideoTracksConfig.isLargeScreen) {
            density = 4;
        }

    }

    private synchronized void addDrawRects(AudioTrackDbPool.DBData data) {
        synchronized (drawRects) {
            int height = (int) (data.db / maxDB * location.height());
            // Bars sit side by side from location.left plus 2, indexed by how many already exist,
            // and rise from location.bottom.
            float x = drawRects.size() * density;
            drawRects.add(new RectF(
                    location.left + 2 + x,
                    location.bottom - height,
                    location.left + 2 + x + density,
                    location.bottom
            ));

            currentWidth += density;
        }
    }

    private synchronized void calculateDrawLocation(AudioTrackDbPool.DBData data) {
        synchronized (drawRects) {
            if (part != null) {
                AudioPart audioPart = (AudioPart) part;
                // Samples outside the part's source window add no bars, and bar timing restarts at
                // the source start.
                if (data.time < audioPart.getStartSourceTime() || data.time > audioPart.getEndSourceTime()) {
                    startTime = ((AudioPart) part).getStartSourceTime();
                    return;
                }
            }

            // currentTime is the time of the next bar slot. With interval 50, start 0 and 4 bars,
            // it is 200.
            currentTime = sampleInterval * drawRects.size() + startTime;
            if (currentTime == data.time) {
                addDrawRects(data);
            } else {
                if (data.time > currentTime) {
                    if (!(sampleInterval > (data.time - currentTime))) {
                        // For a late sample, the same level fills bars until the slots catch up.
                        // From currentTime 200, a time of 330 adds bars until 50·n ≥ 330, so n
                        // reaches 7 and three bars are added. A sample less than one interval
                        // ahead adds nothing.
                        while (!(sampleInterval * drawRects.size() + startTime >= data.time)) {
                            addDrawRects(data);
                        }
                    }
                } else {
                    addDrawRects(data);
                }
            }
        }
    }

    //获取父控件的宽
    private double getParentWidth() {
        // This leaves 4 pixels, which matches the 2-pixel start offset in addDrawRects.
        return (waveWidth == -1 ? location.width() : waveWidth) - 4.0;
    }

    private double getSampleInterval() {
        // This gives time per bar. With duration 10000, a width of 404 pixels and density 2, there
        // are 200 bars, so each covers 50.
        return duration / (getParentWidth() / (density));
    }

    @Override
    public void changeEndTime(long cut) {

    }

    @Override
    public void changeStartTime(long cut) {

    }

    public void clearDate() {
        // Only the samples are cleared; existing bars stay until the next rebuild.
        audioDBs.clear();
        currentWidth = 0;
    }

    @Override
    public boolean contains(BaseTrack track) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        //绘制随着播放变化的波形图
        synchronized (drawRects) {
            if (drawRects == null) {
                return;
            }
            for (int i = 0; i < drawRects.size(); i++) {
                if (drawRects.get(i) != null) {
                    canvas.drawRect(drawRects.get(i), paint);
                }
            }
        }
    }

    /**
     * 均匀处理数据，对数据进行一个渐变内插
     */

    void interpolation(AudioTrackDbPool.DBData data) {
        // A jump of more than 5 from the last stored level is pulled back toward it. A drop from
        // 40 to 20 becomes 32 (plus 60% of the gap), and a rise is cut by 70% of the gap.
        if (data.db < audioDBs.get(audioDBs.size() - 1).db) {
            int temp = (audioDBs.get(audioDBs.size() - 1).db - data.db);
            if (temp > 5) {
                data.db = (int) (data.db + temp * 0.6f);
            }
        } else if (data.db > audioDBs.get(audioDBs.size() - 1).db) {
            int temp = (data.db - audioDBs.get(audioDBs.size() - 1).db);
            if (temp > 5) {
                data.db = (int) (data.db - temp * 0.7f);
            }
        }
    }

    @Override
    public void movePart(float dx, float dy) {

    }

    @Override
    public synchronized void postLocationData(float dx, float dy, float left, float right) {
        super.postLocationData(dx, dy, left, right);
    }

    @Override
    public void postCenterMobile(float dx, float dy) {

    }

    @Override
    public void postLeftThumb(float dx) {

    }

    @Override
    public void postRightThumb(float dx) {

    }

    public void release() {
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
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public synchronized void setLocation(float left, float right) {
        super.setLocation(left, right);
    }

    @Override
    public void setBottomMoblie(float y) {

    }

    @Override
    public void setTopMobile(float y) {

    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
        if (part instanceof RecorderAudioPart) {
            paint.setColor(0xFF37B1AD);
        } else {
            paint.setColor(0xFF5270FF);
        }
    }

    public void setWavePaintColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    //根据分贝处理，得到波形
    public synchronized void setWaveform(byte[] bytes, double time, float waveWidth) {
        if (bytes == null) {
            return;
        }
        this.waveWidth = waveWidth;

        // The level is made positive with a floor of 1. For an all-zero buffer, pcm2DB returns
        // negative infinity, and the int cast and abs still end at 1 through this floor.
        int db = Math.abs((int) pcm2DB(bytes, bytes.length));
        if (db < 1) {
            db = 1;
        }
        AudioTrackDbPool.DBData data = new AudioTrackDbPool.DBData(db, time);
        if (audioDBs.size() > 1) {
            interpolation(data);
        }
        audioDBs.add(data);

        // Samples are always stored, but no bars are placed until the width reaches miniWidth.
        // Once the bars fill the width, new samples stop adding bars.
        if (getParentWidth() < miniWidth) {
            return;
        } else {
            if (currentWidth < getParentWidth()) {
                sampleInterval = getSampleInterval();
                calculateDrawLocation(data);
            }

        }

    }

    public synchronized void update(RectF rectF) {
        if (rectF == null) {
            return;
        }
        this.location = rectF;
        if (audioDBs == null && audioDBs.size() < 1) {
            return;
        }

        synchronized (drawRects) {
            if (part != null) {
                AudioPart audioPart = (AudioPart) part;
                // The duration is taken again from the part's source window, so trims change how
                // bars are spaced.
                duration = audioPart.getEndSourceTime() - audioPart.getStartSourceTime();
            }


            double durationShow = (duration * pxTimeScale) / 1000.0;

            // duration times pxTimeScale over 1000 is checked here, and bars are rebuilt only when
            // it is at least 1.
            if (durationShow >= 1) {
                drawRects.clear();
                if (getParentWidth() < miniWidth) {
                    return;
                }
                sampleInterval = getSampleInterval();
                // A fresh rebuild restarts bar timing at 0 and replays every stored sample in
                // order.
                currentWidth = 4;
                startTime = 0;
                for (int i = 0; i < audioDBs.size(); i++) {
                    if (currentWidth < getParentWidth()) {
                        calculateDrawLocation(audioDBs.get(i));
                    }
                }
            }
        }
    }

    public void updateAudioDBs() {
        startTime111 = new Date().getTime();
        synchronized (drawRects) {
            AudioPart audioPart = (AudioPart) part;
            AudioTrackDbPool instance = AudioTrackDbPool.getInstance();
            // Decoded levels replace the stored samples only when the pool has a non-empty list
            // for this source path; the bars are then rebuilt from location.
            if (instance.checkAudioDecode(audioPart.getAudioSource().getPath())) {
                AudioTrackDbPool.AudioDbData audioDbsFromPath = instance.getAudioDbsFromPath(audioPart.getAudioSource().getPath());
                if (audioDbsFromPath != null) {
                    if (audioDbsFromPath.getDbs() != null) {
                        if (audioDbsFromPath.getDbs().size() > 0) {
                            audioDBs = audioDbsFromPath.getDbs();
                        }
                    }
                }

            }
        }

        if (location != null) update(location);
    }

    /**
     * @param buffer 缓冲区
     * @param size   长度
     * @return 分贝
     */
    public double pcm2DB(byte[] buffer, int size) {
        double db = 0;
        double sum = 0;
        // The bytes are read as 16-bit little-endian samples, one pair per step, and the absolute
        // values are summed. An empty buffer returns 0.
        for (int i = 0; i < size; i += 2) {
            short s = byte2short(buffer[i], buffer[i + 1]);
            sum += Math.abs(s);
        }
        if (size > 0) {
            // 20·log10 of the mean absolute sample value.
            db = Math.log10(sum / (size / 2.0)) * 20;
        }
        return db;
    }

    public short byte2short(byte first, byte next) {
        // The first byte is masked to an unsigned low byte, and the second supplies the signed
        // high byte.
        return (short) (((next << 8) | first & 0xff));
    }
}

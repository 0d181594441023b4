/*
 * Builds and caches amplitude waveforms for audio files, keyed by path, on one background thread.
 * analyze queues a task that holds the samples lock throughout: it skips paths already cached, or
 * else decodes the file frame by frame into smoothed level samples and appends the finished
 * Waveform. findWaveform and isReady search the same list under that lock. The one listener gets
 * the path whether the waveform is new or was cached. A waveform joins the list only after its
 * whole decode, so until then lookups give null or false.
 */
package mobi.alriro.videotracks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.AudioSource;

public class WaveformCache {
    private final List<Waveform> samples;
    private static WaveformCache instance;
    /**
     * One worker runs tasks in submission order, so a repeat request for a path finds the result
     * of its first analysis.
     */
    private ExecutorService executor;//单线程池

    private OnFinishListener listener;

    private WaveformCache() {
        samples = Collections.synchronizedList(new ArrayList<Waveform>());
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * A lazy singleton; the method lock stops two threads from creating separate instances.
     */
    public synchronized static WaveformCache getInstance() {
        if (instance == null)
            instance = new WaveformCache();
        return instance;
    }

    /**
     * Scans linearly by exact path and returns the first match. A running analysis holds the
     * samples lock for its whole decode, so this call waits until that ends.
     */
    public synchronized Waveform findWaveform(String id) {
        synchronized (samples) {
            for (int i = 0; i < samples.size(); i++) {
                if (samples.get(i).getPath().equals(id)) {
                    return samples.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Unlike findWaveform, this keeps scanning, so with duplicate paths the last match's flag is
     * returned; false when none match.
     */
    public synchronized boolean isReady(String id) {
        synchronized (samples) {
            boolean ready = false;
            for (int i = 0; i < samples.size(); i++) {
                if (samples.get(i).getPath().equals(id)) {
                    ready = samples.get(i).ready;
                }
            }
            return ready;
        }
    }

    public synchronized void analyze(final AudioSource audioSource) {

        if (null == audioSource) {
            return;
        }

        try {
            if (TextUtils.isEmpty(audioSource.getPath())) {
                return;
            }
            if (null != executor)
                executor.execute(new Runnable() {
                    public void run() {
                        synchronized (samples) {
                            for (int i = 0; i < samples.size(); i++) {
                                if (samples.get(i).getPath().equals(audioSource.getPath())) {
                                    if (listener != null) {
                                        listener.onFinish(samples.get(i).getPath());
                                    }
                                    return;
                                }
                            }

                            AudioSource f = new AudioSource();
                            f.open(audioSource.getPath());
                            Waveform w = new Waveform(f.getPath());

                            f.seek(0);
                            int step = 400;
                            long time = 0;

                            while (true) {

                                byte[] buf = f.readFrame();

                                if (buf != null && buf.length > 1) {

                                    int frameSize = f.getFrameSize();
                                    time = (long) f.getCurrentTime();
                                    double dt = 0.0;

                                    // dt is the time skipped after each frame. With a 44100 Hz
                                    // source and frame size 1024, a frame lasts roughly 23 ms,
                                    // doubled to about 46 ms at 44100 Hz and above. On large
                                    // screens dt stays 0, so the seek targets the frame's own
                                    // time.
                                    if (!VideoTracksConfig.isLargeScreen) {
                                        dt = 1000.0 / (f.getSampleRate() / frameSize);
                                        if (f.getSampleRate() >= 44100) {
                                            dt = 2 * dt;
                                        }
                                    }
                                    // compute level
                                    int a = (int) computeLevel(buf, buf.length);
                                    a = Math.abs(a);
                                    // A silent frame gives log10(0), negative infinity, which
                                    // casts to Integer.MIN_VALUE; its absolute value is still
                                    // negative, so this floor makes it 1.
                                    if (a <= 0) a = 1;
                                    Sample s = new Sample(a, time);
                                    // smooth sharp jumps against the previous sample
                                    if (w.getSamples().size() > 1) {
                                        if (s.amplitude < w.getSamples().get(w.getSamples().size() - 1).amplitude) {
                                            int jia = w.getSamples().get(w.getSamples().size() - 1).amplitude - s.amplitude;
                                            if (jia > step / 80) {
                                                s.amplitude += 1.0f * 1.0f * jia * 0.6f;
                                            }
                                        } else if (s.amplitude > w.getSamples().get(w.getSamples().size() - 1).amplitude) {
                                            int jian = s.amplitude - w.getSamples().get(w.getSamples().size() - 1).amplitude;
                                            if (jian > step / 80) {
                                                s.amplitude -= 1.0f * 1.0f * jian * 0.7f;
                                            }
                                        }
                                    }

                                    w.addSample(s);
                                    w.setReady(true);

                                    // Decoding ends once the frame time passes the source
                                    // duration, or when readFrame gives null or at most one byte.
                                    if (time > audioSource.getDuration()) {
                                        break;
                                    }

                                    f.seek((long) (time + dt));
                                } else {
                                    break;
                                }
                            }

                            f.release();
                            // A file that yielded no frame is still cached, with ready left false.
                            samples.add(w);

                            if (listener != null) {
                                listener.onFinish(w.getPath());
                            }
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public static class Sample {
        public int amplitude;
        public double time;

        public Sample(int a, double t) {
            amplitude = a;
            time = t;
        }
    }

    public interface OnFinishListener {
        void onFinish(String id);
    }

    public static class Waveform {
        private String path;
        private List<Sample> samples;

        private boolean ready = false;

        public Waveform(String id) {
            this.path = id;
            samples = new ArrayList<>();
        }

        public String getPath() {
            return path;
        }

        public List<Sample> getSamples() {
            return samples;
        }

        public void addSample(Sample s) {
            if (samples == null) {
                samples = new ArrayList<>();
            }
            samples.add(s);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    /**
     * Reads the buffer as signed 16-bit little-endian samples and returns 20·log10 of the mean of
     * their magnitudes.
     * An empty buffer returns 0.
     */
    public double computeLevel(final byte[] inBuf, final int len) {
        double sum = 0.0;

        // Each step reads inBuf[p + 1], so len must be even and within inBuf; a mean magnitude of
        // 1000 gives a level of 60.
        for (int p = 0; p < len; p += 2) {
            final double amplitude = combineBytes(inBuf[p], inBuf[p + 1]);
            sum += Math.abs(amplitude);
        }

        sum /= len / 2.0;

        if (len > 0) {
            return 20.0 * Math.log10(sum);
        } else {
            return 0.0;
        }
    }

    public short combineBytes(final byte b1, final byte b2) {
        // b2 is the high byte and keeps its sign, and the mask stops b1's sign from spreading:
        // 0x34 and 0x12 give 0x1234, which is 4660.
        return (short) ((b2 << 8) | (b1 & 0xFF));
    }
}

/*
 * Keeps one shared cache of loudness curves, one per audio path, and builds each curve on a single
 * background thread. postLoadAudio queues a task that steps through the source and reads a PCM
 * chunk at each step. pcm2DB, using byte2short, turns each chunk into a decibel value, which is
 * smoothed against the previous value and stored with its time in an AudioDbData. Finished entries
 * go into the shared list, which checkAudioDecode and getAudioDbsFromPath search by path. The
 * listener hears about each path once its task ends. release stops the worker and forgets the
 * instance, so the next getInstance call starts a fresh pool.
 */
package com.pribelio.prox.tracks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.videotracks.VideoTracksConfig;

public class AudioTrackDbPool {
    /**
     * Shared between the worker thread and callers; every lookup and the whole decode run hold
     * this list's lock, so a lookup waits while a decode is in progress.
     */
    private final List<AudioDbData> audioDatas = Collections
        .synchronizedList(new ArrayList<AudioDbData>());
    private VideoIconLoadListener loadListener;
    /**
     * With one thread, queued loads run one at a time, in the order they were posted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private static AudioTrackDbPool pool;

    private AudioTrackDbPool() {

    }

    /**
     * Lazily creates the single instance, and creates it again after release has set it back to
     * null.
     */
    public static synchronized AudioTrackDbPool getInstance() {
        if (pool == null) {
            pool = new AudioTrackDbPool();
        }
        return pool;
    }

    /**
     * Returns false when the path is unknown. The loop does not break, so if a path appeared twice
     * the last entry's flag would win.
     */
    public synchronized boolean checkAudioDecode(String path) {
        boolean isCache = false;
        synchronized (audioDatas) {
            for (int i = 0; i < audioDatas.size(); i++) {
                if (audioDatas.get(i).getPath().equals(path)) {
                    isCache = audioDatas.get(i).isCache;
                }
            }
        }
        return isCache;
    }

    /**
     * Returns the first entry whose path equals the given one, or null if there is none.
     */
    public synchronized AudioDbData getAudioDbsFromPath(String path) {
        synchronized (audioDatas) {
            for (int i = 0; i < audioDatas.size(); i++) {
                if (audioDatas.get(i).getPath().equals(path)) {
                    return audioDatas.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Reads the bytes as 16-bit little-endian samples in pairs, so len should be even and no
     * larger than bsrc. It averages the absolute amplitudes over len/2 samples and returns
     * 20·log10 of that mean. For example, a mean of 1000 gives 60. A len of 0 returns 0, and an
     * all-silent chunk gives log10(0), which is negative infinity.
     */
    public double pcm2DB(byte[] bsrc, int len) {
        double ret = 0;
        double sum = 0;
        for (int i = 0; i < len; i += 2) {
            short sample = byte2short(bsrc[i], bsrc[i + 1]);
            sum += Math.abs(sample);
        }
        if (len > 0) {
            // 平均值
            double sumMean = sum / ((double) len / 2);
            // 分贝值
            ret = 20.0 * Math.log10(sumMean);
        }
        return ret;
    }



    /**
     * One point on a loudness curve: an integer level and the source time at which it was read.
     */
    public static class DBData {
        public int db;
        public double time;

        public DBData(int db, double time) {
            this.db = db;
            this.time = time;
        }

        public int getDb() {
            return db;
        }

        public double getTime() {
            return time;
        }

        public void setDb(int db) {
            this.db = db;
        }

        public void setTime(double time) {
            this.time = time;
        }
    }

    /**
     * The curve for one path. isCache becomes true once at least one point has been stored.
     */
    public static class AudioDbData {
        private String path;
        private List<DBData> dbs;
        private boolean isCache = false;

        public AudioDbData(String path) {
            this.path = path;
            dbs = new ArrayList<>();
        }

        /**
         * Rebuilds the list if setDbs(null) has cleared it.
         */
        public void addDbs(DBData dbData) {
            if (dbs == null) {
                dbs = new ArrayList<>();
            }
            dbs.add(dbData);
        }

        public List<DBData> getDbs() {
            return dbs;
        }

        public String getPath() {
            return path;
        }

        public boolean isCache() {
            return isCache;
        }

        public void setCache(boolean cache) {
            isCache = cache;
        }

        public void setDbs(List<DBData> dbs) {
            this.dbs = dbs;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }

    /**
     * Returns at once for a null source or an empty path. Otherwise the work runs later on the
     * worker thread, and onFinish is called from that thread. If execute is called after release
     * has shut the executor down, it throws RejectedExecutionException, which the catch below
     * prints.
     */
    public synchronized void postLoadAudio(final AudioSource source) {
        if (source == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(source.getPath())) {
                return;
            }
            if (executorService != null) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (audioDatas) {
                            for (int i = 0; i < audioDatas.size(); i++) {
                                // If the path is already cached, the listener is told straight
                                // away and nothing is decoded again.
                                if (audioDatas.get(i).getPath().equals(source.getPath())) {
                                    if (loadListener != null) {
                                        loadListener.onFinish(audioDatas.get(i).getPath());
                                    }
                                    return;
                                }
                            }

                            // Decodes through a separate AudioSource opened on the same path, so
                            // the caller's source is never moved.
                            AudioSource audioSource = new AudioSource();
                            audioSource.setPath(source.getPath());
                            AudioDbData data = new AudioDbData(audioSource.getPath());
                            audioSource.seekTo(0L);

                            int frameSize;
                            byte[] chunk;
                            double duration, nextDuration;
                            long currentTime;
                            DBData dbData;
                            while (true) {
                                chunk = audioSource.readPcm();
                                // A null chunk, or one with fewer than two bytes, ends the curve.
                                if (chunk == null || chunk.length <= 1) {
                                    break;
                                }
                                frameSize = audioSource.getFrameSize();
                                currentTime = (long) audioSource.getCurrentTime();
                                duration = 0;
                                if (!VideoTracksConfig.isLargeScreen) {
                                    // Step size between reads. For example, a sample rate of 44100
                                    // and a frame size of 1024 give about 1000 / 43 ≈ 23.3, which
                                    // is doubled to about 46.5 because the rate is at least 44100.
                                    // On a large screen the step stays 0, so each seek aims at the
                                    // current time.
                                    duration = (double) (1000)
                                            / (audioSource.getSampleRate() / frameSize);
                                    if (audioSource.getSampleRate() >= 44100) {
                                        duration = 2 * duration;
                                    }
                                }

                                // When the chunk is silent, the -Infinity result casts to
                                // Integer.MIN_VALUE, whose Math.abs is still negative, so the
                                // check below turns it into 1. The level is therefore always at
                                // least 1.
                                int pcm2db = Math.abs((int) pcm2DB(chunk, chunk.length));
                                if (pcm2db <= 0) {
                                    pcm2db = 1;
                                }
                                dbData = new DBData(pcm2db, nextDuration = currentTime);
                                // soften large jumps relative to the previous value
                                if (data.getDbs().size() > 1) {
                                    int oddTime;
                                    if (dbData.db < data.getDbs().get(data.getDbs().size() - 1).db) {

                                        oddTime = data.getDbs().get(data.getDbs().size() - 1).db
                                                - dbData.db;
                                        if (oddTime > 5) {
                                            dbData.db += (int) (0.6f * (float) oddTime);
                                        }

                                    } else if (dbData.db > data.getDbs().get(data.getDbs().size() - 1).db) {

                                        oddTime = dbData.db
                                                - data.getDbs().get(data.getDbs().size() - 1).db;
                                        if (oddTime > 5) {
                                            dbData.db = (int) (dbData.db - 0.7f * (float) oddTime);
                                        }

                                    }
                                }
                                data.addDbs(dbData);

                                data.setCache(true);
                                // Stops once the read position passes the caller's source
                                // duration, so the last stored point can lie just past the end.
                                if (currentTime > source.getDuration()) {
                                    break;
                                }
                                // Seeks from the current time by one step rather than reading in
                                // sequence.
                                audioSource.seekTo((long) (nextDuration + duration));
                            }
                            audioSource.release();
                            // The entry is added even when no chunk was read; in that case isCache
                            // stays false.
                            audioDatas.add(data);

                            if (loadListener != null) {
                                loadListener.onFinish(data.getPath());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * b1 is the low byte and b2 the high byte. Masking b1 with 0xff stops sign extension, so b1 =
     * (byte)0xFF and b2 = 0 give 255, and 0x34 with 0x12 gives 0x1234.
     */
    public short byte2short(byte b1, byte b2) {
        short out = 0;
        out = (short) (((b2 << 8) | b1 & 0xff));
        return out;
    }


    /**
     * Queued tasks may still finish after this call, but they add to a list this instance no
     * longer serves.
     */
    public synchronized void release() {
        executorService.shutdown();
        audioDatas.clear();
        pool = null;
    }

    public void setLoadListener(VideoIconLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface VideoIconLoadListener {
        void onFinish(String path);
    }
}

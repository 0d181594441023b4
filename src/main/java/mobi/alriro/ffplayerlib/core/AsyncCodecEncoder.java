package mobi.alriro.ffplayerlib.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The encoder that works on a thread of its own: each frame or sound chunk is queued and the
 * call returns at once; a failure shows in the calls after it. Finishing waits for the queue.
 */
public class AsyncCodecEncoder extends CodecEncoder {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "AsyncCodecEncoder");
        thread.setDaemon(true);
        return thread;
    });

    public AsyncCodecEncoder(int width, int height, int frameRate, int audioSampleRate, int videoBitRate) {
        super(width, height, frameRate, audioSampleRate, videoBitRate);
    }

    @Override
    protected void submit(Runnable job) {
        if (!worker.isShutdown()) {
            worker.execute(job);
        }
    }

    @Override
    public void finish() {
        worker.shutdown();
        try {
            worker.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.finish();
    }

    @Override
    public void release() {
        worker.shutdownNow();
        super.release();
    }
}

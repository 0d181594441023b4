package mobi.alriro.ffplayerlib.core;

/** Export progress: start, progress in thousandths, stop when the file is written, or an error. */
public interface RecordListener {
    void start();

    void codingProgress(int progress);

    void stop();

    void onError();
}

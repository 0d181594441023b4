package mobi.alriro.ffplayerlib.core;

/** An export engine: writes the project it was built with to the project's output path. */
public interface Recorder {
    void startRecording(RecordListener listener);

    void stopRecording();
}

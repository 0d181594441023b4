/*
 * Builds media files, layouts, touches and waits for the timeline tests. Photos are one-colour
 * PNGs, videos are green MPEG-4 clips written with JavaCV, and music is a WAV written byte by
 * byte. Layout sizes a view to the 720 px width, draw renders it to a bitmap, and await and drag
 * idle the main looper so posted work runs. Events stores the last value of each callback the
 * tests check.
 */
package mobi.alriro.videotracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.rules.TemporaryFolder;

/** Media files, a phone-sized layout, touches and waits for the timeline tests. */
public class TrackFixtures {
  /**
   * 720 px is the 360 dp width at xhdpi's double density used by the timeline tests.
   */
  public static final int WIDTH = 720;

  /** A photo clip of one colour, shown for the given number of 40 ms frames. */
  public static ImageVideoPart photo(TemporaryFolder tmp, int color, int frames) throws Exception {
    File file = tmp.newFile();
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The part spans frames 0 to frames.
    return new ImageVideoPart(new ImageVideoSource(file.getPath()), 0, frames);
  }

  /** A pure green 25 fps MPEG-4 clip of the given number of frames. */
  public static VideoPart video(TemporaryFolder tmp, int frames) throws Exception {
    // nanoTime keeps several clips in one folder from sharing a name.
    String path = new File(tmp.getRoot(), "clip" + System.nanoTime() + ".mp4").getPath();
    FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, 64, 48);
    recorder.setFormat("mp4");
    recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
    recorder.setFrameRate(25);
    recorder.start();
    // Three unsigned bytes per pixel, in blue, green, red order.
    Frame frame = new Frame(64, 48, Frame.DEPTH_UBYTE, 3);
    ByteBuffer bgr = (ByteBuffer) frame.image[0];
    // The frame's native memory comes uncleared: blue and red are written too, or the clip takes
    // whatever the heap held.
    for (int i = 0; i < bgr.capacity(); i++) {
      // In BGR order, index 1 of each pixel is green, so every pixel is 0, 255, 0.
      bgr.put(i, (byte) (i % 3 == 1 ? 255 : 0));
    }
    for (int i = 0; i < frames; i++) {
      recorder.record(frame);
    }
    // stop finishes the file; release frees the recorder's native memory.
    recorder.stop();
    recorder.release();
    SeekableVideoSource source = new SeekableVideoSource();
    source.setPath(path);
    return new VideoPart(source, 0, frames);
  }

  /** An 8 kHz mono WAV whose loudness swells and fades. */
  public static AudioSource music(TemporaryFolder tmp, int millis) throws Exception {
    File file = tmp.newFile("music" + System.nanoTime() + ".wav");
    // 8 kHz is 8 samples a millisecond, e.g. 4000 ms gives 32000 samples.
    int n = 8 * millis;
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeBytes("RIFF");
      // 36 header bytes after this field, plus 2 bytes per sample; reverseBytes turns
      // DataOutputStream's big-endian into WAV's little-endian.
      out.writeInt(Integer.reverseBytes(36 + 2 * n));
      out.writeBytes("WAVEfmt ");
      out.writeInt(Integer.reverseBytes(16));
      // Two 16-bit fields in one int: format 1 (PCM) and 1 channel.
      out.writeInt(Integer.reverseBytes(0x10001));
      out.writeInt(Integer.reverseBytes(8000));
      // Byte rate 8000 samples * 2 bytes.
      out.writeInt(Integer.reverseBytes(16000));
      // Block align 2 and 16 bits a sample.
      out.writeInt(Integer.reverseBytes(0x100002));
      out.writeBytes("data");
      out.writeInt(Integer.reverseBytes(2 * n));
      for (int i = 0; i < n; i++) {
        // Samples run from 100 to 2900, never below zero, swelling and fading over 2π * 2000
        // samples, about 1.57 s.
        out.writeShort(Short.reverseBytes((short) (1500 + 1400 * Math.sin(i / 2000.0))));
      }
    }
    AudioSource source = new AudioSource();
    source.setPath(file.getPath());
    return source;
  }

  public static <T extends View> T layout(T view, int height) {
    // Measures at exactly the given size before layout, so the view has its width before drawing.
    view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, WIDTH, height);
    return view;
  }

  public static Bitmap draw(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    // Draws in software onto a bitmap as large as the view.
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  public static boolean hasColor(Bitmap bitmap, int color) {
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        // Only an exact ARGB match counts.
        if (bitmap.getPixel(x, y) == color) {
          return true;
        }
      }
    }
    return false;
  }

  /** Runs the main looper until the condition holds, failing after five seconds. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    // At most 100 rounds of 50 ms, about 5 s; each round idles the looper so posted results
    // arrive.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** One finger down at (x, y), moved by dx in ten steps, then lifted. */
  public static void drag(View view, float x, float y, float dx) {
    long t = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      // Ten moves 20 ms apart, each a tenth of dx further, then the lift at 220 ms.
      view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
    }
    view.onTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Records what the timeline tells the editor. */
  public static class Events implements MultipleTracksView.TracksListener {
    /**
     * Boxed so null means the callback never came; each holds the last value given.
     */
    public Boolean cutEnable;
    public Integer frame;
    public Long moveTo;
    public Long partTime;

    @Override public void changePartTime(long time) { partTime = time; }
    @Override public void onAddVideoClick() { }
    @Override public void onCancelSelect() { }
    @Override public void onClickVideoPart(VideoPart part) { }
    @Override public void onClickPart(TimedPart part) { }
    @Override public void onClickTransition(VideoPart part) { }
    @Override public void moveToTime(long time) { moveTo = time; }
    @Override public void onPausePlay() { }
    @Override public void moveFrameNumber(int frameNumber) { frame = frameNumber; }
    @Override public void changeCutEnable(boolean enable) { cutEnable = enable; }
  }
}

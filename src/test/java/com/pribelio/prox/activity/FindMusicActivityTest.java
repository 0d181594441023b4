/*
 * Tests the music picker against a stubbed media stack. ShadowMediaPlayer reports every source as
 * 28 seconds long, and each player the screen creates is recorded in players. DeviceMusic stands
 * in for the device's audio with a single song. Pager pages are looked up by the
 * android:switcher:<pager id>:<position> fragment tag. Tests pick rows, drag the trim bar's
 * thumbs, and check the static FindMusicActivity.musicRes, the result code and the state of each
 * preview player.
 */
package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.pribelio.prox.R;
import com.pribelio.prox.resources.MusicManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music picker: bundled and device pages, a previewed and trimmed track handed to the editor. */
@RunWith(RobolectricTestRunner.class)
public class FindMusicActivityTest {
  private final List<MediaPlayer> players = new ArrayList<>();
  private FindMusicActivity activity;

  /** The device's music as MediaStore gives it. */
  public static class DeviceMusic extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
      // addRow needs one value per requested column. The row therefore assumes the screen asks for
      // four columns, in the title, artist, path and duration order that the assertions read back.
      MatrixCursor cursor = new MatrixCursor(columns);
      cursor.addRow(new Object[] {"Song", "Band", "/sdcard/Music/song.mp3", 61000});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Before
  public void start() {
    // MediaInfo(28000, 0) gives every data source a 28000 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(28000, 0));
    // Each MediaPlayer created after this point is appended, so players.get(0) is the first
    // preview started.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // Registers DeviceMusic under the media authority, the one MediaStore content uris use.
    Robolectric.buildContentProvider(DeviceMusic.class).create("media");
    activity = Robolectric.buildActivity(FindMusicActivity.class).setup().get();
    // Runs the work setup posted to the main looper, so that the pager fragments and their lists
    // exist before tests search them.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ListView page(int position) {
    return activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView().findViewById(R.id.list_music);
  }

  private static void pick(ListView list, int position) {
    // getChildAt uses the on-screen child index, which equals the adapter position only while the
    // list is scrolled to the top.
    list.performItemClick(list.getChildAt(position), position, position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void drag(View view, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    // Each step pairs an action with a flag, where 0 means the start x and 1 the end x. This gives
    // down at fromX, then move and up at toX, all at half the view's height.
    for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1] == 0 ? fromX : toX, y, 0));
    }
  }

  @Test
  public void firstPageListsTheBundledMusicAndTheOtherTheDevicesAudio() {
    ListView bundled = page(0);
    assertEquals(MusicManager.getInstance().getCount(), bundled.getAdapter().getCount());
    assertEquals("Lucky day", ((MusicRes) bundled.getAdapter().getItem(0)).getMusicName());

    activity.findViewById(R.id.btn_my_music).performClick();
    ListView device = page(1);
    assertEquals(1, device.getAdapter().getCount());
    MusicRes song = (MusicRes) device.getAdapter().getItem(0);
    assertEquals("Song", song.getMusicName());
    assertEquals("/sdcard/Music/song.mp3", song.getMusicNativePath());
    assertEquals(61000, song.getMusicTotalTime());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.img_select_my_music).getVisibility());
  }

  @Test
  public void aTrimmedTrackIsHandedBackWithItsWindow() {
    FindMusicActivity.musicRes = null;
    ListView bundled = page(0);
    pick(bundled, 2);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_share).getVisibility());
    // The pick also starts a preview in the first MediaPlayer created.
    assertTrue(players.get(0).isPlaying());

    View bar = page(0).getRootView().findViewById(R.id.music_controller);
    // Draws the bar once into an off-screen bitmap before any touch arrives.
    bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    // Thumbs are 30 dp wide, so half a thumb is the inset of each centre, and valid is the track
    // the centres travel. The middle and a quarter of the 28000 ms track give 14000 and 7000 ms.
    float half = ScreenInfoUtil.dip2px(activity, 30) / 2f;
    float valid = bar.getWidth() - 2 * half;
    drag(bar, bar.getWidth() - half, half + valid / 2);
    drag(bar, half, half + valid / 4);

    activity.findViewById(R.id.btn_share).performClick();
    assertEquals(FindMusicActivity.AUDIO, shadowOf(activity).getResultCode());
    // The track is handed back through the static musicRes, not through intent extras.
    assertNull(shadowOf(activity).getResultIntent().getExtras());
    MusicRes chosen = FindMusicActivity.musicRes;
    // The result is a separate object from the bundled entry, so the trim does not alter the
    // bundled list.
    assertNotSame(MusicManager.getInstance().getRes(2), chosen);
    assertEquals("The only girl", chosen.getMusicName());
    // The tolerance is one pixel of track time, 28000 / valid, plus 1 ms for rounding.
    assertEquals(7000, chosen.getStartTime(), 28000 / valid + 1);
    assertEquals(14000, chosen.getEndTime(), 28000 / valid + 1);
    assertTrue(new File(chosen.getMusicNativePath()).isFile());
    assertTrue(activity.isFinishing());
    // Leaving the screen releases the last preview player, which leaves its shadow in the END
    // state.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
  }

  @Test
  public void startingAPreviewOnOnePageStopsTheOther() {
    pick(page(0), 0);
    MediaPlayer bundled = players.get(0);
    assertTrue(bundled.isPlaying());
    pick(page(1), 0);
    // Picking on the device page ends the bundled page's player, not just pauses it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(bundled).getState());
    assertTrue(players.get(1).isPlaying());
  }
}

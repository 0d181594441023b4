/*
 * Drives Studio the way a user reaches it, from Home through the drafts screen's "My works" tab,
 * over two empty files in the app's save folder, and checks their order, the player and share
 * intents, in-place MP3 playback and deletion. Store stands in for the media store under its
 * authority and records one {table, path} row per insert, so a test can see which rows a delete
 * removed. Setup clears those static rows before registering the provider, because the list
 * outlives each test. The files' modification times, 1000 and 2000 ms, fix the order: the MP3 is
 * cell 0 and the MP4 is cell 1.
 */
package com.pribelio.prox.activity;

import static com.pribelio.prox.activity.VideoManageAtyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.pribelio.prox.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Studio's "My works": the videos and MP3s in the save folder, played, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
  /**
   * Scratch folder for the decoded clip that the cover test copies over the empty video; it is
   * removed after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File video;
  private File audio;

  /** The media store: rows by table; a delete through the files table reaches every table. */
  public static class Store extends ContentProvider {
    /**
     * Static so the test can read the rows held by whichever Store instance Robolectric built;
     * each row is {table name, file path}.
     */
    static final List<Object[]> rows = new ArrayList<>();

    private static String table(Uri uri) {
      return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Only the DATA path is kept, and the given URI comes back unchanged rather than as a row
      // URI.
      rows.add(new Object[] {table(uri), values.getAsString(MediaStore.MediaColumns.DATA)});
      return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      int before = rows.size();
      // A delete through the "file" table removes matching rows of every table, any other table
      // only its own rows; rows match on path alone, against the first selection argument, so the
      // selection text is ignored. With two rows and one removed, this returns 2 - 1 = 1.
      rows.removeIf(row -> (table(uri).equals("file") || table(uri).equals(row[0])) && row[1].equals(args[0]));
      return before - rows.size();
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // No cursor is served; these tests only insert and delete.
      return null;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /** Two works in the save folder, the MP3 the newer, their rows in the video table: deleting must reach an MP3's there too. */
  @Before
  public void works() throws Exception {
    Store.rows.clear();
    // Registering under MediaStore.AUTHORITY routes the app's content resolver calls to Store
    // instead of the real media store.
    Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    File folder = new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName);
    folder.mkdirs();
    // The MP4 at 1000 ms is older than the MP3 at 2000 ms, so a newest-first list puts the MP3
    // first.
    video = save(new File(folder, "trip.mp4"), 1000);
    audio = save(new File(folder, "trip.mp3"), 2000);
    // The MP3 is an empty file, so the shadow media player is given media info for its path: 1000
    // ms long, prepared with no delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /**
   * Creates the empty file, backdates it and inserts its row into the video table, the MP3's
   * included, which is why deleting an MP3 must reach the video table.
   */
  private static File save(File file, long time) throws Exception {
    // createNewFile returns false for a file that already exists, so the test fails rather than
    // reusing an older file.
    assertTrue(file.createNewFile());
    file.setLastModified(time);
    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.Media.DATA, file.getPath());
    RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    return file;
  }

  /** Home's Studio, then its "My works" tab: the works listed. */
  private StudioActivity studio() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.btn_studio).performClick();
    VideoManageAty drafts = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup().get();
    TextView tab = drafts.findViewById(R.id.gallery_tab_second);
    assertEquals("My works", tab.getText().toString());
    tab.performClick();
    StudioActivity studio = Robolectric.buildActivity(StudioActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
    // Waits until position 1 has a view holder, that is until both works are bound and laid out.
    waitFor(() -> cell(studio, 1) != null);
    return studio;
  }

  private static View cell(StudioActivity studio, int position) {
    // findViewHolderForAdapterPosition gives null until the position is laid out, so cell returns
    // null until then.
    RecyclerView.ViewHolder holder = ((RecyclerView) studio.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  private static TextView button(StudioActivity studio, int position, int id) {
    // Assumes the cell is laid out; callers use it only after studio() has waited for the cells.
    return cell(studio, position).findViewById(id);
  }

  /** The text of the cell's view, once the cell is laid out. */
  private static String text(StudioActivity studio, int position, int id) {
    return cell(studio, position) == null ? null : button(studio, position, id).getText().toString();
  }

  private Uri shared(File file) {
    // The content URI the app is expected to hand out for a file, built with the same provider
    // authority.
    return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), SysConfig.FILE_PROVIDER, file);
  }

  @Test
  public void worksAreListedNewestFirstAndAVideoOpensInThePlayer() throws Exception {
    StudioActivity studio = studio();
    // Newest first: the MP3 (2000 ms) comes before the MP4 (1000 ms).
    assertEquals("trip.mp3", text(studio, 0, R.id.txt_name));
    assertEquals("trip.mp4", text(studio, 1, R.id.txt_name));
    // A video's play button is expected to leave the app for an external viewer.
    button(studio, 1, R.id.btn_play).performClick();
    Intent play = shadowOf(studio).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals(shared(video), play.getData());
    assertEquals("video/*", play.getType());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aVideosCoverIsItsFirstFrame() throws Exception {
    // Replaces the empty video with a real decodable clip so a cover can be drawn from it.
    Files.copy(new File(TestMedia.clip(tmp.getRoot(), 1)).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
    // The copy updates the modification time, so it is set back to 1000 ms to keep the MP4 at
    // position 1.
    video.setLastModified(1000);
    StudioActivity studio = studio();
    ImageView cover = cell(studio, 1).findViewById(R.id.img_cover);
    // The cover is decoded off the main thread, so this waits for a bitmap to reach the ImageView.
    waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
    Bitmap frame = ((BitmapDrawable) cover.getDrawable()).getBitmap();
    // The green channel at the frame's centre must be within 8 of the grey that TestMedia gives
    // frame 0.
    assertEquals(TestMedia.grey(0), Color.green(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)), 8);
  }

  @Test
  public void anMp3PlaysInPlaceUntilTappedAgain() throws Exception {
    StudioActivity studio = studio();
    // Drops the intents that opened Studio, so the null check below sees only what the play tap
    // starts.
    shadowOf(studio).clearNextStartedActivities();
    button(studio, 0, R.id.btn_play).performClick();
    assertNull(shadowOf(studio).getNextStartedActivity());
    // The MP3 plays inside Studio, and its button's label changes to "Stop" once playback has
    // begun.
    waitFor(() -> "Stop".equals(text(studio, 0, R.id.btn_play)));
    button(studio, 0, R.id.btn_play).performClick();
    waitFor(() -> "Play".equals(text(studio, 0, R.id.btn_play)));
  }

  @Test
  public void shareSendsTheWorkThroughTheFileProvider() throws Exception {
    StudioActivity studio = studio();
    button(studio, 1, R.id.btn_share).performClick();
    Intent share = shadowOf(studio).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(shared(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    // The receiving app can read the content URI only if the intent grants read permission.
    assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void deleteRemovesTheFileAndItsMediaStoreRow() throws Exception {
    StudioActivity studio = studio();
    button(studio, 0, R.id.btn_delete).performClick();
    // Deleting the MP3 removes the file itself.
    assertFalse(audio.exists());
    // Only the MP4's row is left, so the delete reached the MP3's row even though it was inserted
    // into the video table.
    assertEquals(1, Store.rows.size());
    assertEquals(video.getPath(), Store.rows.get(0)[1]);
    // The adapter drops the deleted work, and the MP4 moves up to position 0.
    waitFor(() -> ((RecyclerView) studio.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1
        && "trip.mp4".equals(text(studio, 0, R.id.txt_name)));
  }
}

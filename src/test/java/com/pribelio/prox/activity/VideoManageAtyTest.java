/*
 * Drives the video and photo picker end to end under Robolectric, against a fake media store that
 * holds two empty video files and one 130 by 98 PNG. Each test reaches the picker through Home's
 * Start button, taps rows in the video list and cells in the photo grid, then either confirms
 * through the size dialog or hands a crop or trim result back by hand. Media's rows are static and
 * the Before method refills them for every test, while picks are read back from
 * GallerySeletedAdapter's static selection list. waitFor advances the main looper and also sleeps
 * for real, so work on other threads can post back before the asserts run.
 */
package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.widgets.adapters.GallerySeletedAdapter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Start's picker: the gallery's videos and photos, picking them in order, trimming, cropping and confirming. */
@RunWith(RobolectricTestRunner.class)
public class VideoManageAtyTest {
  /**
   * Holds the media files and the external storage folder; JUnit deletes it after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();

  /** The media store: rows of id, file and name under the video and image tables. */
  public static class Media extends ContentProvider {
    /**
     * Rows are {id, file path, display name}; they are static because Robolectric creates the
     * provider instance itself, so tests fill them through the class.
     */
    static final List<Object[]> videos = new ArrayList<>();
    static final List<Object[]> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // A URI ending in a numeric id, such as one ending in /2, returns only the row with that id;
      // any other URI returns the whole table.
      String last = uri.getLastPathSegment();
      boolean item = last.matches("\\d+");
      MatrixCursor cursor = new MatrixCursor(projection);
      // Any path without "/video/" reads the image rows.
      for (Object[] row : uri.getPath().contains("/video/") ? videos : images) {
        if (!item || row[0].toString().equals(last)) {
          Object[] values = new Object[projection.length];
          for (int i = 0; i < projection.length; i++) {
            // Every column other than _id and _data gets the display name, so a projection of _id
            // plus one other column gives {1, "a.mp4"} for the first video.
            values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("_data") ? row[1] : row[2];
          }
          cursor.addRow(values);
        }
      }
      return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Resolves the file through the same query with only _data, so an item URI opens its own
      // row's path, read-only.
      Cursor row = query(uri, new String[] {"_data"}, null, null, null);
      row.moveToFirst();
      return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Only reads are backed; type, insert, delete and update return null or zero.
     */
    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Before
  public void gallery() throws IOException {
    Media.videos.clear();
    Media.images.clear();
    // The video files are created empty.
    Media.videos.add(new Object[] {1, tmp.newFile("a.mp4").getPath(), "a.mp4"});
    Media.videos.add(new Object[] {2, tmp.newFile("b.mp4").getPath(), "b.mp4"});
    // A 130 by 98 photo, whose width over height the original-size test expects.
    Media.images.add(new Object[] {3, photo("c.png", 130, 98), "c.png"});
    // Registered under the media store's authority, so MediaStore content URIs resolve to this
    // provider.
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    // Gives each test an empty external storage folder; the unsavable-crop test plants a file in
    // it.
    ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder().toPath());
  }

  private String photo(String name, int width, int height) throws IOException {
    File file = tmp.newFile(name);
    try (OutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Up to 300 rounds of 20 ms looper time plus a 10 ms real sleep, which is about 6 s of looper
    // time and 3 s of real time before giving up.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(10);
    }
    // Checking once more makes a timeout fail the test instead of returning quietly.
    assertTrue(done.getAsBoolean());
  }

  /** Home's Start, with the picker's video page listed. */
  private VideoManageAty start() throws InterruptedException {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.btn_start).performClick();
    // The started activity is not launched by Robolectric, so its intent is captured and used to
    // build the picker with the same extras.
    Intent intent = shadowOf(home).getNextStartedActivity();
    VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class, intent).setup().get();
    // The holder at position 1 exists only after both video rows are bound.
    waitFor(() -> videos(picker).findViewHolderForAdapterPosition(1) != null);
    return picker;
  }

  private static RecyclerView videos(VideoManageAty picker) {
    return picker.findViewById(R.id.recycler_view);
  }

  private static GridView photos(VideoManageAty picker) throws InterruptedException {
    picker.findViewById(R.id.gallery_tab_second).performClick();
    // The grid is looked up inside the loop because it may not exist until the second tab is
    // shown.
    waitFor(() -> {
      GridView grid = picker.findViewById(R.id.grid);
      return grid != null && grid.getChildCount() > 0;
    });
    return picker.findViewById(R.id.grid);
  }

  private static void tapVideo(VideoManageAty picker, int position) {
    videos(picker).findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  private static void tapPhoto(GridView grid, int position) {
    // The position is also passed as the item id.
    grid.performItemClick(grid.getChildAt(position), position, position);
  }

  /** Confirms the selection and picks the output size in the dialog by its button's id. */
  static void confirm(VideoManageAty picker, int sizeButton) throws InterruptedException {
    picker.findViewById(R.id.gallery_confirm).performClick();
    // The size dialog is waited for because it may open only after other work posts to the main
    // looper.
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(sizeButton).performClick();
    dialog.findViewById(R.id.btn_video_size_confirm).performClick();
  }

  private String pref(String key) {
    // Reads the "Tag" preferences, where the picker writes its selection.
    return PreferencesUtil.get(context, "Tag", key);
  }

  @Test
  public void startListsTheGallerysVideosAndPhotosOnTwoTabs() throws Exception {
    VideoManageAty picker = start();
    assertEquals(context.getString(R.string.picker_video), ((TextView) picker.findViewById(R.id.gallery_tab_first)).getText());
    assertEquals(2, videos(picker).getAdapter().getItemCount());
    // Both video rows must lay out at the same height.
    assertEquals(videos(picker).getChildAt(1).getHeight(), videos(picker).getChildAt(0).getHeight());
    GridView grid = photos(picker);
    assertEquals(1, grid.getAdapter().getCount());
    // Photo cells must be square.
    assertEquals(grid.getChildAt(0).getWidth(), grid.getChildAt(0).getHeight());
  }

  @Test
  public void itemsPickedInOrderAreWrittenWithTheChosenSizeAndOpenTheEditor() throws Exception {
    VideoManageAty picker = start();
    // Picks go in the order second video, photo, first video; the keys 0 to 2 below must follow
    // that order.
    tapVideo(picker, 1);
    tapPhoto(photos(picker), 0);
    tapVideo(picker, 0);
    assertEquals(3, ((RecyclerView) picker.findViewById(R.id.gallery_selected_list)).getAdapter().getItemCount());

    confirm(picker, R.id.btn_video_size_4b5);
    assertEquals(3, PreferencesUtil.getInt(context, "Tag", "gallery_video_info_number_key"));
    // The 4:5 button is stored as 4 / 5 = "0.8".
    assertEquals("0.8", pref("PRE_SELECTION_VIDEO_SIZE"));
    Gson gson = new Gson();
    assertEquals(Media.videos.get(1)[1], gson.fromJson(pref("gallery_select_video_info_key0"), VideoItemInfo.class).getPath());
    assertEquals(Media.images.get(0)[1], gson.fromJson(pref("gallery_select_video_info_key1"), MediaItemInfo.class).getPath());
    assertEquals(Media.videos.get(0)[1], gson.fromJson(pref("gallery_select_video_info_key2"), VideoItemInfo.class).getPath());
    Intent editor = shadowOf(picker).getNextStartedActivity();
    assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(5, editor.getIntExtra("video_time", 0));
    // The picker finishes itself once the editor is started.
    assertTrue(picker.isFinishing());
  }

  @Test
  public void theOriginalSizeIsTheFirstItemsProportion() throws Exception {
    VideoManageAty picker = start();
    tapPhoto(photos(picker), 0);
    tapVideo(picker, 0);
    confirm(picker, R.id.btn_video_size_original_size);
    // The photo is picked first, so the original size is its 130 / 98 ratio, about 1.3265.
    assertEquals(130 / 98.0, Double.parseDouble(pref("PRE_SELECTION_VIDEO_SIZE")), 1e-6);
  }

  @Test
  public void aSecondTapTakesTheItemOut() throws Exception {
    VideoManageAty picker = start();
    GridView grid = photos(picker);
    tapVideo(picker, 0);
    tapPhoto(grid, 0);
    // Tapping the same video again removes it, leaving only the photo, and the button label counts
    // what is left.
    tapVideo(picker, 0);
    assertEquals(1, GallerySeletedAdapter.videoManageSelect.size());
    assertEquals(Media.images.get(0)[1], GallerySeletedAdapter.videoManageSelect.get(0).getPath());
    assertEquals("Next (1)", ((TextView) picker.findViewById(R.id.gallery_confirm)).getText().toString());
  }

  @Test
  public void aPickerThatTheSystemRecreatedStillTakesPicks() throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.btn_start).performClick();
    // recreate() destroys and rebuilds the activity, so picks go to the rebuilt instance.
    VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup().recreate().get();
    waitFor(() -> videos(picker).findViewHolderForAdapterPosition(1) != null);
    tapVideo(picker, 0);
    tapPhoto(photos(picker), 0);
    assertEquals(2, GallerySeletedAdapter.videoManageSelect.size());
    confirm(picker, R.id.btn_video_size_1b1);
    assertEquals(VideoActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
  }

  /** A video and the photo picked, the photo cropped at the ratio and handed back: the photo's item. */
  private MediaItemInfo cropThePhoto(int ratio) throws Exception {
    VideoManageAty picker = start();
    tapVideo(picker, 0);
    GridView grid = photos(picker);
    tapPhoto(grid, 0);
    // The cut button shows on the cell only after the photo is picked, so the test waits for it.
    waitFor(() -> grid.getChildAt(0).findViewById(R.id.btn_cut).isShown());
    grid.getChildAt(0).findViewById(R.id.btn_cut).performClick();
    Intent crop = shadowOf(picker).getNextStartedActivity();
    // selectPos is 1 because the photo is the second pick, after the video.
    assertEquals(1, crop.getIntExtra("selectPos", -1));
    CuttingImageActivity cropping = Robolectric.buildActivity(CuttingImageActivity.class, crop).setup().get();
    CropImageView view = cropping.findViewById(R.id.crop_image_view);
    // The ratio is chosen only once the crop view has loaded the image.
    waitFor(() -> view.getWholeImageRect() != null);
    cropping.findViewById(ratio).performClick();
    cropping.findViewById(R.id.img_confirm).performClick();
    waitFor(cropping::isFinishing);
    // Robolectric does not pass results between activities, so the cropper's result goes back by
    // hand, with the crop intent as the request.
    shadowOf(picker).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
    return GallerySeletedAdapter.videoManageSelect.get(1);
  }

  /**
   * Native graphics make the crop decode and scale real pixels.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPhotoCroppedAt16To9OnANewInstallReplacesItsItem() throws Exception {
    MediaItemInfo item = cropThePhoto(R.id.btn_video_size_16b9);
    Bitmap cropped = BitmapFactory.decodeFile(item.getPath());
    // The saved file must be 16 / 9, about 1.778 wide per unit of height, within 0.005.
    assertEquals(16 / 9f, cropped.getWidth() / (float) cropped.getHeight(), 0.005);
    // The replaced item keeps the photo's media id 3.
    assertEquals(3, item.getId());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aCropThatCannotBeSavedLeavesThePhoto() throws Exception {
    // A plain file under the app folder's name blocks that folder from being made, so saving fails
    // and the item must keep the photo's own path.
    new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName).createNewFile();
    assertEquals(Media.images.get(0)[1], cropThePhoto(R.id.btn_video_size_1b1).getPath());
  }

  @Test
  public void aTrimmedVideoKeepsItsPlaceWithItsFrames() throws Exception {
    VideoManageAty picker = start();
    tapVideo(picker, 0);
    tapVideo(picker, 1);
    videos(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_cut).performClick();
    Intent cut = shadowOf(picker).getNextStartedActivity();
    assertEquals("com.pribelio.prox.activity.CuttingVideoActivity", cut.getComponent().getClassName());

    // Stands in for the trimming screen: frames 10 and 40 are set on the JSON the picker sent,
    // which goes back with RESULT_OK.
    VideoItemInfo trimmed = new Gson().fromJson(cut.getStringExtra("cutting_video_key"), VideoItemInfo.class);
    trimmed.setStartFrameIndex(10);
    trimmed.setEndFrameIndex(40);
    shadowOf(picker).receiveResult(cut, android.app.Activity.RESULT_OK,
        new Intent().putExtra("cutting_video_key", new Gson().toJson(trimmed)));
    // The second pick must keep its place at index 1 and carry the returned frames.
    VideoItemInfo item = (VideoItemInfo) GallerySeletedAdapter.videoManageSelect.get(1);
    assertEquals(Media.videos.get(1)[1], item.getPath());
    assertEquals(10, item.getStartFrameIndex());
    assertEquals(40, item.getEndFrameIndex());
  }
}

/*
 * Drives the cutout screen from an intent that carries a solid red photo generated in the
 * temporary folder. open waits until the crop view knows the image bounds, and done presses cutout
 * and waits for the activity to finish. done then checks the result code, the one sticker added to
 * the static StickerSwap.resList and the folder it was saved in, and decodes the saved file so
 * each test can check its pixels. The last test blocks saving by putting a plain file where the
 * sticker folder goes.
 */
package com.pribelio.prox.activity;

import static com.pribelio.prox.activity.VideoManageAtyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import com.pribelio.prox.R;
import com.pribelio.prox.utils.StickerSwap;
import java.io.File;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A DIY sticker cut out of a picture that is shared to the app or handed over by its uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();

  /** The screen for the intent, its red picture loaded. */
  private CutoutActivity open(Intent intent) throws Exception {
    CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
    CropImageView crop = cutout.findViewById(R.id.crop_image_view);
    // The picture loads asynchronously, and until getWholeImageRect is non-null pressing cutout
    // would have no image to crop.
    waitFor(() -> crop.getWholeImageRect() != null);
    return cutout;
  }

  /** Done: the sticker handed back with 4097, as its saved picture. */
  private Bitmap done(CutoutActivity cutout) throws Exception {
    cutout.findViewById(R.id.btn_cutout).performClick();
    // Saving ends with the activity finishing, so the result code and the sticker list are read
    // only after that.
    waitFor(cutout::isFinishing);
    assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(cutout).getResultCode());
    assertEquals(1, StickerSwap.resList.size());
    ImgStickerRes sticker = StickerSwap.resList.get(0);
    File file = new File(sticker.getImageFileName());
    // The parent is external storage plus appFolderName plus diySticker, which is the same path
    // the last test blocks with a file.
    assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName + "/diySticker"), file.getParentFile());
    return BitmapFactory.decodeFile(file.getPath());
  }

  private Uri picture() throws Exception {
    return Uri.fromFile(new File(TestMedia.photo(tmp.getRoot(), Color.RED)));
  }

  @Test
  public void aSharedPictureIsCutToAShape() throws Exception {
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture());
    // Resolving through the package manager checks that the manifest's filter sends an image/png
    // ACTION_SEND to this activity, not only that the activity can be built directly.
    assertEquals(CutoutActivity.class.getName(), context.getPackageManager().resolveActivity(send, 0).activityInfo.name);
    CutoutActivity cutout = open(send);
    cutout.findViewById(R.id.btn_shape).performClick();
    // The first shape of assets/cutout/shape is the circle.
    ViewGroup shapes = cutout.findViewById(R.id.cutout_content);
    ((ViewGroup) ((ViewGroup) ((ViewGroup) shapes.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
    Bitmap sticker = done(cutout);
    // A transparent corner and a red centre show that the circle mask was applied, because a
    // corner lies outside any circle inscribed in the sticker.
    assertEquals(Color.TRANSPARENT, sticker.getPixel(0, 0));
    assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
  }

  @Test
  public void aPictureGivenByItsUriIsCroppedWhole() throws Exception {
    CutoutActivity cutout = open(new Intent().putExtra("uri", picture().toString()));
    Bitmap sticker = done(cutout);
    // With no shape chosen, both opposite corners stay red, so the whole picture was kept.
    assertEquals(Color.RED, sticker.getPixel(0, 0));
    assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() - 1, sticker.getHeight() - 1));
  }

  @Test
  public void aCutOutAt16To9KeepsThatRatio() throws Exception {
    CutoutActivity cutout = open(new Intent().putExtra("uri", picture().toString()));
    cutout.findViewById(R.id.btn_video_size_16b9).performClick();
    Bitmap sticker = done(cutout);
    // The tolerance absorbs pixel rounding: 16/9 is about 1.778, so any ratio from about 1.758 to
    // 1.798 passes.
    assertEquals(16 / 9f, sticker.getWidth() / (float) sticker.getHeight(), 0.02);
  }

  @Test
  public void aStickerThatCannotBeSavedIsNotHandedBack() throws Exception {
    File folder = new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName);
    folder.mkdirs();
    // A regular file named diySticker stands where the sticker directory must be created, so
    // saving fails. The test expects a toast, and the screen must stay open with nothing handed
    // back.
    new File(folder, "diySticker").createNewFile();
    CutoutActivity cutout = open(new Intent().putExtra("uri", picture().toString()));
    cutout.findViewById(R.id.btn_cutout).performClick();
    waitFor(() -> ShadowToast.getLatestToast() != null);
    assertFalse(cutout.isFinishing());
  }
}

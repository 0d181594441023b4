package com.pribelio.prox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An effect sound is copied out of the assets to the files folder; a copy already there is kept
 * unless the copy is redone. (Robolectric lists "audio_effects" with every file below it rather
 * than its category folders, so copyPathAllAssets itself finds nothing to copy here.)
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectAssetCopyTest {
  @Test
  public void aCopyIsKeptUnlessOverwritten() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    String asset = "audio_effects/fart/audio/08.wav";
    byte[] sound;
    try (InputStream in = context.getAssets().open(asset)) {
      sound = in.readAllBytes();
    }
    File copy = new File(AudioEffectAssetCopy.copyAssetsToDst(context, asset, false));
    assertEquals(new File(context.getFilesDir(), asset), copy);
    assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));

    Files.write(copy.toPath(), new byte[] {1});
    AudioEffectAssetCopy.copyAssetsToDst(context, asset, false);
    assertEquals(1, copy.length());
    AudioEffectAssetCopy.copyAssetsToDst(context, asset, true);
    assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
  }
}

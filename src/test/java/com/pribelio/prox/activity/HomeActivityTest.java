/*
 * Checks the home screen and the Help and Settings screens it opens. Each is built from the intent
 * home started, as captured by the shadow activity. Home is built from the package's real launch
 * intent. The permission test answers the request through the first fragment on home's fragment
 * manager. The save-folder test follows the choice through the application's onCreate and a later
 * home start, by way of PlayerConstants statics and preferences.
 */
package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import java.io.File;
import java.util.Arrays;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start: the home screen, and the Help and Settings screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  private static HomeActivity startHome() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Building from the manifest's launch intent gives home the same intent a real launch would.
    return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
  }

  private static Intent clickAndGetStarted(Activity activity, int id) {
    activity.findViewById(id).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void startShowsTheHomeControls() {
    HomeActivity home = startHome();
    for (int id : new int[] {R.id.btn_start, R.id.btn_studio, R.id.layout_setting, R.id.layout_help}) {
      assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
    }
    Intent studio = clickAndGetStarted(home, R.id.btn_studio);
    assertEquals(VideoManageAty.class.getName(), studio.getComponent().getClassName());
    // With a default of 0, an absent extra cannot be mistaken for the 19 the studio button must
    // pass.
    assertEquals(19, studio.getIntExtra("gallery_type_key", 0));
  }

  @Test
  public void grantedPermissionsAreAskedForOnceAndNotAgain() {
    HomeActivity home = startHome();
    ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
    assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));

    // The permissions are granted on the shadow application first, so that later checks find them
    // held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
    // permission reads as granted.
    int[] granted = new int[request.requestedPermissions.length];
    // Assumes the permission request is handled by the first fragment added to home.
    Fragment helper = home.getSupportFragmentManager().getFragments().get(0);
    helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    shadowOf(Looper.getMainLooper()).idle();
    // Home asks again from onPermissionsSatisfied; with everything held, nothing more is requested.
    assertSame(request, shadowOf(home).getLastRequestedPermission());
  }

  @Test
  public void helpOpensWithItsThemes() {
    Intent help = clickAndGetStarted(startHome(), R.id.layout_help);
    assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

    HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
    LinearLayout content = activity.findViewById(R.id.help_content);
    // Help lists eleven themes, and the first is titled with the trim_video string.
    assertEquals(11, content.getChildCount());
    TextView firstTitle = content.getChildAt(0).findViewById(R.id.txt_help_theme);
    assertEquals(activity.getString(R.string.trim_video), firstTitle.getText().toString());
    assertEquals(1, PreferencesUtil.getInt(activity, "HELP_RED_DOT_1", "HELP_RED_DOT_KEY_1"));
  }

  @Test
  public void chosenSaveFolderIsKeptAcrossARestartAndResetWhenGone() {
    Intent settings = clickAndGetStarted(startHome(), R.id.layout_setting);
    assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();

    File folder = new File(Environment.getExternalStorageDirectory(), "Movies/Mine");
    // mkdirs returns false when the folder already exists, so a folder left by an earlier run
    // fails here.
    assertTrue(folder.mkdirs());
    Intent picker = clickAndGetStarted(activity, R.id.layout_save_folder);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
    // Builds a tree uri on the primary external storage volume for document id
    // primary:Movies/Mine. The screen must map it back to the absolute path under external
    // storage.
    Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies/Mine");
    // Delivers the picker's result as if the user had chosen that folder.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
    TextView shown = activity.findViewById(R.id.txt_save_folder);
    assertEquals(folder.getAbsolutePath(), shown.getText().toString());

    // A restart reads the choice back from the preferences.
    PlayerConstants.saveFolderPath = null;
    ((VlogUApplication) RuntimeEnvironment.getApplication()).onCreate();
    // The static was cleared just before, so this value can only come from onCreate reading the
    // preferences.
    assertEquals(folder.getAbsolutePath(), PlayerConstants.saveFolderPath);

    // Once the folder is gone, the next home screen resets it.
    assertTrue(folder.delete());
    // Starting home is what notices the missing folder. The checks below expect the static path,
    // the stored preference and the root path all reset to empty strings.
    startHome();
    assertEquals("", PlayerConstants.saveFolderPath);
    assertEquals("", PreferencesUtil.get(RuntimeEnvironment.getApplication(),
        "select_folder_save_prefs_name", "select_folder_save_key"));
    assertEquals("", PlayerConstants.saveRootPath);
  }
}

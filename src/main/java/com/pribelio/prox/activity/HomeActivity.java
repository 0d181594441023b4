/*
 * Home screen of the video editor: onCreate wires each button to an activity, most of them to
 * VideoManageAty with a gallery type extra that selects the mode. It also requests runtime
 * permissions, clears a saved output folder that can no longer be reached, and copies audio effect
 * assets on a background thread. onResume re-checks permissions until mPermissionsSatisfied turns
 * true. onActivityResult passes every result on to FileBrowserHelper before handling request code
 * 42 itself.
 */
package com.pribelio.prox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.mobi.filebrowser.utils.FileBrowserHelper;
import com.mobi.filebrowser.utils.StorageUtils;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.framgent.FindVideoFragment;
import com.pribelio.prox.utils.AudioEffectAssetCopy;
import com.pribelio.prox.utils.PermissionsHelper;
import com.pribelio.prox.widgets.UpdateWarnView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class HomeActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener {
    private View btnStart;
    private View btnStudio;
    private View imgSetting;
    private View imgHelp;
    private View settingRedDot;
    private View helpRedDot;
    /**
     * Built once, when the class loads, from the external storage root; the leading dot in
     * ".music" marks a hidden folder on Unix-style file systems.
     */
    public final static String dir = Environment.getExternalStorageDirectory().getPath() + "/VlogU/.music/";

    private PermissionsHelper mPermissionsHelper;
    /**
     * Once true it stays true, so onResume stops re-checking permissions.
     */
    private boolean mPermissionsSatisfied = false;

    /**
     * Only cleared, on the first onResume when SysConfig.isChina is false; no shown code reads it.
     */
    private boolean isCreate = true;

    public final static String UPDATE_KEY = "update_key";
    public final static int UPDATE_KEY_CODE = 202003;

    private UpdateWarnView updateWarnView;

    private RelativeLayout rlBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent only brought an existing task forward, this new instance finishes
        // before any layout is set or listener is wired.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A second launcher start while the task already runs: close this duplicate instance
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_home);
        btnStart = findViewById(R.id.btn_start);
        btnStudio = findViewById(R.id.btn_studio);
        imgSetting = findViewById(R.id.layout_setting);
        imgHelp = findViewById(R.id.layout_help);
        settingRedDot = findViewById(R.id.setting_red_dot);
        helpRedDot = findViewById(R.id.help_red_dot);
        rlBgView = findViewById(R.id.rl_start);
        imgSetting.setOnClickListener( v -> {
            startActivity(new Intent (HomeActivity.this, SettingActivity.class));
        });
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new  Intent(HomeActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        btnStart.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, VideoManageAty.class);
            intent.putExtra("gallery_type_key", VideoManageAty.TYPE_START);
            startActivity(intent);
        });
        btnStudio.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, VideoManageAty.class);
            intent.putExtra("gallery_type_key", VideoManageAty.TYPE_STUDIO);
            startActivity(intent);
        });
        // The tools for one whole video open the picker with their flag; its confirm opens the tool.
        int[][] tools = {{R.id.btn_speed, FindVideoFragment.START_SPEED_ACTIVITY},
                {R.id.btn_reversed, FindVideoFragment.START_REVERSED_ACTIVITY}, {R.id.btn_to_mp3, FindVideoFragment.START_MP3_ACTIVITY}};
        // Each lambda captures its own tool row, so a click sends that row's second value, for
        // example START_MP3_ACTIVITY, as gallery_type_key.
        for (int[] tool : tools) {
            findViewById(tool[0]).setOnClickListener(v -> {
                Intent intent = new Intent(HomeActivity.this, VideoManageAty.class);
                intent.putExtra("gallery_type_key", tool[1]);
                startActivity(intent);
            });
        }
        // Permissions are requested only when PermissionsHelper.isMorHigher() reports true;
        // otherwise mPermissionsHelper stays null and the first onResume marks permissions as
        // satisfied.
        if (PermissionsHelper.isMorHigher()) {
            setupPermissions();
        }

        // Reset the chosen save folder if it is no longer reachable
        if (PlayerConstants.saveFolderPath != null &&!PlayerConstants.saveFolderPath.equals("")) {
            // Both in-memory values and both stored preferences are cleared together, so the next
            // start does not try the same unreachable folder again.
            if (!StorageUtils.isPathAvailable(this , PlayerConstants.saveRootPath , PlayerConstants.saveFolderPath)) {
                PlayerConstants.saveFolderPath = "";
                PlayerConstants.saveRootPath = "";
                PreferencesUtil.putString(this, "select_folder_save_prefs_name", "select_folder_save_key", "");
                PreferencesUtil.putString(this, "select_folder_save_root_path", "select_folder_save_root_path_key", "");
                Toast.makeText(this , getResources().getString(R.string.no_sdcard_path_hint) , Toast.LENGTH_LONG).show();
            }
        }

        // The copy runs off the UI thread after a 100 ms pause and uses the application context
        // rather than this activity; if the sleep is interrupted, the copy still runs.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AudioEffectAssetCopy.copyPathAllAssets(VlogUApplication.context);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches FileBrowserHelper, including request 42, which is then also handled
        // below.
        FileBrowserHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // A RESULT_OK here is taken to carry a tree URI in data, since data.getData() is read
        // without a null check.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            DocumentFile file = DocumentFile.fromTreeUri(this, data.getData());
            // Each child's name and size is written to the debug log before a new plain-text file
            // is created in the chosen tree and given a short text.
            for (DocumentFile childFile : file.listFiles()) {
                Log.d("tag", "Found file " + childFile.getName() +
                        " with size " + childFile.length());
            }
            DocumentFile newFile = file.createFile("text/plain", "My Novel");
            try (OutputStream os = getContentResolver().openOutputStream(newFile.getUri())) {
                os.write("A long time ago...".getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsFailed(String[] deniedPermissions) {
        // A denial also sets the flag, so onResume stops checking and permissions are not
        // requested again while this activity lives.
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsSatisfied() {
        // Attaches a new helper with the same six permissions as setupPermissions, replacing any
        // helper already held.
        mPermissionsHelper = PermissionsHelper.attach(this);
        mPermissionsHelper.setRequestedPermissions(
                "android.permission.WAKE_LOCK",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.MOUNT_FORMAT_FILESYSTEMS",
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the flag is false, each resume asks the helper again. The flag turns true once
        // checkPermissions passes, or at once when no helper was ever attached.
        if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
            if (this.mPermissionsHelper != null) {
                if (mPermissionsHelper.checkPermissions()) {
                    mPermissionsSatisfied = true;
                }
            } else {
                mPermissionsSatisfied = true;
            }
        }
        if (!SysConfig.isChina) {
            if (isCreate) {
                isCreate = false;
            }
        }
    }

    private void setupPermissions() {
        // The helper receives this activity as its listener, so results come back through
        // onPermissionsSatisfied or onPermissionsFailed.
        mPermissionsHelper = PermissionsHelper.attach(this);
        mPermissionsHelper.setRequestedPermissions(
                "android.permission.WAKE_LOCK",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                "android.permission.READ_PHONE_STATE",
                "android.permission.MOUNT_FORMAT_FILESYSTEMS",
                "android.permission.ACCESS_COARSE_LOCATION");

    }

    private void showUpdatehWarn () {
        // Any stored value other than 202003 counts as not yet seen; the new code is saved before
        // the view is added, so the warning shows once for each code value.
        int version = PreferencesUtil.getInt(this, "Tag", UPDATE_KEY);
        if (version != UPDATE_KEY_CODE) {
            PreferencesUtil.putInt(this, "Tag", UPDATE_KEY, UPDATE_KEY_CODE);
            updateWarnView = new UpdateWarnView(this);
            // Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the warning covers the
            // whole background layout.
            rlBgView.addView(updateWarnView , -1 , -1);
            this .updateWarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click that reports the id tv_yes removes the warning; other clicks
                    // leave it on screen.
                    if (v.getId() == R.id.tv_yes) {
                        delUpdateWarn();
                    }
                }
            });
        }
    }

    private void  delUpdateWarn() {

        // The field is nulled after release, so a second call finds null and does nothing.
        if (updateWarnView != null) {
            rlBgView.removeView(updateWarnView);
            updateWarnView.release();
            updateWarnView = null;
        }
    }
}

/*
 * Shows and changes the folder that saved videos go to. The label reads
 * PlayerConstants.saveFolderPath, and the row hands the choice to FileBrowserHelper, whose picker
 * result comes back through onActivityResult before the label is drawn again.
 */
package com.pribelio.prox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mobi.filebrowser.utils.FileBrowserHelper;
import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/** Settings: the folder that saved videos go to, chosen through the file browser. */
public class SettingActivity extends FragmentActivityTemplate {
    private TextView saveFolderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());
        saveFolderText = findViewById(R.id.txt_save_folder);
        findViewById(R.id.layout_save_folder).setOnClickListener(
                v -> FileBrowserHelper.getInstance().selectSaveFolder(this));
        showSaveFolder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper handles the picked folder first, so the label drawn next shows the new choice
        // rather than the old one.
        FileBrowserHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        showSaveFolder();
    }

    private void showSaveFolder() {
        String folder = PlayerConstants.saveFolderPath;
        // A null or empty path shows the default folder's name instead of a blank label.
        saveFolderText.setText(folder == null || folder.isEmpty() ? getString(R.string.default_folder) : folder);
    }
}

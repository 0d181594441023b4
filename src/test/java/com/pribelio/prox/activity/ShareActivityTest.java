/*
 * Runs the save-and-share screen on real encoded output. Each test builds a VideoProject around a
 * generated clip and passes it through the static ShareActivity.videoProject with a coding type.
 * It then waits for the encoder by advancing the main looper's clock in steps. MediaRows replaces
 * the MediaStore provider and records every insert, so saved can check which table the output was
 * registered in, with its path and MIME type. The Before and After methods set and reset the
 * shared static folder and project between tests. Leaving is checked both after the done state and
 * while encoding runs.
 */
package com.pribelio.prox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.pribelio.prox.R;
import com.pribelio.prox.dialog.CustomDialog;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.OutputConfig;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving a project: encoding in each mode, the done state, sharing, and leaving during and after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<ShareActivity> controller;

    /** The media store of a device with legacy storage, as the app asks for: it keeps each row and its table. */
    public static class MediaRows extends ContentProvider {
        static final List<Uri> tables = new ArrayList<>();
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            tables.add(uri);
            rows.add(values);
            // Returns ids 1, 2 and so on in insert order, appended to the table uri, in the way a
            // real insert returns the new row's uri.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void saveHere() {
        // Output goes into the rule's temporary folder, which is removed after each test.
        PlayerConstants.saveFolderPath = tmp.getRoot().getPath();
        // The lists are static, so they are cleared so that index 0 is this test's first insert.
        MediaRows.tables.clear();
        MediaRows.rows.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    @After
    public void saveAsBefore() {
        PlayerConstants.saveFolderPath = null;
        // Clearing both statics keeps a project or folder from one test out of the next.
        ShareActivity.videoProject = null;
    }

    /** A project of one clip of the seconds, exported small. */
    private VideoProject clip(int seconds) throws Exception {
        VideoProject project = new VideoProject();
        SeekableVideoSource clip = new SeekableVideoSource();
        clip.setPath(TestMedia.clip(tmp.getRoot(), seconds));
        // A single part runs from frame 0 to the clip's frame count, so it covers the whole clip.
        project.addVideoPart(new VideoPart(clip, 0, clip.getFrameNumber()));
        project.setOutputConfig(OutputConfig.DPI_320);
        // nanoTime gives each project its own output name, so files written within one run do not
        // collide.
        project.setOutputName("out" + System.nanoTime());
        return project;
    }

    /** Starts the screen as its callers do, with project type 3. */
    private ShareActivity share(VideoProject project, int codingType) {
        ShareActivity.videoProject = project;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("coding_type_key", codingType).putExtra("project_type_key", 3);
        controller = Robolectric.buildActivity(ShareActivity.class, intent);
        return controller.setup().get();
    }

    /** Moves the clock and lets the encoder's thread run until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Loops until the condition holds or 60 s of wall time have passed. Each round advances
        // the looper clock by 100 ms to run posted updates, then sleeps 20 ms so the encoder's
        // background thread makes real progress.
        for (long until = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checking once more after the loop makes a timeout fail as an assertion.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the done state and checks it: the full progress, the buttons, the toast and the file's media row. */
    private TestMedia.Info saved(ShareActivity activity, String mime) throws Exception {
        View buttons = activity.findViewById(R.id.share_content_layout);
        waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        // Progress shows two decimals, so completion reads 100.00%.
        assertEquals("100.00%", ((TextView) activity.findViewById(R.id.save_progress_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_save_done_play).getVisibility());
        assertEquals(activity.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());
        String path = ShareActivity.videoProject.getOutputPath();
        // MP3 output must land in the audio table and anything else in the video table. Index 0 is
        // the first insert since setup.
        assertEquals(mime.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaRows.tables.get(0));
        ContentValues row = MediaRows.rows.get(0);
        assertEquals(path, row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(mime, row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // TestMedia.read parses the written file so that callers can check its duration and frame
        // size.
        return TestMedia.read(path);
    }

    private static void back(ShareActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void editSavesTheClipAndPhotoAsTheLatestDraftAndAsAnMp4() throws Exception {
        VideoProject project = clip(2);
        // Adds a 25-frame red still after the 2-second clip. With the 3000 ms check below, those
        // 25 frames account for one second.
        project.addVideoPart(new ImageVideoPart(new ImageVideoSource(TestMedia.photo(tmp.getRoot(), Color.RED)), 0, 25));
        ShareActivity activity = share(project, ShareActivity.CODING_TYPE_EDIT_VIDEO);
        TestMedia.Info info = saved(activity, "video/mp4");
        // A 150 ms tolerance allows for encoder frame timing, and 432 is the expected width under
        // OutputConfig.DPI_320.
        assertEquals(3000, info.durationMs, 150);
        assertEquals(432, info.width);
        // Rescans the stored drafts. Draft 0 is expected to be the project just saved, and it
        // restores with the same duration.
        ProjectDraftManager.getInstance().searchNativeDrafts();
        assertEquals(3000, ProjectDraftManager.getInstance().getDraft(0).restoreProject(activity).getDuration(), 150);
        // After an edit is saved, back opens the editor with is_share_back set and finishes this
        // screen.
        back(activity);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("project_type_key", 0));
        assertTrue(editor.getBooleanExtra("is_share_back", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reverseSavesThenBackJustFinishesAndFreesTheSources() throws Exception {
        VideoProject project = clip(1);
        project.setReverseType(VideoReverse.ReverseType.REVERSE);
        ShareActivity activity = share(project, ShareActivity.CODING_TYPE_REVERSE);
        saved(activity, "video/mp4");
        back(activity);
        assertTrue(activity.isFinishing());
        // In reverse mode back only finishes, and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Destroying the activity empties the project's parts, which the test takes as the sources
        // being freed.
        controller.pause().stop().destroy();
        assertEquals(0, project.getVideoPartCount());
    }

    @Test
    public void videoToMp3GoesIntoTheAudioTableAndPlaysAsAudio() throws Exception {
        VideoProject project = clip(1);
        project.setAudioBitrate(192000);
        ShareActivity activity = share(project, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
        saved(activity, "audio/mp3");
        assertEquals(View.GONE, activity.findViewById(R.id.abroad_share_layout).getVisibility());
        activity.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play button opens the saved file with a generic audio type.
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void moreSendsTheOutputThroughTheFileProvider() throws Exception {
        ShareActivity activity = share(clip(1), ShareActivity.CODING_TYPE_EDIT_VIDEO);
        saved(activity, "video/mp4");
        activity.findViewById(R.id.btn_share_more).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app's FileProvider, so the receiving app gets a content uri rather
        // than a file path.
        assertEquals("com.pribelio.prox.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the resolver yields exactly the output file's byte count, which
            // shows that the uri maps to that file.
            assertEquals(new File(ShareActivity.videoProject.getOutputPath()).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void backWhileEncodingAsksThenStopsAndReturnsToTheEditor() throws Exception {
        // A 20-second clip keeps encoding running long enough for back to arrive partway through.
        ShareActivity activity = share(clip(20), ShareActivity.CODING_TYPE_EDIT_VIDEO);
        TextView path = activity.findViewById(R.id.process_text);
        // The test waits until the process text reads Save to before sending back during encoding.
        waitFor(() -> path.getText().toString().startsWith("Save to"));
        back(activity);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomDialog);
        // In this flow confirm only closes the dialog. It is the second back's cancel button that
        // stops encoding and leaves the screen.
        ask.findViewById(R.id.dialog_custom_confirm).performClick();
        assertFalse(ask.isShowing());
        back(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        // The encoder runs on a thread named VideoRecorder. Joining it for up to 60 s lets it stop
        // before the checks.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("VideoRecorder")) {
                thread.join(60000);
            }
        }
        // Advances the looper clock by 4 s so that delayed work posted while stopping has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("project_type_key", 0));
        assertTrue(editor.getBooleanExtra("is_share_back", false));
        // Stopping removes the partial output file.
        assertFalse(new File(ShareActivity.videoProject.getOutputPath()).exists());
        // The done-state buttons never appear after a stopped encode.
        assertEquals(View.GONE, activity.findViewById(R.id.share_content_layout).getVisibility());
    }
}

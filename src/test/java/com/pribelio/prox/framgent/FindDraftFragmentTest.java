/*
 * Checks the drafts list in Studio. Each test saves drafts through ProjectDraftHolder, opens
 * Studio from Home, and waits for the list's cells. It then acts on them by clicks and by the
 * buttons of the latest custom dialog, checking the ProjectDraftManager singleton's count and the
 * views. Before counting after a delete, searchNativeDrafts is called on the manager.
 */
package com.pribelio.prox.framgent;

import static com.pribelio.prox.activity.VideoManageAtyTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pribelio.prox.R;
import com.pribelio.prox.activity.HomeActivity;
import com.pribelio.prox.activity.VideoActivity;
import com.pribelio.prox.activity.VideoManageAty;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Studio's drafts: listed with cover and length, opened in the editor, deleted one by one or all at once. */
@RunWith(RobolectricTestRunner.class)
public class FindDraftFragmentTest {
  /**
   * Holds the photos the drafts show.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Saves the draft of a project that shows a photo for the number of 40 ms frames. */
  private void draft(int frames) throws Exception {
    // Each draft gets its own photo file, a 32 by 32 PNG.
    File photo = tmp.newFile();
    try (OutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    VideoProject project = new VideoProject();
    // The part runs from frame 0 to the given frame count; 50 frames of 40 ms is 2 s, shown as
    // 00:02 in the first test.
    project.addVideoPart(new ImageVideoPart(new ImageVideoSource(photo.getPath()), 0, frames));
    CountDownLatch saved = new CountDownLatch(1);
    // Saving finishes through the callback, so the latch waits for it; after 10 s the test fails.
    ProjectDraftHolder.ReplaceLatestMemento(project, saved::countDown);
    assertTrue(saved.await(10, TimeUnit.SECONDS));
  }

  /** Home's Studio, with every draft listed. */
  private VideoManageAty studio(int drafts) throws Exception {
    return studio(drafts, false);
  }

  /** Home's Studio, recreated by the system if asked, with every draft listed. */
  private VideoManageAty studio(int drafts, boolean recreated) throws Exception {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.btn_studio).performClick();
    ActivityController<VideoManageAty> controller = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup();
    // recreate rebuilds the activity as the system would, and the new instance is the one used.
    VideoManageAty studio = (recreated ? controller.recreate() : controller).get();
    // Waits for both the item count and the last cell to be bound; with no drafts there is no cell
    // to wait for.
    waitFor(() -> list(studio).getAdapter().getItemCount() == drafts && (drafts == 0 || cell(studio, drafts - 1) != null));
    return studio;
  }

  private static RecyclerView list(VideoManageAty studio) {
    return studio.findViewById(R.id.draft_recycview);
  }

  private static View cell(VideoManageAty studio, int position) {
    // Null while the position has no bound holder, so waitFor can poll on it.
    RecyclerView.ViewHolder holder = list(studio).findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  private static void answerDialog(int button) {
    // Clicks the given button on the most recently shown dialog.
    ShadowDialog.getLatestDialog().findViewById(button).performClick();
  }

  @Test
  public void studioListsTheDraftsWithCoverAndLength() throws Exception {
    draft(50);
    VideoManageAty studio = studio(1);
    // The length and the cover arrive in one bind, which a cell may still be waiting for.
    waitFor(() -> "00:02".equals(((TextView) cell(studio, 0).findViewById(R.id.draft_length)).getText().toString())
        && ((ImageView) cell(studio, 0).findViewById(R.id.draft_cover)).getDrawable() instanceof BitmapDrawable);
    // The cover holds an actual bitmap, not just an empty drawable.
    assertNotNull(((BitmapDrawable) ((ImageView) cell(studio, 0).findViewById(R.id.draft_cover)).getDrawable()).getBitmap());
  }

  @Test
  public void editOpensTheDraftInTheEditor() throws Exception {
    draft(25);
    VideoManageAty studio = studio(1);
    cell(studio, 0).findViewById(R.id.draft_edit).performClick();
    Intent editor = shadowOf(studio).getNextStartedActivity();
    assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(4, editor.getIntExtra("project_type_key", 0));
    // Identity check: the holder holds the manager's first draft object itself.
    assertSame(ProjectDraftManager.getInstance().getDraft(0), ProjectDraftHolder.getProjectDraft());
    // Studio closes once the editor is started.
    assertTrue(studio.isFinishing());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void deleteRemovesTheDraftOnlyOnceConfirmed() throws Exception {
    draft(25);
    VideoManageAty studio = studio(1);
    cell(studio, 0).findViewById(R.id.draft_del).performClick();
    TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_content);
    // Lets the dialog lay out before sizes are read.
    shadowOf(Looper.getMainLooper()).idle();
    // The text area's height, less padding, equals the text layout's height, so the whole message
    // fits without being cut.
    assertEquals(message.getLayout().getHeight(), message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
    answerDialog(R.id.dialog_custom_cancel);
    // Cancelling keeps the draft.
    assertEquals(1, ProjectDraftManager.getInstance().getCount());

    cell(studio, 0).findViewById(R.id.draft_del).performClick();
    answerDialog(R.id.dialog_custom_confirm);
    // Rescans before counting, so the count reflects what the delete left.
    ProjectDraftManager.getInstance().searchNativeDrafts();
    assertEquals(0, ProjectDraftManager.getInstance().getCount());
    assertEquals(0, list(studio).getAdapter().getItemCount());
    // With no drafts left, the empty-state layout shows.
    assertEquals(View.VISIBLE, studio.findViewById(R.id.no_video_text_layout).getVisibility());
  }

  @Test
  public void selectAllThenDeleteRemovesEveryDraft() throws Exception {
    draft(25);
    draft(25);
    VideoManageAty studio = studio(2);
    // A long press enters selection mode, which shows the select-all button.
    cell(studio, 0).performLongClick();
    TextView selectAll = studio.findViewById(R.id.gallery_select);
    assertEquals(View.VISIBLE, selectAll.getVisibility());
    assertEquals(studio.getString(R.string.select_all), selectAll.getText().toString());
    selectAll.performClick();
    // Once everything is selected the same button reads cancel.
    assertEquals(studio.getString(R.string.cancel), selectAll.getText().toString());

    // Deletes the selection, asking first.
    studio.findViewById(R.id.del_layout).performClick();
    answerDialog(R.id.dialog_custom_confirm);
    ProjectDraftManager.getInstance().searchNativeDrafts();
    assertEquals(0, ProjectDraftManager.getInstance().getCount());
    // Selection mode ends with the list, hiding the button.
    assertEquals(View.GONE, selectAll.getVisibility());
  }

  @Test
  public void selectAllWorksInAStudioThatTheSystemRecreated() throws Exception {
    draft(25);
    draft(25);
    // Same setup as above, but through a recreated activity.
    VideoManageAty studio = studio(2, true);
    cell(studio, 0).performLongClick();
    TextView selectAll = studio.findViewById(R.id.gallery_select);
    selectAll.performClick();
    assertEquals(studio.getString(R.string.cancel), selectAll.getText().toString());
  }
}

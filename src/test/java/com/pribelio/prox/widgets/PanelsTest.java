/*
 * Builds a two-clip project from the same small photo, then drives the transition, photo-animation
 * and background panels by tapping their list items inside a plain activity. The tap helper
 * attaches a panel once, idles the looper, scrolls the item into view and clicks its icon layout,
 * idling between steps so the item is bound before it is clicked. Results are checked on the
 * clips' transitions, on the resource a listener receives, or on the dialog Robolectric records as
 * the latest one.
 */
package com.pribelio.prox.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pribelio.prox.R;
import com.pribelio.prox.resources.BgColorImageRes;
import com.pribelio.prox.view.WatchAdDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import mobi.alriro.lib.resource.WBRes;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor's panels for transitions, photo animations and backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private Activity activity;
  private VideoProject project;
  private ImageVideoPart first;
  private ImageVideoPart second;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    File photo = tmp.newFile("p.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      // A 32 by 32 PNG in a temporary file gives both clips a real image source.
      Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    project = new VideoProject();
    // Both clips use the same photo and the same values 0 and 75; the transition panel works on
    // the second clip, whose head is its join with the first.
    first = new ImageVideoPart(new ImageVideoSource(photo.getPath()), 0, 75);
    second = new ImageVideoPart(new ImageVideoSource(photo.getPath()), 0, 75);
    project.addVideoPart(first);
    project.addVideoPart(second);
  }

  /** Shows the panel and taps the list item at the position. */
  private void tap(View panel, int listId, int position) {
    // The panel is attached only the first time, so repeated taps on the same panel reuse it.
    if (panel.getParent() == null) {
      activity.setContentView(panel);
    }
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = panel.findViewById(listId);
    // Scrolling first makes sure the item is bound, so findViewHolderForAdapterPosition does not
    // return null for an item off screen.
    list.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_layout).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String name(View panel, int position) {
    RecyclerView list = panel.findViewById(R.id.recycler_view);
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_name)).getText().toString();
  }

  @Test
  public void transitionPanelJoinsTwoClipsAndKeepsPaidOnesLocked() {
    TransitionsView panel = new TransitionsView(activity, second, project);
    tap(panel, R.id.recycler_view, 1);
    // Item 1 is FADE, and the same transition object must sit on both sides of the join.
    assertEquals(VideoTransitionType.FADE, second.getHeadTransition().getTransitionType());
    assertSame(second.getHeadTransition(), first.getEndTransition());

    // A group picks its next member when tapped again, and shows its name.
    tap(panel, R.id.recycler_view, 2);
    assertEquals(VideoTransitionType.GRADIENT_BLACK, second.getHeadTransition().getTransitionType());
    assertEquals("Black", name(panel, 2));
    // A second tap on item 2 steps the group from black to white and renames the item.
    tap(panel, R.id.recycler_view, 2);
    assertEquals(VideoTransitionType.GRADIENT_WHITE, second.getHeadTransition().getTransitionType());
    assertEquals("White", name(panel, 2));

    // Item 5 is a paid transition; tapping it opens the watch-ad dialog.
    tap(panel, R.id.recycler_view, 5);
    assertTrue(ShadowDialog.getLatestDialog() instanceof WatchAdDialog);
    // Three of the paid transitions are shown, and one more icon for the rest.
    assertEquals("Watch a video to unlock 5 transitions", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_text)).getText().toString());
    assertEquals(4, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.icon_layout)).getChildCount());
    // Cancelling the dialog must keep the last applied transition, gradient white.
    ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_agree).performClick();
    assertEquals(VideoTransitionType.GRADIENT_WHITE, second.getHeadTransition().getTransitionType());

    // Item 0 removes the transition from both clips.
    tap(panel, R.id.recycler_view, 0);
    assertNull(second.getHeadTransition());
    assertNull(first.getEndTransition());
  }

  @Test
  public void photoAnimationPanelReportsTheChosenAnimation() {
    PhotoAnimsView panel = new PhotoAnimsView(activity, first, project);
    List<VideoAnimRes> chosen = new ArrayList<>();
    // The listener receives the chosen animation resource; item 1 must build its animation with
    // ZoomBigAnimBuilder.
    panel.setListener(chosen::add);
    tap(panel, R.id.recycler_view, 1);
    assertEquals(ZoomBigAnimBuilder.class, chosen.get(0).getAnimClass());
  }

  @Test
  public void backgroundBarReportsTheChosenColour() {
    // Built with no attribute set, then attached and idled before its colour list is looked up.
    BackgroundBar bar = new BackgroundBar(activity, null);
    List<WBRes> chosen = new ArrayList<>();
    bar.setResListener(chosen::add);
    activity.setContentView(bar);
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView colours = bar.findViewById(R.id.recycler_color);
    // Item 3 in the colour list must yield a colour background resource.
    colours.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_color).performClick();
    assertTrue(chosen.get(0) instanceof BgColorImageRes);
  }
}

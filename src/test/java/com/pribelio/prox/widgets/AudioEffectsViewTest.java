/*
 * Exercises the audio-effect panel inside a plain fragment activity, with Robolectric's media
 * player shadow recording each player created and giving every source a length of 1234 ms. Setup
 * resets the panel's static tab position to 0 before building the panel, since a static field
 * outlives each test. The grid helper finds the current page's fragment by its pager tag, so taps
 * and lookups hit the category that is shown. Preview tests tap an item, let the looper run, and
 * check both the newest player's state and the item's play animation.
 */
package com.pribelio.prox.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pribelio.prox.R;
import com.pribelio.prox.resources.AudioEffectGroupRes;
import com.pribelio.prox.resources.AudioEffectMenuManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The audio-effect panel: categories as tabs, a grid of effects each, previews and the add button. */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsViewTest {
  private final List<MediaPlayer> players = new ArrayList<>();
  private final List<MusicRes> added = new ArrayList<>();
  private FragmentActivityTemplate host;
  private AudioEffectsView panel;

  @Before
  public void open() {
    // Every source reports a 1234 ms length, which the panel shows as 01.234.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1234, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // A static field, so it is reset here, or a tab picked in an earlier test would carry over.
    AudioEffectsView.selectAudioEffectPosition = 0;
    host = Robolectric.buildActivity(FragmentActivityTemplate.class).setup().get();
    panel = new AudioEffectsView(host, new AudioEffectsView.OnAudioEffectsListener() {
      @Override public void back() {}
      @Override public void onAddAudioEffect(MusicRes res) { added.add(res); }
    });
    host.setContentView(panel);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private RecyclerView grid() {
    int page = ((ViewPager) panel.findViewById(R.id.pager)).getCurrentItem();
    // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>; that
    // fragment's root view is the grid.
    return (RecyclerView) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
  }

  private void tap(int position) {
    grid().findViewHolderForAdapterPosition(position).itemView.performClick();
    // 100 ms of looper time lets the work the click posts, such as starting the preview, run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private View playAnim(int position) {
    return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_play_anim);
  }

  @Test
  public void listsTheCategoriesAndTheirEffectsWithTheirLengths() throws InterruptedException {
    // The strip's first child holds one text view per category, in tab order.
    ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.indicator)).getChildAt(0);
    String[] names = {"variety", "transitions", "animal", "game", "fart"};
    assertEquals(names.length, tabs.getChildCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
    }
    RecyclerView grid = grid();
    // The first category, variety, has 10 effects.
    assertEquals(10, grid.getAdapter().getItemCount());
    TextView time = grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_time);
    // Lengths arrive later than the first layout, so the loop waits up to 100 rounds of 20 ms for
    // the last item to leave 00:00.
    for (int i = 0; i < 100 && time.getText().toString().equals("00:00"); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // 1234 ms is shown as seconds and milliseconds, with no minutes part.
    assertEquals("01.234", time.getText().toString());
  }

  @Test
  public void aLengthKeepsItsMinutesAndItsMilliseconds() throws InterruptedException {
    AudioEffectGroupRes variety = (AudioEffectGroupRes) AudioEffectMenuManager.getInstance(panel.getContext()).getRes(0);
    String shown = "";
    // Set again until shown, as the panel's own pass may still be writing the lengths it reads.
    for (int i = 0; i < 100 && !shown.equals("1:01.050"); i++) {
      ((MusicRes) variety.getAudioEffectManager().getRes(0)).setMusicTotalTime(61050);
      // Rebinding item 0 shows the new length: 61050 ms is 1 minute, 1 second and 50 ms, shown as
      // 1:01.050.
      grid().getAdapter().notifyItemChanged(0);
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      shown = ((TextView) grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time)).getText().toString();
    }
    assertEquals("1:01.050", shown);
  }

  @Test
  public void aTapPreviewsAnEffectUntilItEndsAndAddHandsItOver() {
    tap(0);
    // The newest player recorded by the create listener is the one this tap made.
    MediaPlayer preview = players.get(players.size() - 1);
    assertTrue(preview.isPlaying());
    assertEquals(View.VISIBLE, playAnim(0).getVisibility());
    // 1300 ms of looper time covers the 1234 ms preview, after which the play animation must be
    // gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    assertEquals(View.GONE, playAnim(0).getVisibility());

    // The add button must hand over the very resource object that the variety group's manager
    // holds at position 1.
    grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_add).performClick();
    AudioEffectGroupRes variety = (AudioEffectGroupRes) AudioEffectMenuManager.getInstance(panel.getContext()).getRes(0);
    assertSame(variety.getAudioEffectManager().getRes(1), added.get(0));
  }

  @Test
  public void tappingThePlayingEffectAgainStopsIt() {
    tap(3);
    MediaPlayer preview = players.get(players.size() - 1);
    tap(3);
    // A second tap on the playing item must release its player, leaving it in the END state.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    assertEquals(View.GONE, playAnim(3).getVisibility());
  }

  @Test
  public void anotherTabStopsThePreviewAndIsRemembered() {
    tap(0);
    MediaPlayer preview = players.get(players.size() - 1);
    ((ViewGroup) ((ViewGroup) panel.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Clicking the third tab must turn the pager to page 2, end the running preview, store 2 in
    // the static position and show the animal category's 8 effects.
    assertEquals(2, ((ViewPager) panel.findViewById(R.id.pager)).getCurrentItem());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    assertEquals(2, AudioEffectsView.selectAudioEffectPosition);
    assertEquals(8, grid().getAdapter().getItemCount());
  }
}

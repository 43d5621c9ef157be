/*
 * Robolectric tests of the plant list and the plant detail page with its audio player. The detail
 * page is opened both from a list intent and from a hand-built intent. The static Timer-thread
 * helpers take snapshots of live java.util.Timer threads, which lets the test single out the seek
 * bar's timer and check that it ends when the page is destroyed.
 */
package com.norlador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlantTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Returns the resource id that Robolectric recorded when it created the drawable, which is how
	 * the images are identified.
	 */
	static int resOf(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void listShowsTwentyFiveRowsAndEitherImageOpensThatPlant() {
		CharacteristicPlantActivity plants = Robolectric.buildActivity(CharacteristicPlantActivity.class).setup().get();
		ListView list = (ListView) plants.findViewById(R.id.characteristicPlantBeanList);
		// Each of the 25 rows shows two plants, image0 and image1, and each image opens its own
		// plant.
		assertEquals(25, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("初夏美食——酢浆草园", ((TextView) row.findViewById(R.id.text0)).getText());
		assertEquals(R.drawable.small_hehua, resOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()));

		row.findViewById(R.id.image0).performClick();
		Intent left = shadowOf(plants).getNextStartedActivity();
		assertEquals("初夏美食——酢浆草园", left.getStringExtra("plant"));
		assertEquals(R.drawable.small_niangjiangcao, left.getIntExtra("plantImage", 0));
		row.findViewById(R.id.image1).performClick();
		Intent right = shadowOf(plants).getNextStartedActivity();
		// The right-hand image sends a row number (2) instead of a plant name. The detail page
		// turns that number into the name and image of the lotus plant.
		assertEquals(2, right.getIntExtra("row", 0));

		CharacteristicPlantMoreActivity detail = Robolectric.buildActivity(CharacteristicPlantMoreActivity.class, right).setup().get();
		assertEquals("千年沉梦——荷花", ((TextView) detail.findViewById(R.id.plantMoreText)).getText());
		assertEquals(R.drawable.small_hehua, resOf(((ImageView) detail.findViewById(R.id.plantMoreImage)).getDrawable()));
	}

	@Test
	public void playPausesAndResumesWithTheButtonsStateAndBackPausesAndCloses() throws Exception {
		Intent open = new Intent().putExtra("plant", "千年沉梦——荷花").putExtra("plantImage", R.drawable.small_hehua);
		ActivityController<CharacteristicPlantMoreActivity> page = Robolectric.buildActivity(CharacteristicPlantMoreActivity.class, open).setup();
		CharacteristicPlantMoreActivity detail = page.get();
		// The snapshot is taken before the first play, so the timer started by play is the only
		// new Timer thread.
		Set<Thread> before = timerThreads();
		Button play = (Button) detail.findViewById(R.id.bt_play);
		SeekBar seek = (SeekBar) detail.findViewById(R.id.seekbar);
		assertFalse(seek.isEnabled());

		play.performClick();
		Set<Thread> timer = newTimerThreads(before);
		assertTrue(detail.mediaplayer.isPlaying());
		assertEquals(R.drawable.zanting, resOf(play.getBackground()));
		// The max of 1000 is also the duration that AppHost's media info gives every source.
		assertEquals(1000, seek.getMax());
		assertTrue(seek.isEnabled());
		play.performClick();
		assertFalse(detail.mediaplayer.isPlaying());
		assertEquals(R.drawable.bofang, resOf(play.getBackground()));
		play.performClick();
		assertTrue(detail.mediaplayer.isPlaying());
		// once it has ended, play starts it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(detail.mediaplayer.isPlaying());
		play.performClick();
		assertTrue(detail.mediaplayer.isPlaying());

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(detail.mediaplayer.isPlaying());
		assertTrue(detail.isFinishing());
		// closing stops the seek bar's timer and frees the player
		page.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(detail.mediaplayer).getState());
		assertEnded(timer);
	}

	/** The live threads of java.util.Timer, which the players' seek bars run on. */
	public static Set<Thread> timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number by default, so matching
		// on that prefix finds every live timer in the JVM.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** The one timer thread started since before was taken. */
	public static Set<Thread> newTimerThreads(Set<Thread> before) {
		// Fails unless exactly one new timer appeared. It adds the new thread to the caller's set,
		// so a later call counts only timers started after this one.
		Set<Thread> started = timerThreads();
		started.removeAll(before);
		assertEquals(1, started.size());
		before.addAll(started);
		return started;
	}

	public static void assertEnded(Set<Thread> threads) throws InterruptedException {
		// Waits up to two seconds for each thread, then requires it to be dead.
		for (Thread t : threads) {
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}
}

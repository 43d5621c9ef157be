/*
 * Robolectric tests of the home screen (MainActivity) running against the stub services that the
 * AppHost rule starts. They cover the recommend list, the version stored in the local database,
 * the banner pager, the tiles and the back key. AppHost deletes the database before each test, so
 * every test begins from the bundled rows at version 1. Tests that build several activities in
 * turn depend on what the earlier ones left in that database. Idling the main looper after setup
 * runs the work that was posted during start-up before anything is asserted.
 */
package com.norlador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.database.DBManager;
import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;
import com.norlador.util.AutoScrollViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Builds row i afresh through the adapter, passing no recycled view, and reads its title, so
	 * no layout pass is needed.
	 */
	static String rowTitle(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Reads the stored version for a name straight from the app's database file. The cursor move
	 * is unchecked, so a name with no row fails the test rather than giving a default.
	 */
	static int version(String name) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
		Cursor c = db.rawQuery("select version from version where name = ?", new String[] { name });
		c.moveToNext();
		int v = c.getInt(0);
		c.close();
		db.close();
		return v;
	}

	@Test
	public void onlineHomeReplacesTheTableWithTheServedItemsAndStoresTheVersion() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.mainRecommend);
		// The three served rows replace the two bundled ones, and the served version 2 is written
		// to the version table.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("西湖荷花", rowTitle(list, 0));
		assertEquals("玉兰春色", rowTitle(list, 2));
		assertEquals(2, version("XiHuTeSheZhiWu"));

		// Row 1 opens MoreRecommendActivity, and its tag extra is the string "2", not a number.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreRecommendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("tag"));
	}

	@Test
	public void sameVersionAndOfflineListTheCachedRows() {
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
		// After the first start has stored version 2, a row is deleted by hand. A refetch would
		// bring that row back, so a count of 2 on the next start proves the table is listed as it
		// stands.
		db.execSQL("delete from XiHuTeSheZhiWuTable where id = '1'");
		db.close();
		// the stored version now equals the served one, so the table is listed as it is
		ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRecommend);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("灵峰探梅", rowTitle(list, 0));

		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network makes the next start treat the device as offline. The list is
		// already filled by setup, without idling.
		shadowOf(cm).setActiveNetworkInfo(null);
		list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRecommend);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("灵峰探梅", rowTitle(list, 0));
	}

	@Test
	public void offlineFirstStartListsTheBundledRows() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline on a fresh database, the list comes from the bundled rows and the version stays
		// 1.
		ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRecommend);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("西湖荷花", rowTitle(list, 0));
		assertEquals(1, version("XiHuTeSheZhiWu"));
	}

	@Test
	public void anUnreachableServiceOrAnUnreadableReplyKeepsAndListsTheCachedRows() throws Exception {
		// With the stub server stopped, the fetch fails, and both the cached rows and version 1
		// are kept.
		host.server.stop();
		ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRecommend);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, version("XiHuTeSheZhiWu"));

		// A second server answers with a higher version (3) but an empty retInfos. Neither the
		// rows nor the stored version may change.
		host.serveOnly("XiHuTeSheZhiWu.json", "{\"retVersion\":3,\"retInfos\":\"\"}");
		list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainRecommend);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, version("XiHuTeSheZhiWu"));
	}

	@Test
	public void bannerStartsOnTheFirstImageAndTurnsEveryFiveSeconds() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.pager);
		int start = pager.getCurrentItem();
		// A start that is a multiple of 5 shows the first of the five images and leaves room to
		// page backwards.
		assertEquals(0, start % 5);
		// Five seconds of main-looper time move the pager on by exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(start + 1, pager.getCurrentItem());
		// the page before the start shows the last image: the loop goes both ways
		ImageView before = (ImageView) pager.getAdapter().instantiateItem(pager, start - 1);
		assertEquals(R.drawable.navi_5, shadowOf(before.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tilesOpenTheirScreensAndBackShowsTheExitHint() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The three arrays are read in parallel by index. A null tag means the intent has no
		// pageTag extra, so getStringExtra returns null.
		int[] tiles = { R.id.jingquzhinan, R.id.daoyouditu, R.id.youxiangonglve, R.id.yuanquhuodong, R.id.zhiwutuijian,
				R.id.menpiaofuwu, R.id.canyinxiuxian, R.id.shangyezuping, R.id.recommendMore };
		Class<?>[] screens = { OverviewOfScenicSpotsActivity.class, TourGuideMapActiity.class, RecommendActivity.class,
				RecommendActivity.class, CharacteristicPlantActivity.class, TicketServiceActivity.class,
				RecommendActivity.class, CommercialRentalActivity.class, RecommendActivity.class };
		String[] tags = { null, "daoyoudituPage", "youxiangonglvePage", "yuanquhuodongPage", null, null,
				"canyinxiuxianPage", null, "recommendMorePage" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(tags[i], next.getStringExtra("pageTag"));
		}
		// A single back press only shows the exit hint; the activity does not finish.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
	}
}

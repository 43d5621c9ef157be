/*
 * Starts MainActivity under Robolectric against the stub services and prints the home screen's
 * tiles, banner position, "more" label and list rows. main runs this class through JUnitCore and
 * exits with 0 only if showHome passes.
 */
package com.norlador.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.activity.MainActivity;
import com.norlador.hangzhougarden.R;
import com.norlador.stub.StubServer;
import com.norlador.util.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would, under Robolectric as the host, with the stub web services
 * running, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		// Prints the stack trace of each failure before exiting.
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void showHome() throws Exception {
		// This class has no AppHost rule, so it starts the host directly. The server is stopped
		// only when the run gets to the end.
		StubServer server = AppHost.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== 杭州植物园: home screen (stub services at " + server.base() + ")");
		StringBuilder tiles = new StringBuilder("tiles:");
		for (int id : new int[] { R.id.jingquzhinan, R.id.daoyouditu, R.id.youxiangonglve, R.id.yuanquhuodong,
				R.id.zhiwutuijian, R.id.menpiaofuwu, R.id.canyinxiuxian, R.id.shangyezuping }) {
			// Each tile is expected to be a LinearLayout whose first child is its label; any other
			// layout makes the cast fail.
			tiles.append(" [").append(((TextView) ((LinearLayout) home.findViewById(id)).getChildAt(0)).getText()).append("]");
		}
		System.out.println(tiles);
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.pager);
		// The image number is the page number modulo 5, plus one. For example, page 10 shows image
		// 1.
		System.out.println("banner: page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount()
				+ " (image " + (pager.getCurrentItem() % 5 + 1) + " of navi_1..navi_5), turns every 5 s");
		System.out.println("more: " + ((TextView) home.findViewById(R.id.recommendMore)).getText());
		ListView list = (ListView) home.findViewById(R.id.mainRecommend);
		System.out.println("list (" + list.getAdapter().getCount() + " rows):");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh through the adapter, as in HomePageTest.rowTitle.
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " — "
					+ ((TextView) row.findViewById(R.id.subtitle)).getText());
		}
		server.stop();
	}
}

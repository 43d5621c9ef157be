/*
 * Tests ImageLoadManager's round-image loading against image URLs on the AppHost rule's server.
 * The placeholder shows at once and stays when the image is missing. When one view is bound twice
 * in a row, only the later image must land.
 */
package com.norlador.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadManagerTest {

	@Rule
	public final AppHost host = new AppHost();

	static Drawable waitForImage(ImageView view, int loadingId) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, idling the main looper each time. A drawable whose
		// class lies outside android.* counts as loaded. After about 5 s, whatever is shown is
		// returned.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable d = view.getDrawable();
			if (d != null && !(d.getClass().getName().startsWith("android."))) {
				return d;
			}
			Thread.sleep(50);
		}
		return view.getDrawable();
	}

	static float loadedWidth(Drawable rounded) throws Exception {
		Field f = rounded.getClass().getDeclaredField("mBitmapRect");
		f.setAccessible(true);
		return ((RectF) f.get(rounded)).width();
	}

	@Test
	public void showsTheDefaultUntilLoadedAndOnFailureAndARecycledViewGetsItsLatestImage() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(host.server.base() + "/img/missing.png", view, R.drawable.loading);
		assertEquals(R.drawable.loading, shadowOf(view.getDrawable()).getCreatedFromResId());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.loading, shadowOf(view.getDrawable()).getCreatedFromResId());

		// bound to the 320 px banner image, then at once recycled for the 96 px card logo
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(host.server.base() + "/img/hehua.png", view, R.drawable.loading);
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(host.server.base() + "/img/cardlogo.png", view, R.drawable.loading);
		// hehua is 320 px wide and cardlogo 96 px, so a width of 96 shows that the later binding
		// won.
		assertEquals(96f, loadedWidth(waitForImage(view, R.drawable.loading)), 0.5f);
	}
}

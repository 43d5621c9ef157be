/*
 * Robolectric tests of the scenic-spot guide and the screens it links to. They cover the weather
 * line filled from the stub service and its error text, the phone rows that open a dialog and then
 * the dialer, the collapsible intro text with its arrow animation, and the flower calendar image
 * that pans and zooms by touch. Touch events are built by a local helper, and animations are
 * stepped by hand because nothing draws frames under Robolectric.
 */
package com.norlador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;
import com.norlador.util.MatrixImageView;
import com.norlador.util.WebserviceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScenicGuideTest {

	@Rule
	public final AppHost host = new AppHost();

	static OverviewOfScenicSpotsActivity openGuide() {
		OverviewOfScenicSpotsActivity guide = Robolectric.buildActivity(OverviewOfScenicSpotsActivity.class).setup().get();
		// Idling lets the weather result, posted during start-up, reach the text view before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return guide;
	}

	/** Runs a view's running animation to its end, as drawing frames would. */
	static void finishAnimation(View v) {
		// The first getTransformation call fixes the start time. The second, 1000 ms later, lies
		// past the end, provided the animation lasts under a second, so the final state and end
		// callbacks are applied.
		long now = AnimationUtils.currentAnimationTimeMillis();
		v.getAnimation().getTransformation(now, new Transformation());
		v.getAnimation().getTransformation(now + 1000, new Transformation());
	}

	@Test
	public void guideShowsTheServedWeatherAndItsRowsOpenTheDialerAndTheCalendar() {
		OverviewOfScenicSpotsActivity guide = openGuide();
		assertEquals("天气：多云 风速：北风3级 温度：5~12℃ 当前温度：9℃",
				((TextView) guide.findViewById(R.id.weather_roll_text)).getText().toString());

		guide.findViewById(R.id.description_layout_3).performClick();
		// The phone row first shows a list dialog, and choosing item 0 starts the dial intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());

		guide.findViewById(R.id.shanghuayuelizhinan_textview).performClick();
		assertEquals(FlowersExperienceGuideActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherShowsTheErrorTextWhenTheQueryFails() {
		// a spot the service does not know is answered with a retCode other than 1
		assertNull(new OverviewOfScenicSpotsActivity().jsonToObject(WebserviceUtils.getWeather("无此景点")));
		assertNull(new OverviewOfScenicSpotsActivity().jsonToObject(WebserviceUtils.getWeather("杭州植物园&玉泉")));
		// With no server reachable, the guide shows the network error text instead of weather.
		host.server.stop();
		OverviewOfScenicSpotsActivity guide = openGuide();
		assertEquals("天气预报数据查询错误,请检查网络！", ((TextView) guide.findViewById(R.id.weather_roll_text)).getText().toString());
	}

	@Test
	public void introStartsAtTwoLinesAndATapExpandsToItsFullHeightAndCollapses() {
		OverviewOfScenicSpotsActivity guide = openGuide();
		TextView description = (TextView) guide.findViewById(R.id.description_view);
		assertEquals(guide.getString(R.string.jingqujianjie), description.getText().toString());
		int line = description.getLineHeight();
		// The intro starts collapsed to exactly two lines.
		assertEquals(2 * line, description.getHeight());

		guide.findViewById(R.id.description_layout).performClick();
		// A tap rotates the arrow and animates the text height. Both ends are checked after
		// layout.
		assertTrue(guide.findViewById(R.id.expand_view).getAnimation() instanceof RotateAnimation);
		finishAnimation(description);
		assertEquals(line * description.getLineCount(), heightAfterLayout(description));
		guide.findViewById(R.id.description_layout).performClick();
		finishAnimation(description);
		assertEquals(2 * line, heightAfterLayout(description));
	}

	static int heightAfterLayout(TextView v) {
		// Idling runs the layout that the animation requested, so getHeight reflects the new
		// height.
		shadowOf(Looper.getMainLooper()).idle();
		return v.getHeight();
	}

	@Test
	public void commercialRentalPhoneRowOpensTheDialer() {
		CommercialRentalActivity rental = Robolectric.buildActivity(CommercialRentalActivity.class).setup().get();
		rental.findViewById(R.id.shangyezuping_tel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:0000-5550100", shadowOf(rental).getNextStartedActivity().getDataString());
	}

	static MotionEvent touch(int action, float... xy) {
		// Each x,y pair becomes one pointer, with ids 0 to n-1 in order. For example,
		// touch(ACTION_MOVE, 0, 100, 200, 100) gives two pointers at (0,100) and (200,100). An odd
		// trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void flowerCalendarPansByDragAndZoomsByPinch() {
		FlowersExperienceGuideActivity calendar = Robolectric.buildActivity(FlowersExperienceGuideActivity.class).setup().get();
		MatrixImageView tree = (MatrixImageView) calendar.findViewById(R.id.route_map_imgMap);
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
		float[] v = new float[9];
		tree.getImageMatrix().getValues(v);
		// Dragging from (10,10) to (30,50) moves the image by (20,40).
		assertEquals(20f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, v[Matrix.MTRANS_Y], 0.01f);

		// two fingers 100 px apart move to 200 px apart around the point (100, 100)
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 100));
		// The pointer index 1 is shifted into the action bits, so the second finger goes down
		// while the first is still held.
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100));
		// The fingers spread from 100 px to 200 px apart while their middle stays at x 100, since
		// (0 + 200) / 2 = 100.
		tree.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 200, 100));
		tree.getImageMatrix().getValues(v);
		assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
		assertEquals(2f, v[Matrix.MSCALE_Y], 0.01f);
		// the image point under the fingers' middle (x 80) stays at x 100: 80 * 2 + tx = 100
		assertEquals(-60f, v[Matrix.MTRANS_X], 0.01f);
	}
}

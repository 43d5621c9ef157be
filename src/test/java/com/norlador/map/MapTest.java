/*
 * Robolectric tests of the tour-guide map page and its map manager. Page tests open
 * TourGuideMapActiity, reach its ImageNavigateMapManager through the private m_Mapmanager field,
 * and check marker hits, the sight pop-up, audio playback and cleanup, route filtering and the
 * album page. Other tests check coordinate conversion and screen placement on a bare manager, and
 * the GPS prompt. geoOf turns a sight's image X/Y into an E6 GeoPoint, markerOf turns that into
 * the marker's screen rectangle, and tap sends a down/up pair to the map view at that spot.
 */
package com.norlador.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlador.activity.NewBeautySpotAlbumDetailActivity;
import com.norlador.activity.PlantTest;
import com.norlador.activity.TourGuideMapActiity;
import com.norlador.entity.MarkerPoint;
import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;
import com.norlador.util.CalculateBeautySportPoint;
import com.norlador.util.FileUtils;
import com.norlador.util.myMapPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Corners are in millionths of a degree, longitude first. Image X from 0 to 1000 spans
	 * longitudes 114428420 to 114431270, and Y from 0 to 750 runs latitude down from 30551470 to
	 * 30549320.
	 */
	static final GeoPoint LEFT_TOP = new GeoPoint(114428420, 30551470);
	static final GeoPoint RIGHT_BOTTOM = new GeoPoint(114431270, 30549320);

	@Rule
	public final AppHost host = new AppHost();

	/** Where TourGuideMapActiity puts the sight. */
	static GeoPoint geoOf(MarkerPoint p) {
		// The conversion writes degrees into X_Longitude and Y_Latitude. Scaling by 1E6 and
		// casting truncates, so X 500, Y 375 gives 114429845 and 30550395, or one unit less where
		// the double product falls just short.
		myMapPoint m = new myMapPoint();
		m.X = p.getX();
		m.Y = p.getY();
		new CalculateBeautySportPoint().initPoint().calculateCoordinate(m);
		return new GeoPoint((int) (m.X_Longitude * 1E6), (int) (m.Y_Latitude * 1E6));
	}

	/** The sight's marker on the screen, sized as TourGuideMapActiity sizes it. */
	static Rect markerOf(ImageNavigateMapManager mgr, MarkerPoint sight) {
		// The marker's 24 x 33 dp are turned into rounded pixels; at density 1.5 that is 36 x 50,
		// since 49.5 rounds up.
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		return mgr.markerRect(geoOf(sight), 3, Math.round(24 * density), Math.round(33 * density));
	}

	static ImageNavigateMapManager managerOf(TourGuideMapActiity map) throws Exception {
		// Renaming m_Mapmanager makes getDeclaredField throw NoSuchFieldException, which fails
		// every page test.
		Field f = TourGuideMapActiity.class.getDeclaredField("m_Mapmanager");
		f.setAccessible(true);
		return (ImageNavigateMapManager) f.get(map);
	}

	static View mapView(TourGuideMapActiity map) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) map.findViewById(R.id.beautyspot_map_navigate)).getChildAt(0);
		return frame.getChildAt(0);
	}

	static void tap(View v, float x, float y) {
		// Both events share downTime t, and the up comes 50 ms later at the same point. They are
		// dispatched straight to the view, so handling that is not posted is done on return.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static TourGuideMapActiity open(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible. Idling the main looper then
		// runs posted work before positions are read.
		TourGuideMapActiity map = Robolectric.buildActivity(TourGuideMapActiity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	@Test
	public void guideMapMarksEverySightAndATapOpensItsPopUpWhoseInfoOpensTheAlbum() throws Exception {
		TourGuideMapActiity map = open(new Intent().putExtra("pageTag", "daoyoudituPage"));
		ImageNavigateMapManager mgr = managerOf(map);
		List<MarkerPoint> sights = FileUtils.initData(map);
		assertEquals(6, sights.size());
		// Each sight is centred in turn so its marker is on screen. A hit at the marker's centre
		// must return an overlay whose data is that sight.
		for (MarkerPoint sight : sights) {
			mgr.setCenter(geoOf(sight));
			Rect r = markerOf(mgr, sight);
			assertEquals(sight.getTitle(), ((MarkerPoint) mgr.hitTest(r.centerX(), r.centerY()).data).getTitle());
		}

		MarkerPoint yuquan = sights.get(1);
		// This rectangle is taken while the map is still centred on the loop's last sight, which
		// is where the tap must land.
		Rect r = markerOf(mgr, yuquan);
		View popView = map.findViewById(R.id.popview);
		tap(mapView(map), r.centerX(), r.centerY());
		assertEquals(View.VISIBLE, popView.getVisibility());
		assertEquals("玉泉", ((TextView) popView.findViewById(R.id.sight_tv)).getText());
		// the map centres on the sight and the pop-up stands on its marker
		r = markerOf(mgr, yuquan);
		// r is taken again because the tap centred the map and moved the marker. The pop-up's top
		// Y plus its measured height must meet the marker's top within 1 px.
		assertEquals(r.top, popView.getY() + popView.getMeasuredHeight(), 1f);

		popView.findViewById(R.id.sight_sy).performClick();
		assertTrue(map.mediaplayer.isPlaying());

		popView.findViewById(R.id.sight_info).performClick();
		Intent album = shadowOf(map).getNextStartedActivity();
		assertEquals(NewBeautySpotAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		MarkerPoint spot = (MarkerPoint) album.getSerializableExtra("cur_beautySpot");
		assertEquals("玉泉", spot.getTitle());
		assertEquals("photo/yuquan", spot.getPhoto());

		tap(mapView(map), 2, 2);
		assertEquals(View.INVISIBLE, popView.getVisibility());
	}

	@Test
	public void theMapOpensOnItsMiddleAndSpotAudioReplaysAndFreesEachPlayerAndTimer() throws Exception {
		ActivityController<TourGuideMapActiity> page = Robolectric.buildActivity(TourGuideMapActiity.class,
				new Intent().putExtra("pageTag", "daoyoudituPage")).setup();
		TourGuideMapActiity map = page.get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageNavigateMapManager mgr = managerOf(map);
		// Only y is compared. 30550395 is the midpoint of the corner latitudes 30551470 and
		// 30549320, so that latitude must open at half the view's height.
		assertEquals(mapView(map).getHeight() / 2f, mgr.toScreen(new GeoPoint(114430419, 30550395)).y, 1f);

		Set<Thread> before = PlantTest.timerThreads();
		MarkerPoint yuquan = FileUtils.initData(map).get(1);
		mgr.setCenter(geoOf(yuquan));
		Rect r = markerOf(mgr, yuquan);
		tap(mapView(map), r.centerX(), r.centerY());
		View popView = map.findViewById(R.id.popview), play = map.findViewById(R.id.bt_play);
		popView.findViewById(R.id.sight_sy).performClick();
		Set<Thread> firstTimer = PlantTest.newTimerThreads(before);
		MediaPlayer first = map.mediaplayer;
		assertTrue(first.isPlaying());
		// ended, play starts it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(first.isPlaying());
		play.performClick();
		assertTrue(first.isPlaying());
		// the album pauses it, and play resumes it
		popView.findViewById(R.id.sight_info).performClick();
		assertFalse(first.isPlaying());
		play.performClick();
		assertTrue(first.isPlaying());
		// the audio button again: the old player and its timer go
		popView.findViewById(R.id.sight_sy).performClick();
		assertTrue(map.mediaplayer.isPlaying());
		// END is the shadow's state after release(), so pressing the audio button again released
		// the old player, and its timer thread must have ended.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		PlantTest.assertEnded(firstTimer);
		Set<Thread> secondTimer = PlantTest.newTimerThreads(before);
		page.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(map.mediaplayer).getState());
		PlantTest.assertEnded(secondTimer);
	}

	@Test
	public void playButtonPlaysTheParkAudioWithTheSeekBarAndBackPausesAndCloses() {
		TourGuideMapActiity map = open(new Intent().putExtra("pageTag", "daoyoudituPage"));
		map.findViewById(R.id.bt_play).performClick();
		assertTrue(map.mediaplayer.isPlaying());
		SeekBar seek = (SeekBar) map.findViewById(R.id.seekbar);
		assertEquals(1000, seek.getMax());
		// The listener is called directly with fromUser true, as a drag would call it. After
		// idling, the position must be at least 600 ms.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 600, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.mediaplayer.getCurrentPosition() >= 600);
		map.findViewById(R.id.back).performClick();
		assertFalse(map.mediaplayer.isPlaying());
		assertTrue(map.isFinishing());
	}

	@Test
	public void routeMapShowsOnlyItsStopsWithNumberedMarkersInOrder() throws Exception {
		TourGuideMapActiity map = open(new Intent().putExtra("pageTag", "youxiangonglvPage")
				.putExtra("TourDatas", new String[] { "玉泉", "百草园" }));
		ImageNavigateMapManager mgr = managerOf(map);
		// Counts the matches of each listed stop, so each must be found exactly once.
		int[] markers = { 0, 0 };
		for (MarkerPoint sight : FileUtils.initData(map)) {
			mgr.setCenter(geoOf(sight));
			Rect r = markerOf(mgr, sight);
			OverlayItem item = mgr.hitTest(r.centerX(), r.centerY());
			if (sight.getTitle().equals("玉泉")) {
				// Marker drawables follow the TourDatas order: pos_1 for the first stop and pos_2
				// for the second.
				assertEquals(R.drawable.pos_1, shadowOf(item.marker).getCreatedFromResId());
				markers[0]++;
			} else if (sight.getTitle().equals("百草园")) {
				assertEquals(R.drawable.pos_2, shadowOf(item.marker).getCreatedFromResId());
				markers[1]++;
			} else {
				// Sights not on the route get no marker, so the hit is null; the title serves as
				// the failure message.
				assertNull(sight.getTitle(), item);
			}
		}
		assertEquals(1, markers[0]);
		assertEquals(1, markers[1]);
	}

	@Test
	public void albumShowsTheSightsNamePhotosAndInfoText() {
		MarkerPoint spot = new MarkerPoint();
		spot.setTitle("灵峰探梅");
		spot.setCount("3");
		spot.setPhoto("photo/lingfeng");
		spot.setInfo("info/lingfeng.txt");
		NewBeautySpotAlbumDetailActivity album = Robolectric.buildActivity(NewBeautySpotAlbumDetailActivity.class,
				new Intent().putExtra("cur_beautySpot", spot)).setup().get();
		assertEquals("灵峰探梅", ((TextView) album.findViewById(R.id.textView1)).getText());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) album.findViewById(R.id.beautyspot_detail_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The (View) cast selects the instantiateItem(View, int) overload rather than the
		// ViewGroup one.
		android.widget.ImageView first = (android.widget.ImageView) pager.getAdapter().instantiateItem((View) pager, 0);
		assertEquals(320, first.getDrawable().getIntrinsicWidth());
		assertEquals("灵峰探梅\n\t灵峰探梅位于杭州植物园内，是园中的一处特色景点。\n\t开放时间：全天。",
				((TextView) album.findViewById(R.id.beautyspot_detail_info)).getText().toString());
	}

	@Test
	public void xyBecomesDegreesBetweenTheMapsCorners() {
		myMapPoint p = new myMapPoint();
		p.X = 500;
		p.Y = 375;
		new CalculateBeautySportPoint().initPoint().calculateCoordinate(p);
		assertEquals(114.429845, p.X_Longitude, 1e-9);
		assertEquals(30.550395, p.Y_Latitude, 1e-9);
		// X 1000, Y 0 is the top-right corner: RIGHT_BOTTOM's longitude with LEFT_TOP's latitude,
		// since Y grows downward while latitude falls.
		p.X = 1000;
		p.Y = 0;
		new CalculateBeautySportPoint().initPoint().calculateCoordinate(p);
		assertEquals(114.431270, p.X_Longitude, 1e-9);
		assertEquals(30.551470, p.Y_Latitude, 1e-9);
	}

	static ImageNavigateMapManager laidOut(int zoom) {
		// Builds a manager outside any activity and lays its view out at exactly 400 x 300 px, so
		// screen conversion has a view size. The maximum zoom of 3 is set before the level.
		ImageNavigateMapManager mgr = new ImageNavigateMapManager(RuntimeEnvironment.getApplication(), "man_map.jpg", LEFT_TOP, RIGHT_BOTTOM);
		LinearLayout box = new LinearLayout(RuntimeEnvironment.getApplication());
		mgr.buildNavigateMap(box);
		box.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		box.layout(0, 0, 400, 300);
		mgr.setMaxZoomLevel(3);
		mgr.setZoomLevel(zoom);
		return mgr;
	}

	@Test
	public void geoPointsMapToTheScreenAtEachZoomLevelAndTheCentreStaysInsideTheMap() {
		// zoom 3: the image's own 1000 x 750 pixels around its middle in a 400 x 300 view
		PointF p = laidOut(3).toScreen(LEFT_TOP);
		// (400 - 1000) / 2 = -300 and (300 - 750) / 2 = -225.
		assertEquals(-300f, p.x, 0.5f);
		assertEquals(-225f, p.y, 0.5f);
		// zoom 2: half size
		p = laidOut(2).toScreen(LEFT_TOP);
		// At 500 x 375 px: (400 - 500) / 2 = -50 and (300 - 375) / 2 = -37.5.
		assertEquals(-50f, p.x, 0.5f);
		assertEquals(-37.5f, p.y, 0.5f);
		// zoom 1: a quarter, smaller than the view, so it sits in its middle
		ImageNavigateMapManager small = laidOut(1);
		small.setCenter(LEFT_TOP);
		p = small.toScreen(LEFT_TOP);
		// At 250 x 187.5 px: (400 - 250) / 2 = 75 and (300 - 187.5) / 2 = 56.25, and setCenter
		// does not move it.
		assertEquals(75f, p.x, 0.5f);
		assertEquals(56.25f, p.y, 0.5f);
		// centring on a corner keeps the view inside the map
		ImageNavigateMapManager big = laidOut(3);
		big.setCenter(LEFT_TOP);
		p = big.toScreen(LEFT_TOP);
		// A plain centring would put the corner at (200, 150); it must be pulled to (0, 0) so no
		// space beyond the image shows.
		assertEquals(0f, p.x, 0.5f);
		assertEquals(0f, p.y, 0.5f);
	}

	@Test
	public void aTapHitsAMarkerAnchoredAtItsBottomCentreOnly() {
		ImageNavigateMapManager mgr = laidOut(3);
		mgr.setOverlaySize(24, 33);
		mgr.setOverlayOriginType(3);
		GeoPoint middle = new GeoPoint((LEFT_TOP.getLongitudeE6() + RIGHT_BOTTOM.getLongitudeE6()) / 2,
				(LEFT_TOP.getLatitudeE6() + RIGHT_BOTTOM.getLatitudeE6()) / 2);
		mgr.addOverlayItem(new OverlayItem(null, middle, "m", "data"));
		PointF at = mgr.toScreen(middle);
		// Inside: 30 px above the anchor, and 11 px to the side, which is within the half width of
		// 12.
		assertEquals("data", mgr.hitTest(at.x, at.y - 30).data);
		assertEquals("data", mgr.hitTest(at.x + 11, at.y - 1).data);
		// Outside: 2 px below the anchor, 13 px to the side (past 12), and 34 px above (past the
		// height of 33).
		assertNull(mgr.hitTest(at.x, at.y + 2));
		assertNull(mgr.hitTest(at.x + 13, at.y - 10));
		assertNull(mgr.hitTest(at.x, at.y - 34));
	}

	@Test
	public void gpsPromptOpensTheLocationSettings() {
		// Called with the application context, the shadow application must record an intent with
		// ACTION_LOCATION_SOURCE_SETTINGS as the next started activity.
		MapUtilityTools.switchToSystemLocationSetWindow(RuntimeEnvironment.getApplication());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}
}

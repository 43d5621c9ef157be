/*
 * Robolectric tests of the beacon features. A shadow Bluetooth adapter is enabled, and hand-built
 * advertisements are fed to whatever scan callbacks the app has registered. The results are then
 * checked through started intents, the notice screen, posted notifications and the "vsight"
 * preferences that record when each beacon's action last ran. setUp clears the process-wide
 * manager held in BeaconActionManager's static field, so each test's MainActivity creates and
 * registers a fresh one.
 */
package com.norlador.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.norlador.activity.BeaconNoticeActivity;
import com.norlador.activity.MainActivity;
import com.norlador.activity.NewBeautySpotAlbumDetailActivity;
import com.norlador.entity.MarkerPoint;
import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

	private Application app;
	private BluetoothAdapter adapter;

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the beacon manager is kept for the whole process, so each test starts a new one
		Field mg = BeaconActionManager.class.getDeclaredField("mg");
		mg.setAccessible(true);
		mg.set(null, null);
		// The BLE feature and an enabled adapter are both set up so that the home screen starts
		// scanning instead of asking for Bluetooth.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	/**
	 * Builds a 30-byte advert: a fixed six-byte header, the UUID's 16 bytes at 6–21 (from hex
	 * pairs, with hyphens removed), major at 22–23 and minor at 24–25 (high byte first), and -59
	 * at 26. For example, major 10001 is 0x2711, giving 0x27 and 0x11. The UUID must leave 32 hex
	 * digits, or parsing throws.
	 */
	public static byte[] iBeaconAdvert(String uuid, int major, int minor) {
		byte[] ad = new byte[30];
		ad[0] = 0x1a;
		ad[1] = (byte) 0xff;
		ad[2] = 0x4c;
		ad[3] = 0x00;
		ad[4] = 0x02;
		ad[5] = 0x15;
		String hex = uuid.replace("-", "");
		for (int i = 0; i < 16; i++) {
			ad[6 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		ad[22] = (byte) (major >> 8);
		ad[23] = (byte) major;
		ad[24] = (byte) (minor >> 8);
		ad[25] = (byte) minor;
		ad[26] = (byte) -59;
		return ad;
	}

	/** Hands one advertisement of the beacon to the app's scan callback, as the scanner would. */
	void sight(int minor) {
		// The same device and an RSSI of -65 are used for every sighting. If no scan has been
		// started, there are no callbacks and nothing happens.
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(iBeaconAdvert(UUID, 10001, minor)), -65, 0);
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(0, result);
		}
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	long lastDone(String beaconId) {
		// Returns 0 when the beacon's action has never been recorded.
		return app.getSharedPreferences("vsight", Context.MODE_PRIVATE).getLong(beaconId, 0);
	}

	@Test
	public void aSightBeaconOpensTheNoticeWhoseOpenShowsTheAlbumAndNotAgainWithinItsInterval() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Minor 1 is the beacon whose notice names the area "百草园".
		sight(1);
		Intent notice = nextStarted();
		assertEquals(BeaconNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("百草园", notice.getStringExtra("parameter"));

		BeaconNoticeActivity prompt = Robolectric.buildActivity(BeaconNoticeActivity.class, notice).setup().get();
		assertEquals("欢迎进入杭州植物园百草园，详情请点击", ((TextView) prompt.findViewById(R.id.notice_content)).getText());
		prompt.findViewById(R.id.command_open).performClick();
		Intent album = nextStarted();
		assertEquals(NewBeautySpotAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("百草园", ((MarkerPoint) album.getSerializableExtra("cur_beautySpot")).getTitle());
		assertTrue(lastDone("b_baicaoyuan") > 0);

		// the beacon goes out of range and comes back within the ten minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// Only 21 seconds have passed, well within the interval, so the second sighting starts
		// nothing.
		sight(1);
		assertNull(nextStarted());
	}

	@Test
	public void inTheBackgroundASightBeaconPostsANotificationThatOpensTheAlbum() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// With the home screen paused and stopped, a sighting posts a notification instead of
		// starting the notice screen.
		home.pause().stop();
		sight(1);
		assertNull(nextStarted());
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("欢迎进入杭州植物园百草园,详情请点击", shadowOf(n).getContentText());
		Intent album = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewBeautySpotAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(lastDone("b_baicaoyuan") > 0);
	}

	@Test
	public void theSouthGateBeaconOpensItsNoticeAndCancelMarksItCancelled() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Minor 2 is the south gate beacon. Cancel still records a time under its id, so the
		// prompt is held back as well.
		sight(2);
		Intent notice = nextStarted();
		assertEquals("info_nanmen", notice.getStringExtra("action"));
		BeaconNoticeActivity prompt = Robolectric.buildActivity(BeaconNoticeActivity.class, notice).setup().get();
		assertEquals("欢迎进入杭州植物园,详情请点击", ((TextView) prompt.findViewById(R.id.notice_content)).getText());
		prompt.findViewById(R.id.command_cancel).performClick();
		assertTrue(lastDone("b_nanmen") > 0);
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void withBluetoothOffTheHomeAsksForItAndSettingsOpensTheBluetoothSettings() {
		// With the adapter off, the home screen shows a dialog whose positive button leads to the
		// Bluetooth settings.
		shadowOf(adapter).setEnabled(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void helpersGoHomeAndKeepTheMenuRoute() {
		BeaconActionManager.backToHome(Robolectric.buildActivity(MainActivity.class).setup().get());
		Intent home = nextStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		BeaconActionManager.BA_Manager manager = new BeaconActionManager(app).getManagerInstance();
		// Returns false when there is no user_route extra. Otherwise it stores the route under
		// menu_route and returns true.
		assertFalse(manager.transNavigateParameter(new Intent()));
		assertTrue(manager.transNavigateParameter(new Intent().putExtra("user_route", "百草园,玉泉")));
		assertEquals("百草园,玉泉", app.getSharedPreferences("vsight", Context.MODE_PRIVATE).getString("menu_route", null));
	}

	@Test
	public void anActionMayPopAgainOnlyOnceItsIntervalHasPassed() {
		// Loads the beacon actions from VSightDataManager and takes the first one, which belongs
		// to UUID, major 10001, minor 1.
		VSightDataManager data = new VSightDataManager(app);
		data.LoadData();
		BeaconAction action = data.getBeaconActions()[0];
		assertTrue(action.can_pop_by_this_time());
		action.setPoped();
		assertFalse(action.can_pop_by_this_time());
		assertEquals(action.last_pop_time, data.getActionLastDoTime(action.beacon_id));
		// Moving last_pop_time back by interval − 1000 ms leaves the elapsed time still short of
		// the interval. A further 1000 ms brings it to at least interval, so the action may pop
		// again.
		action.last_pop_time -= action.interval - 1000;
		assertFalse(action.can_pop_by_this_time());
		action.last_pop_time -= 1000;
		assertTrue(action.can_pop_by_this_time());
		// The UUID matches in either case, but minor 2 does not match this action.
		assertTrue(action.isThisBeacon(UUID.toLowerCase(), 10001, 1));
		assertFalse(action.isThisBeacon(UUID, 10001, 2));
	}
}

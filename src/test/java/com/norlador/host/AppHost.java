/*
 * A JUnit rule that prepares the host side of a Robolectric run before each test and stops its
 * stub servers afterwards. start() does the real work and is also called directly by StartApp.
 */
package com.norlador.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.norlador.database.DBManager;
import com.norlador.stub.StubServer;
import com.norlador.util.WebserviceUtils;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The host's part of a run under Robolectric, which a phone would do: the app's data folder
 * (without a database from an earlier run), the stub web services on 127.0.0.1 with
 * WebserviceUtils pointed at them, a device id the app may read, a decoder's media info, and
 * AsyncTasks run at once on the calling thread. As a test rule it does this before each test and
 * stops the stub server after it.
 */
public class AppHost extends ExternalResource {

	/**
	 * The device id handed to the shadow TelephonyManager.
	 */
	public static final String IMEI = "860000000000001";

	/**
	 * Public so that tests can stop it part-way through to simulate an unreachable service.
	 */
	public StubServer server;
	/**
	 * The second server started by serveOnly, if any. after() stops it too.
	 */
	private StubServer only;

	@Override
	protected void before() throws Exception {
		server = start();
	}

	@Override
	protected void after() {
		server.stop();
		if (only != null) {
			only.stop();
		}
	}

	/** Points WebserviceUtils at a second stub server whose data folder holds just this file. */
	public void serveOnly(String name, String text) throws Exception {
		// A fresh temporary folder holds only the one file, so every other request to this server
		// finds nothing.
		File dir = Files.createTempDirectory("stub").toFile();
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		only = new StubServer(dir);
		pointAt(only.start());
	}

	static void pointAt(String base) {
		// All three service URLs hang off the same base, so moving the base redirects every call
		// the app makes.
		WebserviceUtils.json_Url = base + "/ParkProject/GetUpcomingEvents";
		WebserviceUtils.serverUrl = base + "/axis2/servlet/WirelessInterface";
		WebserviceUtils.CardUrl = base + "/WXCDIF/CardAgent";
	}

	public static StubServer start() throws Exception {
		File dir = new File(DBManager.DB_PATH);
		dir.mkdirs();
		// Deleting the database makes each test start from the bundled rows at version 1.
		new File(dir, DBManager.DB_NAME).delete();
		// The stub data is found relative to the working directory, so tests must run from the
		// project root.
		StubServer server = new StubServer(new File("stubs/server/data"));
		pointAt(server.start());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// Every media source reports a 1000 ms duration, which the player tests rely on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// AsyncTasks run inline on the calling thread, so their background work is finished when
		// setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}
}

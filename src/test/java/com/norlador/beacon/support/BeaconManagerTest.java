/*
 * Unit tests of IBeacon parsing and of BeaconManager's filters, using adverts built by
 * BeaconTest.iBeaconAdvert.
 */
package com.norlador.beacon.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlador.beacon.model.BeaconTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

	static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

	/**
	 * Drops the first four bytes of the advert, so the data begins with the bytes at indexes 4 and
	 * 5 that fromManufacturerData checks. Setting index 5 to 0x16 makes it return null.
	 */
	static IBeacon parse(byte[] advert) {
		byte[] data = new byte[advert.length - 4];
		System.arraycopy(advert, 4, data, 0, data.length);
		return IBeacon.fromManufacturerData(data, "00:11:22:33:44:55", -59);
	}

	@Test
	public void anIBeaconFrameGivesItsUuidMajorMinorAndDistance() {
		IBeacon b = parse(BeaconTest.iBeaconAdvert(UUID, 10001, 258));
		assertEquals(UUID, b.getProximityUuid());
		assertEquals(10001, b.getMajor());
		assertEquals(258, b.getMinor());
		// RSSI equal to the measured power at 1 m
		assertEquals(1.0, b.getAccuracy(), 1e-9);
		byte[] other = BeaconTest.iBeaconAdvert(UUID, 1, 1);
		other[5] = 0x16;
		assertNull(parse(other));
	}

	@Test
	public void filtersMatchTheUuidInAnyCaseAndTheMajorAndMinorTheyName() {
		BeaconManager m = new BeaconManager(RuntimeEnvironment.getApplication());
		// Filters are numbered in the order they are added. The first names major and minor, and
		// the second names only major.
		m.addBeaconFiler(UUID.toLowerCase(), 7, 1, true, false);
		m.addBeaconFiler(UUID, 10001, true, false);
		assertEquals(0, m.filterOf(new IBeacon("a", UUID, 7, 1, -59, -60)));
		// A different minor under a major-and-minor filter matches no filter, so the result is -1.
		assertEquals(-1, m.filterOf(new IBeacon("a", UUID, 7, 2, -59, -60)));
		assertEquals(1, m.filterOf(new IBeacon("a", UUID, 10001, 99, -59, -60)));
		// A different UUID fails even when the major and minor match.
		assertEquals(-1, m.filterOf(new IBeacon("a", "00000000-A4E2-4FB1-AFCF-C6EB07647825", 10001, 1, -59, -60)));
	}
}

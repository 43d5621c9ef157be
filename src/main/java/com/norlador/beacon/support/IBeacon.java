/*
 * Instances never change after construction and are built by fromManufacturerData from a scan
 * record; BeaconManager matches them by UUID, major and minor and hands them to its listeners. The
 * UUID is upper-case hex in groups of 8-4-4-4-12.
 */
package com.norlador.beacon.support;

/** One sighting of an iBeacon: its address, UUID, major, minor, signal and estimated distance. */
public class IBeacon {

	private final String bluetoothAddress;
	private final String proximityUuid;
	private final int major;
	private final int minor;
	private final int txPower;
	private final int rssi;

	public IBeacon(String bluetoothAddress, String proximityUuid, int major, int minor, int txPower, int rssi) {
		this.bluetoothAddress = bluetoothAddress;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
	}

	/**
	 * Reads Apple's iBeacon frame from the manufacturer data of company 0x004C: 0x02 0x15, the
	 * 16-byte UUID, major and minor (big-endian) and the measured power at 1 m. Null for any other
	 * data.
	 */
	public static IBeacon fromManufacturerData(byte[] data, String address, int rssi) {
		// 23 bytes: 2 of type and length, 16 of UUID, 2 of major, 2 of minor and 1 of power.
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return null;
		}
		StringBuilder uuid = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			// Dashes go before bytes 6, 8, 10 and 12, giving groups of 4, 2, 2, 2 and 6 bytes.
			if (i == 6 || i == 8 || i == 10 || i == 12) {
				uuid.append('-');
			}
			// & 0xff turns the signed byte into 0..255, so a byte 0xAB prints as "AB" and not with
			// sign extension.
			uuid.append(String.format("%02X", data[i] & 0xff));
		}
		// Example: bytes 0x01 0x2C give 1 * 256 + 44 = 300.
		int major = (data[18] & 0xff) << 8 | (data[19] & 0xff);
		int minor = (data[20] & 0xff) << 8 | (data[21] & 0xff);
		// The power byte stays signed, so 0xC5 becomes -59 dBm.
		return new IBeacon(address, uuid.toString(), major, minor, data[22], rssi);
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	/** Metres, from the log-distance path loss between the measured power and the RSSI. */
	public double getAccuracy() {
		// Example: txPower -59 and RSSI -79 give 10^((-59 + 79) / 20) = 10^1 = 10 m; equal values
		// give 1 m.
		return Math.pow(10, (txPower - rssi) / 20.0);
	}
}

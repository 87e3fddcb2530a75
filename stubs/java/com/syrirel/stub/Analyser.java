/*
 * Stand-in for the analyser's native Bluetooth library libl2cap_BTComm, for host test runs.
 * The JNI entry points in stubs/native hand every NativeL2Cap call, unchanged, to the static
 * method of the same name here. This class plays the analysers listed by the system property
 * "analysers" and answers as the app's own parser (OhcoParser) reads: 32-byte big-endian headers
 * (magic 0xBA0B) followed by tables; whatever a reply does not carry is queued for the next
 * btRead/setupbtRead, and live data arrives through livebtRead, one table per read.
 */
package com.syrirel.stub;

import static com.syrirel.bluetooth.FPVConstants.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syrirel.beans.setup.NetworkAddress;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.OhcoCommonHeader.OHCO_TIMESTAMP;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Analyser {

	/**
	 * -Danalysers=ADDRESS=NAME[:PASSWORD][@POWERTYPE/VOLTS/HZ],... names the units of a run; this
	 * set is used when the property is missing. Power types as the app numbers them: 1 wye,
	 * 2 delta, and so on.
	 */
	static final String DEFAULT_UNITS = "00:80:40:00:00:01=Recorder 1@1/120/60,"
			+ "00:80:40:00:00:02=Recorder 2@2/480/60,00:80:40:00:00:03=Recorder 3:1234@1/230/50";
	static final String ME = "this phone";                 // lock holder when the app locks
	static final long TICK = 10_000_000L;                   // FILETIME ticks (100 ns) per second
	static final double LOAD = 0.4, PF_ANGLE = Math.toDegrees(Math.acos(0.9));
	static final int SAMPLE_BYTES = 1024, SD_CAPACITY = 512 << 20, SPARE = 1 << 16;
	/** Harmonic content, as a fraction of the fundamental by harmonic number. */
	static final double[] V_HARM = spectrum(3, .005, 5, .02, 7, .01, 11, .005);
	static final double[] I_HARM = spectrum(3, .04, 5, .06, 7, .03, 11, .015, 13, .01);
	static final int[] VERSION_TABLES = {OHCO_TTYP_VER_CPU, OHCO_TTYP_VER_DSP, OHCO_TTYP_VER_FPGA, OHCO_TTYP_VER_BT,
			OHCO_TTYP_VER_SMON, OHCO_TTYP_VER_OHCO, OHCO_TTYP_VER_SRAM_CPU, OHCO_TTYP_VER_SRAM_DSP, OHCO_TTYP_VER_SDCORE,
			OHCO_TTYP_VER_PARAMROM, OHCO_TTYP_VER_BOOTROM, OHCO_TTYP_VER_BSP};
	static final int[] VERSIONS = {0x30002, 0x20007, 0x10010, 0x10003, 5, 0x10001, 7, 8, 0x10000, 11, 12, 13};
	static final int NONE = 0, MAIN = 1, METER = 3, HARMONICS = 4;

	/** What one analyser holds; every write of the app lands here and every read comes from here. */
	static final class Unit {
		final String addr;
		final int index;
		String name, password;
		int type = 1;
		float volts = 120, hz = 60;
		final byte[] vMap = {0, 1, 2, 3, 4}, iMap = {0, 1, 2, 3, 4}, polarity = new byte[5];
		final float[] vScale = {1, 1, 1, 1, 1}, iScale = {1, 1, 1, 1, 1}, ctScale = {100, 100, 100, 100, 5};
		final int[] ctId = {15, 15, 15, 15, 0};
		long clockOffset;                                   // ticks the unit's clock runs ahead
		boolean autoIp = true;
		int ip, mask = 0xFFFFFF00, gateway = 0x0A000001;
		String comments = "Company\tSyrirel\tSite\tPlant 1\tCircuit\tMain feed\tOperator\tTester\t"
				+ "Job\t1\tNotes\tnone\t";
		int recDays = 7, snapMinutes = 10;
		long recStart;
		final List<long[]> notes = new ArrayList<>();     // annotations: {type, time}
		final Map<String, long[]> files = new LinkedHashMap<>();   // SD card: name -> {bytes, time}
		boolean sdCard = true, idle, dropped, off;
		int sdCapacity = SD_CAPACITY;
		String holder;                                      // lock holder, null when free

		Unit(String addr, int index, String name, String password) {
			this.addr = addr;
			this.index = index;
			this.name = name;
			this.password = password;
			ip = 0x0A00000A + index;
			recStart = hostTime() - 86400 * TICK;
			recStart -= recStart % interval(this);
		}
	}

	static final Map<String, Unit> UNITS = load(System.getProperty("analysers", DEFAULT_UNITS));
	static final ThreadLocal<Short> LENGTH = ThreadLocal.withInitial(() -> (short) -1);
	static final ArrayDeque<byte[]> reads = new ArrayDeque<>();  // what btRead and livebtRead return next
	static Unit link;                                           // the unit the socket is open to
	static int live = NONE, liveHarmonics;
	static long due;                           // uptime (the test's clock under Robolectric) of the next live update

	static Map<String, Unit> load(String spec) {
		Pattern p = Pattern.compile("\\s*([0-9A-Fa-f:]{17})=([^:@]+)(?::([^@]*))?(?:@(\\d+)/([\\d.]+)/([\\d.]+))?\\s*");
		Map<String, Unit> units = new LinkedHashMap<>();
		for (String entry : spec.split(",")) {
			Matcher m = p.matcher(entry);
			if (!m.matches())
				throw new IllegalArgumentException("analysers: cannot read \"" + entry + "\"");
			Unit u = new Unit(m.group(1).toUpperCase(), units.size(), m.group(2), m.group(3) == null ? "" : m.group(3));
			if (m.group(4) != null) {
				u.type = Integer.parseInt(m.group(4));
				u.volts = Float.parseFloat(m.group(5));
				u.hz = Float.parseFloat(m.group(6));
			}
			units.put(u.addr, u);
		}
		return units;
	}

	// ---- Controls for tests ----

	/** The unit stops answering (its link drops), as if out of range, until restoreLink. */
	public static synchronized void dropLink(String addr) { known(addr).dropped = true; }

	public static synchronized void restoreLink(String addr) {
		known(addr).dropped = false;
		Analyser.class.notifyAll();
	}

	/** Another user holds the unit's lock (lock status 2 naming them); null frees it. */
	public static synchronized void setInUse(String addr, String user) { known(addr).holder = user; }

	/** Takes the SD card out (status -8 to card requests) or puts it back. */
	public static synchronized void setSdCard(String addr, boolean inserted) { known(addr).sdCard = inserted; }

	/** Puts in a card of this many bytes. */
	public static synchronized void setSdCapacity(String addr, int bytes) { known(addr).sdCapacity = bytes; }

	/** Switches a unit on again after the app shut it down. */
	public static synchronized void startAgain(String addr) { known(addr).off = false; }

	/**
	 * Sends what the phone's Bluetooth stack sends after startDiscovery: ACTION_FOUND for every unit
	 * that answers, then ACTION_DISCOVERY_FINISHED.
	 */
	public static void discover(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (Unit u : UNITS.values())
			if (!u.dropped && !u.off)
				context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(u.addr)));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	// ---- Link ----

	/** A unit out of reach refuses after a short wait, unless restoreLink comes first. */
	public static synchronized int btCreateSoc(String addr) {
		Unit u = known(addr);
		if (u != null && u.dropped)
			try {
				Analyser.class.wait(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		return open(unit(addr)) == null ? -1 : 0;
	}

	public static synchronized int socRetry(String addr) { return btCreateSoc(addr); }

	public static synchronized void closesoc() { open(null); }

	/** Replies come at once, so there is nothing to wait for. */
	public static void timeout(int seconds) { }

	public static short receivedLength() { return LENGTH.get(); }

	public static synchronized byte[] btRead() {
		return link == null || link.dropped || link.off || reads.isEmpty() ? none() : reply(reads.poll());
	}

	public static synchronized byte[] setupbtRead() { return btRead(); }

	/** The next table of the live message; a new message about once a second, length 0 between them. */
	public static synchronized byte[] livebtRead() {
		if (link == null || link.dropped || link.off)
			return none();
		if (reads.isEmpty() && live != NONE && SystemClock.uptimeMillis() >= due) {
			due = SystemClock.uptimeMillis() + 1000;
			queueLive(link);
		}
		return reply(reads.isEmpty() ? new byte[0] : reads.poll());
	}

	// ---- Live data ----

	public static synchronized byte[] sendLiveDataReqMsg(String addr) { return startLive(addr, MAIN, 0); }

	public static synchronized byte[] sendWaveformReqMsg(String addr) { return startLive(addr, MAIN, 0); }

	public static synchronized byte[] sendMeterDataReq(String addr) { return startLive(addr, METER, 0); }

	public static synchronized byte[] sendTrendReq(String addr) { return startLive(addr, METER, 0); }

	public static synchronized byte[] sendPhasorDataReqMsg(String addr, byte phasors) { return startLive(addr, METER, 0); }

	public static synchronized byte[] sendHarmonicsReqMsg(String addr, byte harmonics) {
		return startLive(addr, HARMONICS, harmonics);
	}

	/** The rest of a live message already begun, then the cancel. */
	public static synchronized byte[] sendStopLiveDataMsg(String addr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		reads.forEach(out::writeBytes);
		return answer(addr, u -> {
			live = NONE;
			out.writeBytes(header(OHCO_MTYP_CANCEL, 0).array());
			return out.toByteArray();
		});
	}

	static byte[] startLive(String addr, int kind, int harmonics) {
		return answer(addr, u -> {
			live = kind;
			liveHarmonics = harmonics;
			due = SystemClock.uptimeMillis();
			return header(OHCO_MTYP_LIVE_DATA, 0).array();
		});
	}

	/** One live message, a read per table; harmonics end the first read after the table's header. */
	static void queueLive(Unit u) {
		long t = clock(u);
		if (live == HARMONICS) {
			byte[] h = harmonics(u, t, liveHarmonics);
			reads.add(cat(header(OHCO_MTYP_LIVE_DATA, h.length).put(12, (byte) 2).array(), Arrays.copyOf(h, 16)));
			for (int i = 16; i < h.length; i += 1000)
				reads.add(Arrays.copyOfRange(h, i, Math.min(h.length, i + 1000)));
			return;
		}
		List<byte[]> tables = new ArrayList<>();
		if (live != METER) {
			tables.add(wave(u, t, 0));
			tables.add(wave(u, t, 256));
		}
		tables.add(meters(u, t));
		tables.add(power(u, t));
		ByteBuffer h = header(OHCO_MTYP_LIVE_DATA, tables.stream().mapToInt(b -> b.length).sum());
		for (int i = 0; i < tables.size(); i++)
			h.put(12 + i, tables.get(i)[1]);
		reads.add(h.array());
		reads.addAll(tables);
	}

	// ---- Connection, identity and settings ----

	/** The version tables, the serial and the unit's name, in the read after the header. */
	public static synchronized byte[] sendMessageVersions(String addr) {
		return answer(addr, u -> {
			long t = clock(u);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < VERSION_TABLES.length; i++)
				body.writeBytes(table(VERSION_TABLES[i], 16, t).putInt(12, VERSIONS[i]).array());
			String serial = "SN-" + u.addr.replace(":", "").substring(6);
			body.writeBytes(table(OHCO_TTYP_VER_SERIAL_NO, 48, t).putInt(12, 1).put(16, serial.getBytes()).array());
			body.writeBytes(text(OHCO_TTYP_UNIT_NAME, u.name, t));
			return header(OHCO_MTYP_VERSIONS, queue(body.toByteArray())).array();
		});
	}

	public static synchronized byte[] sendHelpMessageVersions(String addr) { return sendMessageVersions(addr); }

	public static synchronized byte[] sendWhoAMIMsg(String addr) {
		return answer(addr, u -> {
			byte[] name = text(OHCO_TTYP_UNIT_NAME, u.name, clock(u));
			return cat(header(OHCO_MTYP_WHOAMI, name.length).putShort(28, (short) (u.password.isEmpty() ? 0 : 1)).array(), name);
		});
	}

	/** Status 0 lets the app in, 1 asks for the password again. */
	public static synchronized byte[] sendPassword(String addr, String password) {
		return answer(addr, u -> header(OHCO_MTYP_HELLO_REPLY, 0).putShort(8, (short) 3)
				.putInt(28, u.password.isEmpty() || u.password.equals(password) ? 0 : 1).array());
	}

	public static synchronized byte[] setPassword(String addr, String password) {
		return answer(addr, u -> {
			u.password = password;
			return header(OHCO_MTYP_SET_PASSWORD, 0).array();
		});
	}

	public static synchronized byte[] sendMsgUnitNameReq(String addr) {
		return answer(addr, u -> header(OHCO_MTYP_UNIT_NAME, queue(text(OHCO_TTYP_UNIT_NAME, u.name, clock(u)))).array());
	}

	public static synchronized byte[] setUnitName(String addr, String name) {
		return answer(addr, u -> {
			u.name = name;
			return header(OHCO_MTYP_UNIT_NAME, 0).array();
		});
	}

	/** Arguments as the app passes them: lock (1 lock, 0 unlock), then force. */
	public static synchronized byte[] sendLockUnit(String addr, short lock, short force) {
		return answer(addr, u -> {
			ByteBuffer h = header(OHCO_MTYP_LOCK, 0).putShort(8, lock).putShort(10, force);
			if (u.holder != null && !u.holder.equals(ME) && force == 0) {
				byte[] user = u.holder.getBytes();
				byte[] error = table(OHCO_TTYP_ERROR, 20 + user.length, clock(u)).put(19, (byte) user.length).put(20, user).array();
				return cat(h.putInt(4, error.length).putInt(28, 2).array(), error);
			}
			u.holder = lock == 1 ? ME : null;
			return h.array();
		});
	}

	public static synchronized byte[] sendPowerSettingsReqMsg(String addr) {
		return answer(addr, u -> cat(header(OHCO_MTYP_POWER_SETTINGS, SIZE_OHCO_TBL_POWER_SETTINGS).array(), power(u, clock(u))));
	}

	/** Takes the settings the app has put in CHaraldDoc's statics, and echoes them. */
	public static synchronized byte[] sendPowerSettings(String addr, Object caller) {
		return answer(addr, u -> {
			u.type = CHaraldDoc.m_PowerType;
			u.volts = CHaraldDoc.m_NomVoltage;
			u.hz = CHaraldDoc.m_NomFreq;
			for (int k = 0; k < 5; k++) {
				u.vMap[k] = (byte) CHaraldDoc.Voltage_PHASEDID[k];
				u.iMap[k] = (byte) CHaraldDoc.Current_PHASEDID[k];
				u.polarity[k] = (byte) (CHaraldDoc.m_PhaseCurrentSwap[k].PolarityInverted ? 1 : 0);
				u.vScale[k] = CHaraldDoc.m_VoltScale[k].PhaseScaleValue;
				u.iScale[k] = CHaraldDoc.m_CurrentScale[k].PhaseScaleValue;
				u.ctScale[k] = CHaraldDoc.CTInfo_scale[k];
				u.ctId[k] = CHaraldDoc.CTInfo_id[k];
			}
			return cat(header(OHCO_MTYP_POWER_SETTINGS, SIZE_OHCO_TBL_POWER_SETTINGS).array(), power(u, clock(u)));
		});
	}

	public static synchronized byte[] sendMsgDateTimeReq(String addr) {
		return answer(addr, u -> header(OHCO_MTYP_DATE_TIME, 0).putLong(12, clock(u)).array());
	}

	public static synchronized byte[] sendDateTimeMsg(String addr, OHCO_TIMESTAMP time) {
		return answer(addr, u -> {
			u.clockOffset = ticks(time) - hostTime();
			return header(OHCO_MTYP_DATE_TIME, 0).putLong(12, clock(u)).array();
		});
	}

	/** Without settings, the current addresses: the fixed ones, or with autoIp those DHCP gave. */
	public static synchronized byte[] sendIPV4NetConfig(String addr, NetworkAddress set, Object caller, boolean autoIp) {
		return answer(addr, u -> {
			if (set != null && !(u.autoIp = set.autoIp)) {
				u.ip = (int) set.ipAddress;
				u.mask = (int) set.netmask;
				u.gateway = (int) set.gateway;
			}
			ByteBuffer h = header(OHCO_MTYP_IPV4_NET_CONFIG, 0).putShort(8, (short) (u.autoIp ? 0 : 1));
			if (autoIp)
				return h.putInt(12, 0xC0A80164 + u.index).putInt(16, 0xFFFFFF00).putInt(20, 0xC0A80101).array();
			return h.putInt(12, u.ip).putInt(16, u.mask).putInt(20, u.gateway).array();
		});
	}

	public static synchronized byte[] sendUserCommentsDataReq(String addr) {
		return answer(addr, u -> header(16, queue(text(OHCO_TTYP_ANN_MEAS_DESC, u.comments, clock(u)))).array());
	}

	public static synchronized byte[] sendUserCommentsData(String addr, String comments) {
		return answer(addr, u -> {
			u.comments = comments;
			return header(16, 0).array();
		});
	}

	public static synchronized byte[] sendRecPeriodData(String addr, int from, int to) {
		return answer(addr, u -> header(OHCO_MTYP_RECORDING_PERIOD, 0).putInt(12, u.recDays).putInt(16, u.snapMinutes).array());
	}

	/** The waveform capture choice 0..3 of the snapshot interval screen. */
	public static synchronized byte[] sendSnapshotPeriodData(String addr, int waveform, int change) {
		return answer(addr, u -> {
			u.snapMinutes = new int[] {0, 10, 30, 60}[waveform];
			return header(OHCO_MTYP_RECORDING_PERIOD, 0).putInt(12, u.recDays).putInt(16, u.snapMinutes).array();
		});
	}

	public static synchronized byte[] sendSnapshot(String addr) { return answer(addr, u -> header(OHCO_MTYP_SNAPSHOT, 0).array()); }

	/** The unit answers, then is off until startAgain. */
	public static synchronized byte[] sendShutDownMsg(String addr, int how) {
		return answer(addr, u -> {
			u.off = true;
			open(null);
			return header(25, 0).array();
		});
	}

	// ---- Recorded data ----

	/** The type and time (CHaraldDoc.AnnotationType, DateTimeStamp) the app put in the doc. */
	public static synchronized byte[] sendAnnotationData(String addr, String text, Object caller) {
		return answer(addr, u -> {
			u.notes.add(new long[] {CHaraldDoc.AnnotationType, fileTime(CHaraldDoc.DateTimeStamp * 1000)});
			return header(OHCO_MTYP_ANNOTATE, 0).array();
		});
	}

	/** RMS tables over the whole record, the annotations, and the FIN table, each a read of its own. */
	public static synchronized byte[] sendDataSummaryReq(String addr) {
		return answer(addr, u -> {
			long end = clock(u), n = samples(u, u.recStart, end);
			int body = 64;
			for (int i = 0; i < n; i += 400)
				body += queue(rms(u, i, (int) Math.min(400, n - i)));
			ByteArrayOutputStream notes = new ByteArrayOutputStream();
			for (long[] a : u.notes)
				if (a[1] >= u.recStart && a[1] <= end)
					notes.writeBytes(table((int) a[0], 12, a[1]).array());
			if (notes.size() > 0)
				body += queue(notes.toByteArray());
			int inUse = (int) (n * SAMPLE_BYTES / 1000);     // kB, as the app reads it
			queue(table(OHCO_TTYP_FIN, 64, u.recStart).putInt(16, body).putLong(20, end).putInt(32, inUse).array());
			// The parser doubles this length and clears the top bit of each byte; the FIN gives the real one.
			return header(OHCO_MTYP_DATA_SUMMARY, 0x7F7F7F7F).putLong(8, u.recStart).putLong(16, end).putInt(24, inUse).array();
		});
	}

	public static synchronized byte[] sendMsgDataSize(String addr, OHCO_TIMESTAMP from, OHCO_TIMESTAMP to) {
		return answer(addr, u -> {
			long start = ticks(from), end = ticks(to);
			return header(OHCO_MTYP_DATA_SIZE, 0).putLong(8, start).putLong(16, end).putInt(24, bytes(u, start, end) / 1000).array();
		});
	}

	public static synchronized byte[] sendIdleMsg(String addr) {
		return answer(addr, u -> {
			u.idle = true;
			return header(OHCO_MTYP_IDLE, 0).array();
		});
	}

	public static synchronized byte[] sendOperateMsg(String addr) {
		return answer(addr, u -> {
			u.idle = false;
			return header(OHCO_MTYP_OPERATE, 0).array();
		});
	}

	/** Only an idle unit erases its record. */
	public static synchronized byte[] sendEraseAllMsg(String addr) {
		return answer(addr, u -> {
			if (u.idle) {
				u.recStart = clock(u);
				u.notes.clear();
			}
			return header(OHCO_MTYP_ERASE_ALL, 0).putInt(28, u.idle ? 0 : -1).array();
		});
	}

	// ---- SD card ----

	/** The header; then two reads a file: its table's fixed 20 bytes, then its name. */
	public static synchronized byte[] sendSdDirReq(String addr) {
		return answer(addr, u -> {
			if (!u.sdCard)
				return header(OHCO_MTYP_SD_DIRECTORY, 0).putInt(28, -8).array();
			int body = 0, free = u.sdCapacity;
			for (Map.Entry<String, long[]> f : u.files.entrySet()) {
				byte[] name = f.getKey().getBytes();
				ByteBuffer entry = table(OHCO_TTYP_DIRECTORY_FILE, 20 + name.length, f.getValue()[1]).putInt(12, (int) f.getValue()[0]);
				body += queue(Arrays.copyOf(entry.putShort(18, (short) name.length).array(), 20)) + queue(name);
				free -= f.getValue()[0];
			}
			return header(OHCO_MTYP_SD_DIRECTORY, body).putShort(8, (short) u.files.size()).putInt(12, free / 1000).array();
		});
	}

	/** Writes the record between the two times to the card as a file. */
	public static synchronized byte[] sendDownloadData(String addr, OHCO_TIMESTAMP from, OHCO_TIMESTAMP to, String name) {
		return answer(addr, u -> {
			long start = ticks(from), end = ticks(to);
			if (u.sdCard)
				u.files.put(name.replaceFirst("^/sd0/", ""), new long[] {bytes(u, start, end), clock(u)});
			return header(OHCO_MTYP_SD_DOWNLOAD, 0).putLong(8, start).putLong(16, end).putInt(28, u.sdCard ? 0 : -8).array();
		});
	}

	public static synchronized byte[] sendSDFileDelete(String addr, String path) {
		return answer(addr, u -> header(OHCO_MTYP_FILE_DELETE, 0).putInt(28,
				!u.sdCard ? -8 : u.files.remove(path.replaceFirst("^/sd0/", "")) != null ? 0 : -1).array());
	}

	// ---- Readings, all from the unit's power settings ----

	static boolean wye(Unit u) { return u.type == 0 || u.type == 1 || u.type == 3 || u.type == 10; }

	/**
	 * Fundamental phasors (RMS, re/im) of the inputs as they are: voltages A, B, C, N, G at 0-4,
	 * currents A, B, C, N, G at 5-9. Wye systems run at the nominal voltage from line to neutral,
	 * delta systems at nominal from line to line; each current input carries LOAD of its probe's
	 * range times its ratio, lagging at power factor 0.9.
	 */
	static double[][] phasors(Unit u) {
		double v = u.volts / (wye(u) ? 1 : Math.sqrt(3));
		double[] mag = {v, v, v}, angle = {0, -120, 120};
		if (u.type == 0 || u.type == 3 || u.type == 4) {        // single phase: A, or A and B opposed
			double a = u.type == 4 ? u.volts / 2 : u.volts;
			mag = new double[] {a, u.type == 0 ? 0 : a, 0};
			angle[1] = 180;
		}
		double[][] f = new double[10][2];
		for (int k = 0; k < 3; k++) {
			int p = u.vMap[k], q = u.iMap[k];
			if (p < 3)
				f[k] = polar(mag[p], angle[p]);
			if (q < 3 && mag[q] > 0)
				f[5 + k] = polar(LOAD * u.ctScale[k] * u.iScale[k] * (u.polarity[k] > 0 ? -1 : 1), angle[q] - PF_ANGLE);
			if (wye(u) && mag[k] > 0) {               // the neutral carries what the phases bring
				double[] i = polar(LOAD * u.ctScale[k] * u.iScale[k], angle[k] - PF_ANGLE);
				f[8][0] -= i[0];
				f[8][1] -= i[1];
			}
		}
		return f;
	}

	/** The voltage the app shows for input k: to neutral in wye, to the next line in delta. */
	static double[] shown(Unit u, double[][] f, int k) { return sub(f[k], wye(u) ? f[3] : f[(k + 1) % 3]); }

	static byte[] meters(Unit u, long t) {
		double[][] f = phasors(u);
		double vrms = Math.sqrt(1 + sumSq(V_HARM)), irms = Math.sqrt(1 + sumSq(I_HARM));
		double vpk = crest(V_HARM) * vrms, ipk = crest(I_HARM) * irms, thdV = Math.sqrt(sumSq(V_HARM)), thdI = Math.sqrt(sumSq(I_HARM));
		ByteBuffer b = table(OHCO_TTYP_METERS, 848, t).putFloat(12, u.hz);
		double[] v = new double[14];              // A-N B-N C-N N-G, A-G B-G C-G, A-B B-C C-A, -, G
		for (int k = 0; k < 3; k++) {
			v[k] = abs(sub(f[k], f[3]));
			v[4 + k] = abs(sub(f[k], f[4]));
			v[7 + k] = abs(sub(f[k], f[(k + 1) % 3]));
		}
		v[3] = abs(sub(f[3], f[4]));
		v[13] = abs(f[4]);
		for (int i = 0; i < 14; i++)
			b.putFloat(16 + 4 * i, (float) (v[i] * vrms)).putFloat(72 + 4 * i, (float) (v[i] * vpk));
		for (int k = 0; k < 5; k++)
			b.putFloat(128 + 4 * k, (float) (abs(f[5 + k]) * irms)).putFloat(148 + 4 * k, (float) (abs(f[5 + k]) * ipk));
		for (int k = 0; k < 4; k++) {
			double hv = k < 3 ? thdV * abs(shown(u, f, k)) : 0, hi = thdI * abs(f[5 + k]);
			b.putFloat(168 + 4 * k, (float) hv).putFloat(200 + 4 * k, (float) hv);
			b.putFloat(184 + 4 * k, (float) hi).putFloat(216 + 4 * k, (float) hi);
		}
		for (int k = 0; k < 9; k++) {
			double s = k < 5 ? u.vScale[k] : 1;            // the app multiplies voltage phasors back
			b.putFloat(232 + 8 * k, (float) (f[k][0] / s)).putFloat(236 + 8 * k, (float) (f[k][1] / s));
		}
		// Power slots as OnMsgTtypeMeters reads them: wye phases at 0-2 and the total at 3,
		// delta phases at 4-6 and the total at 0. Rows: active, apparent, nonactive, the three
		// fundamental ones (active, apparent, reactive), then Budeanu reactive and distortion.
		double[][] pw = new double[8][7];
		int first = wye(u) ? 0 : 4, total = wye(u) ? 3 : 0;
		for (int k = 0; k < 3; k++) {
			double[] vk = sub(f[k], f[3]), ik = f[5 + k];
			double p = vk[0] * ik[0] + vk[1] * ik[1], q = vk[1] * ik[0] - vk[0] * ik[1];
			double s1 = abs(vk) * abs(ik), s = s1 * vrms * irms, n = Math.sqrt(Math.max(0, s * s - p * p));
			double[] row = {p, s, n, p, s1, q, q, Math.sqrt(Math.max(0, n * n - q * q))};
			for (int j = 0; j < 8; j++) {
				pw[j][first + k] = row[j];
				pw[j][total] += row[j];
			}
		}
		for (int j = 0; j < 8; j++)
			for (int i = 0; i < 7; i++)
				b.putFloat((j < 6 ? 304 + 28 * j : 790 + 28 * (j - 6)) + 4 * i, (float) pw[j][i]);
		return b.array();
	}

	/** 256 samples, from sample `first` of two cycles, of all ten inputs. */
	static byte[] wave(Unit u, long t, int first) {
		double[][] f = phasors(u);
		ByteBuffer b = table(OHCO_TTYP_WAVEFORM, 16 + 256 * 40, t).putShort(12, (short) 256).putShort(14, (short) (256 * u.hz));
		b.position(16);
		for (int j = first; j < first + 256; j++)
			for (int k = 0; k < 10; k++)
				b.putFloat((float) (instant(f[k], k < 5 ? V_HARM : I_HARM, 2 * Math.PI * j / 256) / (k < 5 ? u.vScale[k] : 1)));
		return b.array();
	}

	/** Harmonics 0..n-1 of VA, VB, VC, VN, IA, IB, IC, IN as magnitude and angle in degrees. */
	static byte[] harmonics(Unit u, long t, int n) {
		double[][] f = phasors(u);
		ByteBuffer b = table(OHCO_TTYP_HARMONICS, 16 + 64 * n, t).putShort(12, (short) n);
		b.position(16);
		for (int h = 0; h < n; h++)
			for (int k = 0; k < 8; k++) {
				double[] c = k < 3 ? shown(u, f, k) : f[k < 4 ? 3 : k + 1];
				double[] spectrum = k < 4 ? V_HARM : I_HARM;
				double share = h == 1 ? 1 : h < spectrum.length ? spectrum[h] : 0;
				b.putFloat((float) (abs(c) * share)).putFloat((float) Math.IEEEremainder(h * Math.toDegrees(Math.atan2(c[1], c[0])), 360));
			}
		return b.array();
	}

	static byte[] power(Unit u, long t) {
		ByteBuffer b = table(OHCO_TTYP_POWER_SETTINGS, SIZE_OHCO_TBL_POWER_SETTINGS, t).putShort(12, (short) u.type).put(14, u.vMap).put(19, u.iMap)
				.putFloat(24, u.volts).putFloat(28, u.hz).put(72, u.polarity);
		for (int k = 0; k < 5; k++) {
			b.putFloat(32 + 4 * k, u.ctScale[k]).putInt(52 + 4 * k, u.ctId[k]);
			b.putFloat(80 + 4 * k, u.vScale[k]).putFloat(100 + 4 * k, u.iScale[k]);
		}
		return b.array();
	}

	/** RMS summary samples i..i+n-1: min, max and average of the three shown voltages, then currents. */
	static byte[] rms(Unit u, long i, int n) {
		long iv = interval(u), t0 = u.recStart + i * iv;
		double[][] f = phasors(u);
		ByteBuffer b = table(OHCO_TTYP_RMS_SUMMARY, 24 + 72 * n, t0).putShort(12, (short) n).putLong(16, iv);
		b.position(24);
		for (int s = 0; s < n; s++) {
			double day = Math.sin(2 * Math.PI * ((t0 + s * iv) % (86400 * TICK)) / (86400 * TICK));
			for (int k = 0; k < 6; k++) {
				double a = k < 3 ? abs(shown(u, f, k)) * (1 + .02 * day) : abs(f[2 + k]) * (1 + .3 * day);
				b.putFloat((float) (a * (k < 3 ? .99 : .9))).putFloat((float) (a * (k < 3 ? 1.01 : 1.1))).putFloat((float) a);
			}
		}
		return b.array();
	}

	/** The recording period spread over 10080 samples: a minute each for a week. */
	static long interval(Unit u) { return u.recDays * 60L / 7 * TICK; }

	static long samples(Unit u, long from, long to) {
		long iv = interval(u), last = (clock(u) - u.recStart) / iv;
		long a = Math.max(0, Math.floorDiv(from - u.recStart + iv - 1, iv)), b = Math.min(last, Math.floorDiv(to - u.recStart + iv - 1, iv));
		return Math.max(0, b - a);
	}

	static int bytes(Unit u, long from, long to) { return (int) (samples(u, from, to) * SAMPLE_BYTES); }

	// ---- Bytes ----

	static Unit known(String addr) { return UNITS.get(String.valueOf(addr).toUpperCase()); }

	/** The unit at addr if it answers, else null. */
	static Unit unit(String addr) {
		Unit u = known(addr);
		return u == null || u.dropped || u.off ? null : u;
	}

	static Unit open(Unit u) {
		link = u;
		reads.clear();
		live = NONE;
		return u;
	}

	/**
	 * A request to the unit at addr: no answer when it does not answer; otherwise what an earlier
	 * request left unread is dropped (live data keeps flowing) and the reply is built by f.
	 */
	static synchronized byte[] answer(String addr, Function<Unit, byte[]> f) {
		Unit u = unit(addr);
		if (u == null)
			return none();
		link = u;
		reads.clear();
		return reply(f.apply(u));
	}

	static int queue(byte[] read) {
		reads.add(read);
		return read.length;
	}

	/** The reply in a zeroed array with spare room, for parseData writes leftover and new bytes back into it. */
	static byte[] reply(byte[] data) {
		LENGTH.set((short) data.length);
		return Arrays.copyOf(data, Math.max(SPARE, 2 * data.length));
	}

	/** No answer: length -1, and -1 at index 500, which discovery reads as a refused connection. */
	static byte[] none() {
		LENGTH.set((short) -1);
		byte[] b = new byte[SPARE];
		b[500] = -1;
		return b;
	}

	static ByteBuffer header(int type, int bodyLength) {
		return ByteBuffer.allocate(OHCO_HEADER_SIZE).putShort(0, (short) OHCO_MAGIC_NUMBER).putShort(2, (short) type).putInt(4, bodyLength);
	}

	static ByteBuffer table(int type, int length, long time) {
		return ByteBuffer.allocate(length).putShort(0, (short) type).putShort(2, (short) length).putLong(4, time);
	}

	/** A table of UTF-16 text (unit name 16, measurement description 62). */
	static byte[] text(int type, String s, long time) {
		ByteBuffer b = table(type, 12 + 2 * s.length(), time);
		b.position(12);
		s.chars().forEach(c -> b.putChar((char) c));
		return b.array();
	}

	static byte[] cat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static long hostTime() { return fileTime(System.currentTimeMillis()); }

	static long fileTime(long unixMillis) { return (unixMillis + 11644473600000L) * 10000; }

	static long clock(Unit u) { return hostTime() + u.clockOffset; }

	static long ticks(OHCO_TIMESTAMP t) { return t.high << 32 | t.low; }

	// ---- Arithmetic ----

	static double[] spectrum(double... pairs) {
		double[] s = new double[(int) pairs[pairs.length - 2] + 1];
		for (int i = 0; i < pairs.length; i += 2)
			s[(int) pairs[i]] = pairs[i + 1];
		return s;
	}

	static double sumSq(double[] s) { return Arrays.stream(s).map(x -> x * x).sum(); }

	/** Instantaneous value at phase x of a channel with fundamental phasor c and the given harmonics. */
	static double instant(double[] c, double[] harm, double x) {
		double a = Math.atan2(c[1], c[0]), sum = Math.cos(x + a);
		for (int h = 2; h < harm.length; h++)
			sum += harm[h] * Math.cos(h * (x + a));
		return Math.sqrt(2) * abs(c) * sum;
	}

	/** Peak over RMS of the wave shape. */
	static double crest(double[] harm) {
		double peak = 0;
		for (int j = 0; j < 1024; j++)
			peak = Math.max(peak, Math.abs(instant(new double[] {1, 0}, harm, 2 * Math.PI * j / 1024)));
		return peak / Math.sqrt(1 + sumSq(harm));
	}

	static double[] polar(double mag, double degrees) {
		return new double[] {mag * Math.cos(Math.toRadians(degrees)), mag * Math.sin(Math.toRadians(degrees))};
	}

	static double[] sub(double[] a, double[] b) { return new double[] {a[0] - b[0], a[1] - b[1]}; }

	static double abs(double[] a) { return Math.hypot(a[0], a[1]); }
}

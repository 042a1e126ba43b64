// Stand-in for the OBD-II adapter in the car (an ELM327 v1.5, Bluetooth or Wi-Fi) and the car behind
// it: answers one command at a time the way the adapter does, from a simulated car that keeps
// driving (idle, accelerate, cruise, brake) on the clock. Values are encoded per SAE J1979 mode 01.
package stub.obd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Elm327 {

	/** The car's bus: 6 = ISO 15765-4 CAN 11 bit 500k (the first protocol the app tries). */
	public static final int CAN_11_500 = 6;

	// adapter state (ATZ puts echo and spaces back on and the saved protocol back in use)
	private boolean echo = true, spaces = true;
	private int proto = 0, savedProto = 0;	// selected protocol 0..C; 0 = automatic
	private boolean auto = true, savedAuto = true;	// automatic search (ATSP0 or ATSP An)
	private boolean busOpen;	// the first OBD request after ATZ/ATSP opens the bus
	private String last = "";	// an empty command repeats the last one

	// the car
	private final int carProto;	// 1..5 legacy (ISO 9141/KWP/J1850) formats, 6..C CAN formats
	private String vin = "LSVAU033512345678";
	private final List<String> codes = new ArrayList<String>(Arrays.asList("P0133", "P0301"));
	private final Set<Integer> pids = new TreeSet<Integer>(Arrays.asList(
			0x01, 0x04, 0x05, 0x06, 0x07, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11,
			0x1F, 0x2F, 0x31, 0x42, 0x45, 0x46, 0x49, 0x4A));	// mode 01; 015A left out (app falls back)
	private long start = System.currentTimeMillis();
	private long frozen = -1;	// elapsed ms held by freeze()/setClock(), -1 while running
	private double kmAtClear = -812;	// 0131 = km driven here - kmAtClear (812 km before start)

	// current values, recomputed from the clock by update()
	private double t, speed, accel, km, rpm, pedal, throttle, load, map, maf, coolant, iat, timing;
	private static final double AMBIENT = 24;

	public Elm327() {
		this(CAN_11_500);
	}

	/** A car on another bus: 1..5 answer in the legacy formats (3..5 with "BUS INIT: ...OK"). */
	public Elm327(int carProtocol) {
		if (carProtocol < 1 || carProtocol > 0xC)
			throw new IllegalArgumentException("protocol " + carProtocol);
		carProto = carProtocol;
	}

	// ---- test controls ----

	/** Holds the car still at the current instant (readings and getters then agree). */
	public synchronized void freeze() {
		frozen = elapsed();
	}

	/** Holds the car at the given drive time (ms since the engine started). */
	public synchronized void setClock(long elapsedMillis) {
		frozen = elapsedMillis;
	}

	/** Lets the car drive on from where it is held. */
	public synchronized void resume() {
		if (frozen >= 0)
			start = System.currentTimeMillis() - frozen;
		frozen = -1;
	}

	public synchronized void setVin(String v) {
		if (v == null || !v.matches("[A-HJ-NPR-Z0-9]{17}"))
			throw new IllegalArgumentException("VIN " + v);
		vin = v;
	}

	/** Replaces the stored trouble codes, e.g. "P0133", "C0035", "U0100". */
	public synchronized void setCodes(String... dtcs) {
		for (String c : dtcs)
			if (!c.matches("[PCBU][0-3][0-9A-F]{3}"))
				throw new IllegalArgumentException("DTC " + c);
		codes.clear();
		codes.addAll(Arrays.asList(dtcs));
	}

	public synchronized List<String> codes() {
		return new ArrayList<String>(codes);
	}

	public synchronized String vin() {
		return vin;
	}

	/** Turns a mode 01 PID on or off (e.g. 0x5A); the 0100/0120/0140 bitmaps follow. */
	public synchronized void setSupported(int pid, boolean on) {
		if (on)
			pids.add(pid);
		else
			pids.remove(pid);
	}

	// Current values as the adapter reports them now: decoded from the bytes it would send,
	// so a correct J1979 decoder gets exactly these (apart from its own rounding).

	public synchronized double speed() {	// km/h, 010D
		return data(0x0D)[0];
	}

	public synchronized double rpm() {	// 1/min, 010C
		int[] d = data(0x0C);
		return (256 * d[0] + d[1]) / 4.0;
	}

	public synchronized double coolant() {	// C, 0105
		return data(0x05)[0] - 40;
	}

	public synchronized double intakeTemp() {	// C, 010F
		return data(0x0F)[0] - 40;
	}

	public synchronized double throttle() {	// %, 0111
		return data(0x11)[0] * 100.0 / 255;
	}

	public synchronized double load() {	// %, 0104
		return data(0x04)[0] * 100.0 / 255;
	}

	public synchronized double maf() {	// g/s, 0110
		int[] d = data(0x10);
		return (256 * d[0] + d[1]) / 100.0;
	}

	public synchronized double map() {	// kPa, 010B
		return data(0x0B)[0];
	}

	// ---- the adapter ----

	/**
	 * One command as the app writes it (spaces, case and a trailing \r do not matter); returns
	 * the full reply text, lines ended by \r, closed by the "\r\r>" prompt.
	 */
	public synchronized String reply(String command) {
		String raw = command == null ? "" : command.trim();
		String cmd = raw.replaceAll("\\s", "").toUpperCase();
		if (cmd.isEmpty())
			cmd = last;
		else
			last = cmd;
		StringBuilder out = new StringBuilder();
		if (echo)
			out.append(raw).append('\r');
		out.append(cmd.startsWith("AT") ? at(cmd.substring(2)) : obd(cmd));
		return out.append("\r\r>").toString();
	}

	private String at(String a) {
		if (a.equals("Z")) {
			echo = spaces = true;
			proto = savedProto;
			auto = savedAuto;
			busOpen = false;
			return "ELM327 v1.5";
		}
		if (a.equals("E0") || a.equals("E1")) {
			echo = a.endsWith("1");
			return "OK";
		}
		if (a.equals("S0") || a.equals("S1")) {
			spaces = a.endsWith("1");
			return "OK";
		}
		if (a.startsWith("SP")) {	// ATSP h or ATSP Ah, h = 0..C; the choice is saved for ATZ
			String h = a.substring(2);
			boolean searching = h.length() == 2 && h.charAt(0) == 'A';
			if (searching)
				h = h.substring(1);
			if (h.length() != 1 || Character.digit(h.charAt(0), 16) < 0 || Character.digit(h.charAt(0), 16) > 0xC)
				return "?";
			savedProto = proto = Character.digit(h.charAt(0), 16);
			savedAuto = auto = searching || proto == 0;
			busOpen = false;
			return "OK";
		}
		return "OK";	// other settings: accepted, not kept
	}

	private String obd(String c) {
		if (c.length() < 2 || c.length() % 2 != 0 || !c.matches("[0-9A-F]+"))
			return "?";
		// reach the car on the selected protocol (or search for it)
		String pre = "";
		if (auto) {
			if (!busOpen)
				pre = "SEARCHING...\r";
		} else if (proto != carProto) {
			busOpen = false;
			return proto >= 3 && proto <= 5 ? "BUS INIT: ...ERROR" : "UNABLE TO CONNECT";
		} else if (!busOpen && carProto >= 3 && carProto <= 5) {
			pre = "BUS INIT: ...OK\r";
		}
		busOpen = true;
		update();
		boolean can = carProto >= 6;
		if (c.equals("03"))
			return pre + (can ? dtcCan() : dtcLegacy());
		if (c.equals("04")) {
			codes.clear();
			kmAtClear = km;
			return pre + "44";
		}
		if (c.equals("0902"))
			return pre + (can ? vinCan() : vinLegacy());
		if (c.length() == 4 && c.startsWith("01")) {
			int pid = Integer.parseInt(c.substring(2), 16);
			int[] d = data(pid);
			if (d != null)
				return pre + hex(concat(new int[] { 0x41, pid }, d));
		}
		return pre + "NO DATA";
	}

	// ---- the car ----

	private long elapsed() {
		return frozen >= 0 ? frozen : System.currentTimeMillis() - start;
	}

	private static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	/** Recomputes the car's values from the drive time. */
	private void update() {
		t = elapsed() / 1000.0;
		// 100 s cycle: idle 10 s, accelerate to 60 km/h in 20 s, cruise 40 s, brake 15 s, idle 15 s.
		// speed (km/h), accel (km/h per s) and the distance (km/h * s) driven so far in the cycle
		double u = t % 100, dist;
		boolean driving = true;
		if (u < 10) {
			speed = accel = dist = 0;
			driving = false;
		} else if (u < 30) {
			u -= 10;
			speed = 30 * (1 - Math.cos(Math.PI * u / 20));
			accel = 30 * Math.PI / 20 * Math.sin(Math.PI * u / 20);
			dist = 30 * (u - 20 / Math.PI * Math.sin(Math.PI * u / 20));
		} else if (u < 70) {
			u -= 30;
			speed = 60 + 4 * Math.sin(2 * Math.PI * u / 40);
			accel = 4 * 2 * Math.PI / 40 * Math.cos(2 * Math.PI * u / 40);
			dist = 600 + 60 * u + 4 * 40 / (2 * Math.PI) * (1 - Math.cos(2 * Math.PI * u / 40));
		} else if (u < 85) {
			u -= 70;
			speed = 30 * (1 + Math.cos(Math.PI * u / 15));
			accel = -30 * Math.PI / 15 * Math.sin(Math.PI * u / 15);
			dist = 3000 + 30 * (u + 15 / Math.PI * Math.sin(Math.PI * u / 15));
			driving = false;
		} else {
			speed = accel = 0;
			dist = 3450;
			driving = false;
		}
		km = (Math.floor(t / 100) * 3450 + dist) / 3600;
		// engine warms up towards 90 C; a cold engine idles faster
		coolant = 90 - (90 - AMBIENT) * Math.exp(-t / 240);
		double warm = (coolant - AMBIENT) / (90 - AMBIENT);
		double idle = 750 + 250 * clamp((70 - coolant) / 45, 0, 1) + 8 * Math.sin(t * 1.3);
		// gearbox: rpm per km/h in gears 1..5, shifting at 15, 30, 45 and 55 km/h
		double ratio = speed < 15 ? 110 : speed < 30 ? 62 : speed < 45 ? 42 : speed < 55 ? 32 : 26;
		rpm = Math.max(idle, speed * ratio);
		pedal = driving ? clamp(8 * accel + 0.3 * speed, 0, 100) : 0;
		throttle = 14 + 0.75 * pedal;	// absolute throttle position, 14 % closed
		load = clamp(18 + 0.55 * pedal + 0.1 * speed, 0, 100);
		map = clamp(20 + 0.75 * load, 0, 101);
		iat = AMBIENT + 4 + 12 * warm * Math.exp(-speed / 30);
		// speed-density air mass: 1.6 l, 85 % volumetric efficiency, 1.184 g/l at 25 C
		maf = rpm / 120 * 1.6 * (map / 101.3) * 1.184 * 0.85 * (298 / (273 + iat));
		timing = clamp(8 + rpm / 200 - 0.15 * load, -64, 63.5);
	}

	/** Data bytes of a mode 01 PID per J1979, or null when the car does not support it. */
	private int[] data(int pid) {
		update();
		if (pid % 0x20 == 0)	// 00, 20, 40...: supported-PID bitmaps
			return bitmap(pid);
		if (!pids.contains(pid))
			return null;
		switch (pid) {
		case 0x01:	// MIL and code count, then monitors (misfire, fuel, components; catalyst, O2...)
			return new int[] { (codes.isEmpty() ? 0 : 0x80) | codes.size(), 0x07, 0x65, 0x00 };
		case 0x04: return new int[] { pct(load) };
		case 0x05: return new int[] { byteOf(coolant + 40) };
		case 0x06: return new int[] { trim(2.5 * Math.sin(t * 0.9)) };	// short term fuel trim
		case 0x07: return new int[] { trim(3.1) };	// long term fuel trim
		case 0x0A: return new int[] { byteOf((345 + 6 * Math.sin(t / 7)) / 3) };	// fuel pressure, 3 kPa
		case 0x0B: return new int[] { byteOf(map) };
		case 0x0C: return word(rpm * 4);
		case 0x0D: return new int[] { byteOf(speed) };
		case 0x0E: return new int[] { byteOf((timing + 64) * 2) };
		case 0x0F: return new int[] { byteOf(iat + 40) };
		case 0x10: return word(maf * 100);
		case 0x11: return new int[] { pct(throttle) };
		case 0x1F: return word(t);	// run time since engine start, s
		case 0x2F: return new int[] { pct(62 - t * 0.002) };	// fuel tank level
		case 0x31: return word(km - kmAtClear);	// distance since codes cleared, km
		case 0x42: return word((14.1 + 0.1 * Math.sin(t / 20)) * 1000);	// control module voltage, mV
		case 0x45: return new int[] { pct(0.75 * pedal) };	// relative throttle position
		case 0x46: return new int[] { byteOf(AMBIENT + 40) };
		case 0x47: return new int[] { pct(16 + 0.75 * pedal) };	// absolute throttle position B
		case 0x49: return new int[] { pct(15 + 0.7 * pedal) };	// accelerator pedal position D
		case 0x4A: return new int[] { pct(7.5 + 0.35 * pedal) };	// accelerator pedal position E
		case 0x5A: return new int[] { pct(pedal) };	// relative accelerator pedal position
		default: return null;
		}
	}

	/** PIDs base+1..base+0x20 as 4 bytes, MSB first; the last bit tells more PIDs follow. */
	private int[] bitmap(int base) {
		boolean any = base == 0;
		long bits = 0;
		for (int p : pids) {
			if (p > base)
				any = true;
			if (p > base && p < base + 0x20)
				bits |= 1L << (32 - (p - base));
			if (p > base + 0x20)
				bits |= 1;
		}
		return any ? new int[] { (int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF } : null;
	}

	private static int byteOf(double v) {
		return (int) clamp(Math.round(v), 0, 255);
	}

	private static int pct(double percent) {	// A * 100 / 255
		return byteOf(percent * 255 / 100);
	}

	private static int trim(double percent) {	// (A - 128) * 100 / 128
		return byteOf(percent * 128 / 100 + 128);
	}

	private static int[] word(double v) {	// 256 A + B
		int w = (int) clamp(Math.round(v), 0, 65535);
		return new int[] { w >> 8, w & 0xFF };
	}

	// ---- reply formats ----

	/** "43 01 33 03 01 00 00": three codes a line, padded with 00 00; no codes: one line of 00. */
	private String dtcLegacy() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i == 0 || i < codes.size(); i += 3) {
			int[] line = new int[7];
			line[0] = 0x43;
			for (int j = 0; j < 3 && i + j < codes.size(); j++) {
				int[] d = dtcBytes(codes.get(i + j));
				line[1 + 2 * j] = d[0];
				line[2 + 2 * j] = d[1];
			}
			s.append(i == 0 ? "" : "\r").append(hex(line));
		}
		return s.toString();
	}

	/** CAN: "43 02 01 33 03 01" (count, then 2 bytes a code; "43 00" when none), multi-frame past 7 bytes. */
	private String dtcCan() {
		int[] p = new int[2 + 2 * codes.size()];
		p[0] = 0x43;
		p[1] = codes.size();
		for (int i = 0; i < codes.size(); i++) {
			int[] d = dtcBytes(codes.get(i));
			p[2 + 2 * i] = d[0];
			p[3 + 2 * i] = d[1];
		}
		return canFrames(p);
	}

	/** "P0133" -> 01 33: type in the top 2 bits (P 0, C 1, B 2, U 3), then the 4 digits. */
	private static int[] dtcBytes(String c) {
		int a = "PCBU".indexOf(c.charAt(0)) << 6 | Character.digit(c.charAt(1), 16) << 4 | Character.digit(c.charAt(2), 16);
		return new int[] { a, Integer.parseInt(c.substring(3), 16) };
	}

	/** CAN: "014\r0: 49 02 01 4C 53 56\r1: 41 55 30 ...\r2: ..." (20 bytes: 49 02 01 + VIN). */
	private String vinCan() {
		int[] p = new int[3 + vin.length()];
		p[0] = 0x49;
		p[1] = 0x02;
		p[2] = 0x01;
		for (int i = 0; i < vin.length(); i++)
			p[3 + i] = vin.charAt(i);
		return canFrames(p);
	}

	/** Legacy: 5 lines "49 02 0n" + 4 bytes; the first holds 00 00 00 and the VIN's first char. */
	private String vinLegacy() {
		String v = "\0\0\0" + vin;
		StringBuilder s = new StringBuilder();
		for (int n = 1; n <= 5; n++) {
			int[] line = { 0x49, 0x02, n, 0, 0, 0, 0 };
			for (int j = 0; j < 4; j++)
				line[3 + j] = v.charAt(4 * (n - 1) + j);
			s.append(n == 1 ? "" : "\r").append(hex(line));
		}
		return s.toString();
	}

	/** ISO 15765 as the ELM327 shows it (headers off): one line up to 7 bytes, else length + numbered frames. */
	private String canFrames(int[] p) {
		if (p.length <= 7)
			return hex(p);
		StringBuilder s = new StringBuilder(String.format("%03X", p.length));
		for (int i = 0, f = 0; i < p.length; f++) {
			int n = f == 0 ? 6 : 7;	// first frame carries 6 data bytes, the others 7
			int[] frame = new int[n];	// the last one padded with 00
			for (int j = 0; j < n && i < p.length; j++)
				frame[j] = p[i++];
			s.append('\r').append(Integer.toHexString(f % 16).toUpperCase()).append(spaces ? ": " : ":").append(hex(frame));
		}
		return s.toString();
	}

	private String hex(int[] bytes) {
		StringBuilder s = new StringBuilder();
		for (int b : bytes) {
			if (spaces && s.length() > 0)
				s.append(' ');
			s.append(String.format("%02X", b & 0xFF));
		}
		return s.toString();
	}

	private static int[] concat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}

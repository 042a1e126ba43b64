/*
 * Turns replies from the OBD link into vehicle readings stored in CarInfo and in its own static
 * fields, and builds trip totals from those readings. SensorsDataHandler splits a reply into
 * messages and picks the bytes that answer the command; decode then switches on the PID.
 * calculateTraveData, called about once a second, integrates speed and fuel rate over the elapsed
 * time. Readings persist until a valid reply replaces them. Impact detection, fuel coefficients
 * and pedal rest values are also static state, and most methods that update shared totals are
 * synchronized on the class.
 */
package com.auto.service;

import com.auto.bean.CarInfo;
import com.auto.utils.XmlValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从OBD适配器读取车辆数据的服务。当前连接车辆的VIN码在这里保存。
 * <p>
 * SensorsDataHandler把适配器的回复（SAE J1979 mode 01）解析成读数，存到CarInfo的静态字段；
 * calculateTraveData每秒由读数累计行程、行驶时间、油耗和平均值；testing是性能测试用的累计。
 * <p>
 * 油耗：有空气流量(0110 MAF)时 燃油(L) = MAF(g/s) / (14.7 * 720 g/L) * 秒数；
 * 没有MAF时用进气压力估算空气量（速度密度法）：
 * 空气(g/s) = MAP(kPa) * 排量(L) * 转速/120 * 0.85 * 28.97 / (8.314 * (进气温度 + 273.15))。
 * 结果再乘initCoefficient设的修正系数（怠速一个，其余按车速每20km/h一档），默认都是1。
 */
public class SensorsService {

	/**
	 * Set from a parsed 09 02 reply, or otherwise from the selected car's saved VIN; once set,
	 * nothing here clears it.
	 */
	private static String vin;

	/** 检测到的可用协议，如"ATSP6" */
	public static String SPValue = "";

	// 踏板位置pid，按连接时检测的顺序，也是选用的优先顺序
	private static final String[] PEDAL_PIDS = { "015A", "0145", "0148", "0149", "014A", "014B" };
	/**
	 * Filled by setAccelerator; all false until then, so MAIN_ACTIVITY_PIDS falls back to 015A.
	 */
	private static boolean[] pedalUsable = new boolean[PEDAL_PIDS.length];
	// 各pid松开踏板时的读数(%)，下标是pid号；-1表示还不知道
	private static double[] pedalRest = new double[256];
	static {
		// Every PID starts unknown, so the first reading of a pedal PID becomes its rest value.
		for (int i = 0; i < pedalRest.length; i++) {
			pedalRest[i] = -1;
		}
	}

	// 不在CarInfo里的读数
	private static int ambientAirTemperature; // 环境温度(0146)
	private static double controlModuleVoltage; // 电瓶电压(0142)
	private static boolean mafRead; // 读到过空气流量
	private static boolean mapRead; // 读到过进气压力

	// 性能测试
	private static double testTotalTime; // 秒
	/**
	 * Shared by calculateTraveData and testing, so both feed the same running mean.
	 */
	private static double vehicleSpeedCount; // 平均车速的样本数

	// 平均值的样本数
	private static double engineRpmCount;
	private static double pedalCount;

	// 行程累计
	private static final long MAX_STEP = 5000; // 两次计算间隔超过5秒（如暂停过）不累计
	/**
	 * 0 means there is no previous sample, so the next calculateTraveData call only records a time
	 * and speed.
	 */
	private static long lastCalcTime;
	private static double lastCalcSpeed;
	private static final double LOW_SPEED = 10; // 低于此车速(km/h)的油耗算低速怠速油耗
	private static double driveFuel; // 行驶油耗 L
	private static double idleFuel; // 怠速（车速0）油耗 L
	private static double lowSpeedFuel; // 低速油耗 L

	// 油耗计算
	private static final double AFR = 14.7; // 汽油空燃比
	private static final double FUEL_DENSITY = 720; // 汽油密度 g/L
	private static final double VE = 0.85; // 充气效率
	private static final double DEFAULT_DISPLACEMENT = 1.6; // 不知道排量时 L
	/**
	 * Index 0 is for a stopped car and 1 to 9 for speed bands; initCoefficient replaces the whole
	 * array.
	 */
	private static double[] coefficient = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	private static boolean beginMileageSet; // 起始里程已设置或已从车辆信息取得

	// 碰撞判断：车速急降后长时间不动
	private static final long IMPACT_WINDOW = 2000; // ms，比较这段时间内的车速
	private static final double IMPACT_DROP = 30; // 至少下降 km/h
	private static final double IMPACT_RATE = 40; // 且下降快于 km/h每秒（约1.1g，正常刹车达不到）
	private static final double IMPACT_STOP_SPEED = 5; // 降到此车速以下
	private static final long IMPACT_STILL_TIME = 60000; // 之后一直不动这么久才算碰撞
	/**
	 * A ring buffer of the last 32 speed samples and their times; a time of 0 marks an empty slot.
	 */
	private static long[] sampleTime = new long[32];
	private static double[] sampleSpeed = new double[32];
	private static int sampleNext;
	private static long impactTime; // 急降发生的时间，0表示没有
	public static double impactSpeedBefore, impactSpeedAfter; // 急降前后的车速 km/h（碰撞短信的{时速1}、{时速2}）

	/** 当前连接车辆的VIN码，未读到时为null */
	public static String vinCode() {
		return vin;
	}

	/** 主界面每轮读取的pid；踏板位置用连接时检测到的第一个可用pid，没有时用015A（GetDataAsyncTask会换备选） */
	public static String MAIN_ACTIVITY_PIDS() {
		// Example: pedalUsable {false, true, ...} selects 0145.
		String pedal = "015A";
		for (int i = 0; i < PEDAL_PIDS.length; i++) {
			if (pedalUsable[i]) {
				pedal = PEDAL_PIDS[i];
				break;
			}
		}
		return "010D,010C,0110,010B,010F,0105,0104," + pedal;
	}

	/**
	 * 连接成功时对各踏板pid调用（此时没踩踏板）：记下pid是否可用和松开时的读数
	 */
	public static synchronized void setAccelerator(String data, String pid) {
		// Only mode 01 PIDs are handled; any other command is ignored.
		int pidNo = mode01Pid(pid);
		if (pidNo < 0) {
			return;
		}
		// The header is 41 followed by the PID hex; for example, "015A" expects a message starting
		// "415A".
		int[] b = response(data, "41" + pid.trim().substring(2).toUpperCase());
		// At least three bytes are needed: 41, the PID and data byte A.
		boolean usable = b != null && b.length >= 3;
		for (int i = 0; i < PEDAL_PIDS.length; i++) {
			if (PEDAL_PIDS[i].equalsIgnoreCase(pid.trim())) {
				pedalUsable[i] = usable;
			}
		}
		if (usable) {
			// The rest value is stored as a percent, A*100/255; for example, A = 38 gives about
			// 14.9%.
			pedalRest[pidNo] = b[2] * 100.0 / 255;
		}
	}

	/**
	 * 解析一条回复并更新读数。pid是发送的命令，如"010D"；"accPid"等非01命令时按回复里的pid解析；
	 * "0902"时解析VIN码。出错或没有数据的回复不处理，保留上次的值。
	 */
	public static synchronized void SensorsDataHandler(String sensorsData, String pid) {
		if (sensorsData == null || pid == null) {
			return;
		}
		// 09 02 takes its own path. A failed parse keeps any existing VIN and falls back to the
		// saved VIN only when none is known.
		if ("0902".equals(pid.trim())) {
			String v = parseVin(sensorsData);
			if (v != null) {
				vin = v;
			} else if (vin == null) {
				vin = chosenCarVin();
			}
			return;
		}
		int pidNo = mode01Pid(pid);
		// For a non-01 command the header is just 41, so the first mode 01 answer in the reply is
		// decoded, whatever its PID.
		int[] b = response(sensorsData, pidNo < 0 ? "41" : "41" + pid.trim().substring(2).toUpperCase());
		if (b == null || b.length < 3) {
			return;
		}
		decode(b);
		// 车辆不支持09 02时用选中的车辆
		if (vin == null) {
			vin = chosenCarVin();
		}
	}

	// b: 41 pid A B ...
	private static void decode(int[] b) {
		int pid = b[1];
		int a = b[2];
		// Two-byte PIDs are skipped when the reply carries only A, which keeps the old value.
		boolean two = b.length >= 4; // 两个数据字节
		switch (pid) {
		case 0x04: // 发动机负荷 %
			CarInfo.engineLoadValue = a * 100.0 / 255;
			break;
		case 0x05: // 冷却液温度
			CarInfo.engineCoolant = a - 40;
			break;
		case 0x06: // 短期燃油修正 %
			// Example: A = 140 gives (140-128)*100/128 = 9.375%.
			CarInfo.sTFuelTrim = (a - 128) * 100.0 / 128;
			break;
		case 0x07: // 长期燃油修正 %
			CarInfo.lTFuelTrim = (a - 128) * 100.0 / 128;
			break;
		case 0x0A: // 燃油压力 kPa
			CarInfo.fuelPressure = 3 * a;
			break;
		case 0x0B: // 进气歧管绝对压力 kPa
			CarInfo.map = a;
			mapRead = true;
			break;
		case 0x0C: // 转速 (256A+B)/4
			if (two) {
				// Example: A=0x1A and B=0xF8 give (6656+248)/4 = 1726 rpm.
				CarInfo.engineRpm = (256 * a + b[3]) / 4.0;
				if (CarInfo.engineRpm > CarInfo.maxEngineRpm) {
					CarInfo.maxEngineRpm = CarInfo.engineRpm;
				}
			}
			break;
		case 0x0D: // 车速 km/h
			double speed = a;
			// 与SensorService_Quick相同：转速为0时报160当作静止
			if (speed == 160 && CarInfo.engineRpm == 0) {
				speed = 0;
			}
			CarInfo.vehicleSpeed = speed;
			if (speed > CarInfo.maxVehicleSpeed) {
				CarInfo.maxVehicleSpeed = speed;
			}
			// Every speed reading, including one zeroed above, feeds the impact detector.
			impactSample(speed);
			break;
		case 0x0E: // 点火提前角
			CarInfo.timingAdvance = a / 2.0 - 64;
			break;
		case 0x0F: // 进气温度
			CarInfo.intakeTemp = a - 40;
			break;
		case 0x10: // 空气流量 g/s (256A+B)/100
			if (two) {
				// Example: A=0x01 and B=0xF4 give 500/100 = 5.00 g/s.
				CarInfo.airFlowRate = (256 * a + b[3]) / 100.0;
				mafRead = true;
			}
			break;
		case 0x42: // 控制模块电压 V
			if (two) {
				controlModuleVoltage = (256 * a + b[3]) / 1000.0;
			}
			break;
		case 0x46: // 环境温度
			ambientAirTemperature = a - 40;
			break;
		case 0x11: // 节气门位置（最后的备选）
		case 0x45: // 相对节气门位置
		case 0x47: // 绝对节气门位置B
		case 0x48: // 绝对节气门位置C
		case 0x49: // 加速踏板位置D
		case 0x4A: // 加速踏板位置E
		case 0x4B: // 加速踏板位置F
		case 0x5A: // 相对加速踏板位置
			// All pedal and throttle PIDs write the same acceleratorPedalPosition, each measured
			// against its own rest value.
			setPedal(pid, a * 100.0 / 255);
			break;
		default:
			break;
		}
	}

	// 踏板位置 = 读数减去松开时的读数，再换算到0~100%
	private static void setPedal(int pid, double raw) {
		// The rest value drops to any lower raw reading, so it tracks the lowest value seen for
		// that PID.
		if (pedalRest[pid] < 0 || raw < pedalRest[pid]) {
			pedalRest[pid] = raw;
		}
		double rest = pedalRest[pid];
		// Rescales so the rest value maps to 0% and a raw 100% stays 100%; the rest >= 100 guard
		// avoids dividing by zero. Example: rest 15 and raw 57.5 give 42.5*100/85 = 50%.
		double position = rest >= 100 ? 0 : (raw - rest) * 100 / (100 - rest);
		CarInfo.acceleratorPedalPosition = position;
		if (position > CarInfo.maxAcceleratorPedalPosition) {
			CarInfo.maxAcceleratorPedalPosition = position;
		}
	}

	/**
	 * 回复的数据字节（十六进制字符串）
	 * 
	 * @param isSpecialVinValue true：全部字节（VIN用）；false：去掉"41 pid"后的字节
	 */
	public static List<String> dataHandler(String sensorsData, boolean isSpecialVinValue) {
		List<String> list = new ArrayList<String>();
		List<String> messages = messages(sensorsData);
		for (String m : messages) {
			// With the VIN flag the bytes of every message are added; otherwise only the first 41
			// message is used, without its four-character 41-plus-PID header.
			if (isSpecialVinValue) {
				addBytes(list, m, 0);
			} else if (m.startsWith("41")) {
				addBytes(list, m, 4);
				break;
			}
		}
		return list;
	}

	private static void addBytes(List<String> list, String hex, int from) {
		// Steps two hex characters at a time; an odd trailing character is dropped.
		for (int i = from; i + 2 <= hex.length(); i += 2) {
			list.add(hex.substring(i, i + 2));
		}
	}

	/**
	 * 解析03（读故障码）的回复，如CAN的"43 02 01 33 03 01"（先是个数）或旧协议每行3个码的
	 * "43 01 33 03 01 00 00"，得到"P0133"这样的故障码
	 * 
	 * @return 故障码列表；回复里没有43时返回null
	 */
	public static List<String> getDtcData(String data) {
		List<String> codes = null;
		for (String m : messages(data)) {
			if (!m.startsWith("43")) {
				continue;
			}
			if (codes == null) {
				codes = new ArrayList<String>();
			}
			int[] b = bytes(m);
			int start = 1;
			int end = b.length;
			// CAN：43 个数 码... 字节数正好是2+2*个数；旧协议一行固定7字节（奇数），没有个数
			if (b.length >= 2 && b.length == 2 + 2 * b[1]) {
				start = 2;
			}
			for (int i = start; i + 1 < end; i += 2) {
				if (b[i] == 0 && b[i + 1] == 0) {
					continue; // 补位
				}
				// The top two bits pick the letter, the next two give the first digit, and the
				// remaining three hex digits follow. Example: 01 33 gives P0133, and C1 23 gives
				// U0123.
				String code = "PCBU".charAt(b[i] >> 6) + Integer.toHexString((b[i] >> 4) & 3)
						+ Integer.toHexString(b[i] & 0xF) + Integer.toHexString(b[i + 1] >> 4)
						+ Integer.toHexString(b[i + 1] & 0xF);
				code = code.toUpperCase();
				// A code repeated across lines or modules is kept once, in first-seen order.
				if (!codes.contains(code)) {
					codes.add(code);
				}
			}
		}
		return codes;
	}

	// 09 02的回复 -> 17位VIN码；CAN是一条"49 02 01"+17字节的多帧消息，旧协议是5行"49 02 0n"+4字节
	private static String parseVin(String data) {
		StringBuilder s = new StringBuilder();
		for (String m : messages(data)) {
			if (!m.startsWith("4902")) {
				continue;
			}
			int[] b = bytes(m);
			// Skips 49, 02 and the frame-count byte; only digits and capital letters are kept, so
			// padding bytes drop out.
			for (int i = 3; i < b.length; i++) {
				char c = (char) b[i];
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
					s.append(c);
				}
			}
		}
		if (s.length() < 17) {
			return null;
		}
		// Takes the last 17 characters, so extra leading characters do not shift the VIN.
		return s.substring(s.length() - 17);
	}

	/**
	 * 把回复拆成消息：每行一条（去掉空格），CAN多帧（"014"长度行加"0:"、"1:"...帧）拼成一条；
	 * SEARCHING...、BUS INIT、NO DATA、回显等不是十六进制的行去掉
	 */
	private static List<String> messages(String data) {
		List<String> list = new ArrayList<String>();
		if (data == null) {
			return list;
		}
		String[] lines = data.toUpperCase().replace(">", "").split("[\r\n]+");
		StringBuilder multi = null;
		int multiLength = 0;
		for (int i = 0; i < lines.length; i++) {
			String s = lines[i].replace(" ", "").replace("\0", "").trim();
			// A line of three hex digits is a length header that opens a new multi-frame message
			// and flushes any previous one; for example, "014" means 20 bytes.
			if (s.matches("[0-9A-F]{3}")) {
				addMulti(list, multi, multiLength);
				multi = new StringBuilder();
				multiLength = Integer.parseInt(s, 16);
			} else if (multi != null && s.matches("[0-9A-F]:([0-9A-F]{2})*")) {
				multi.append(s.substring(2));
			} else if (s.matches("([0-9A-F]{2})+")) {
				addMulti(list, multi, multiLength);
				multi = null;
				list.add(s);
			}
		}
		addMulti(list, multi, multiLength);
		return list;
	}

	private static void addMulti(List<String> list, StringBuilder multi, int length) {
		if (multi != null && multi.length() > 0) {
			String s = multi.toString();
			// Example: a length of 0x014 = 20 bytes keeps 40 hex characters and cuts everything
			// after them.
			if (s.length() > length * 2) {
				s = s.substring(0, length * 2); // 最后一帧补的00
			}
			list.add(s);
		}
	}

	private static int[] bytes(String hex) {
		// An odd trailing character is ignored.
		int[] b = new int[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	// 第一条以header开头的消息的字节
	private static int[] response(String data, String header) {
		for (String m : messages(data)) {
			// length >= 4 guarantees at least the 41 and PID bytes.
			if (m.startsWith(header) && m.length() >= 4) {
				return bytes(m);
			}
		}
		return null;
	}

	// "010D" -> 0x0D；不是01命令时-1
	private static int mode01Pid(String pid) {
		if (pid == null) {
			return -1;
		}
		String p = pid.trim();
		if (p.length() != 4 || !p.startsWith("01")) {
			return -1;
		}
		try {
			return Integer.parseInt(p.substring(2), 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String chosenCarVin() {
		String v = XmlValue.CarInfoMap.get("Vin");
		// Returns null when the entry is missing, empty or equal to XmlValue.NULL.
		if (v == null || v.length() == 0 || XmlValue.NULL.equals(v)) {
			return null;
		}
		return v;
	}

	/**
	 * 每秒调用一次：按两次调用间的时间累计行驶时间、里程（车速积分）和油耗，更新平均值
	 */
	public static synchronized void calculateTraveData() {
		long now = System.currentTimeMillis();
		double speed = CarInfo.vehicleSpeed;
		// No previous call, a clock going backwards or a gap over 5 s skips accumulating, but the
		// new baseline is still recorded below.
		if (lastCalcTime > 0 && now > lastCalcTime && now - lastCalcTime <= MAX_STEP) {
			double seconds = (now - lastCalcTime) / 1000.0;
			CarInfo.totalTime += seconds;
			// Trapezoid rule on speed in km/h. Example: 36 and 54 km/h over 1 s add 45/3600 =
			// 0.0125 km.
			CarInfo.dist += (lastCalcSpeed + speed) / 2 * seconds / 3600;
			double rate = fuelRate();
			if (rate > 0) {
				// L/h times hours. Example: 3.6 L/h for 1 s adds 0.001 L.
				double liter = rate * seconds / 3600;
				// The fuel is assigned to a bucket by the speed at the end of the interval.
				if (speed <= 0) {
					idleFuel += liter;
				} else if (speed < LOW_SPEED) {
					lowSpeedFuel += liter;
				} else {
					driveFuel += liter;
				}
			}
		}
		lastCalcTime = now;
		lastCalcSpeed = speed;

		// 平均值：车速只算行驶中的，转速和踏板只算发动机运转时的
		if (speed > 0) {
			vehicleSpeedCount++;
			// Running mean, mean += (x - mean)/n, so no sum is stored.
			CarInfo.vehicleSpeedAve += (speed - CarInfo.vehicleSpeedAve) / vehicleSpeedCount;
		}
		if (CarInfo.engineRpm > 0) {
			engineRpmCount++;
			CarInfo.engineRpmAve += (CarInfo.engineRpm - CarInfo.engineRpmAve) / engineRpmCount;
			pedalCount++;
			CarInfo.acceleratorPedalPositionAvg += (CarInfo.acceleratorPedalPosition - CarInfo.acceleratorPedalPositionAvg)
					/ pedalCount;
		}
	}

	/** 现在的油耗 L/h；没有空气流量和进气压力读数时返回-1 */
	private static double fuelRate() {
		double air; // g/s
		if (mafRead) {
			air = CarInfo.airFlowRate;
		} else if (mapRead) {
			// Speed-density estimate in g/s. Example: MAP 40 kPa, 1.6 L, 2000 rpm and 20 °C give
			// 40*1.6*2000/120*0.85*28.97/(8.314*293.15) ≈ 10.8 g/s.
			air = CarInfo.map * displacement() * CarInfo.engineRpm / 120 * VE * 28.97
					/ (8.314 * (CarInfo.intakeTemp + 273.15));
		} else {
			return -1;
		}
		// Converts g/s to L/h: divide by 14.7 and by 720 g/L, then multiply by 3600. Example: 10
		// g/s gives about 3.40 L/h before the coefficient.
		return air / AFR / FUEL_DENSITY * 3600 * coefficient(CarInfo.vehicleSpeed);
	}

	// 修正系数：车速0用第1个，其余每20km/h一档，160以上用第10个
	private static double coefficient(double speed) {
		if (speed <= 0) {
			return coefficient[0];
		}
		// Example: 45 km/h gives index 1 + 2 = 3, and 200 km/h is capped at 9. Speeds above 0 and
		// below 20 use index 1.
		return coefficient[Math.min(9, 1 + (int) (speed / 20))];
	}

	// 当前车辆的排量(L)，"1.6"或"1598"(ml)
	private static double displacement() {
		try {
			String s = XmlValue.CarInfoMap.get("Displacement");
			// A null entry makes matcher throw; that is caught below, so the 1.6 L default is
			// used.
			Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
			if (m.find()) {
				double d = Double.parseDouble(m.group());
				// Values above 20 are taken as ml, so 1598 becomes 1.598 L.
				if (d > 20) {
					d = d / 1000;
				}
				if (d > 0) {
					return d;
				}
			}
		} catch (Exception e) {
			// 没有排量
		}
		return DEFAULT_DISPLACEMENT;
	}

	/**
	 * 油耗修正系数（MonitorActivity里可改）：第1个用于怠速（车速0），第2~10个依次用于车速
	 * 0~20、20~40、...、140~160、160以上km/h
	 */
	public static synchronized void initCoefficient(double c1, double c2, double c3, double c4, double c5,
			double c6, double c7, double c8, double c9, double c10) {
		// Assigns a fresh array, so coefficient() always finds exactly ten values.
		coefficient = new double[] { c1, c2, c3, c4, c5, c6, c7, c8, c9, c10 };
	}

	/**
	 * 性能测试：按测试循环的步长(秒)累计测试时间和里程（车速积分），更新平均车速和最高车速
	 */
	public static synchronized void testing(double seconds) {
		double speed = CarInfo.vehicleSpeed;
		testTotalTime += seconds;
		// Rectangle rule on the current speed, unlike the averaged step in calculateTraveData.
		// Example: 60 km/h for 0.5 s adds 0.00833 km.
		CarInfo.dist += speed * seconds / 3600;
		// Every call counts toward the average, including samples where the car is stopped.
		vehicleSpeedCount++;
		CarInfo.vehicleSpeedAve += (speed - CarInfo.vehicleSpeedAve) / vehicleSpeedCount;
		if (speed > CarInfo.maxVehicleSpeed) {
			CarInfo.maxVehicleSpeed = speed;
		}
	}

	/** 重新开始碰撞判断（开启碰撞提醒时） */
	public static synchronized void vehicleImpactInit() {
		impactTime = 0;
		sampleNext = 0;
		// Clears only the times; old speeds stay in sampleSpeed but are skipped, because a time of
		// 0 marks an empty slot.
		for (int i = 0; i < sampleTime.length; i++) {
			sampleTime[i] = 0;
		}
	}

	/**
	 * 车速在2秒内急降30km/h以上（快于40km/h每秒）到5km/h以下，之后60秒一直没开动，判断为碰撞
	 * 
	 * @return 1发生碰撞（只返回一次），0没有
	 */
	public static synchronized int vehicleImpact() {
		// Returns 1 once and then clears impactTime, so another impact needs a new sharp drop.
		if (impactTime > 0 && System.currentTimeMillis() - impactTime >= IMPACT_STILL_TIME) {
			impactTime = 0;
			return 1;
		}
		return 0;
	}

	// 每次读到车速时记下，判断是否急降
	private static void impactSample(double speed) {
		long now = System.currentTimeMillis();
		// Older samples are compared only while no impact is pending and the car is nearly
		// stopped.
		if (impactTime == 0 && speed <= IMPACT_STOP_SPEED) {
			for (int i = 0; i < sampleTime.length; i++) {
				long t = sampleTime[i];
				if (t == 0 || now - t > IMPACT_WINDOW) {
					continue;
				}
				double drop = sampleSpeed[i] - speed;
				// Elapsed time is floored at 50 ms, so two very close samples cannot give an
				// extreme rate. Example: 60 to 0 km/h in 1 s is a 60 km/h drop at 60 per second,
				// which counts; 40 to 0 over 2 s is 20 per second, which does not.
				double seconds = Math.max(now - t, 50) / 1000.0;
				if (drop >= IMPACT_DROP && drop / seconds >= IMPACT_RATE) {
					impactTime = now;
					impactSpeedBefore = sampleSpeed[i];
					impactSpeedAfter = speed;
					break;
				}
			}
		} else if (speed > IMPACT_STOP_SPEED) {
			// Moving above 5 km/h cancels a pending impact.
			impactTime = 0; // 又开动了
		}
		// The sample is stored after the check, so the current reading is never compared with
		// itself.
		sampleTime[sampleNext] = now;
		sampleSpeed[sampleNext] = speed;
		sampleNext = (sampleNext + 1) % sampleTime.length;
	}

	// ---- 读数 ----

	public static double vehicleSpeed() {
		return CarInfo.vehicleSpeed;
	}

	public static double engineRpm() {
		return CarInfo.engineRpm;
	}

	public static void engineRpm(double value) {
		CarInfo.engineRpm = value;
	}

	public static double engineCoolant() {
		return CarInfo.engineCoolant;
	}

	public static double map() {
		return CarInfo.map;
	}

	public static double airFlowRate() {
		return CarInfo.airFlowRate;
	}

	public static double intakeTemp() {
		return CarInfo.intakeTemp;
	}

	public static double engineLoadValue() {
		return CarInfo.engineLoadValue;
	}

	public static double lTFuelTrim() {
		return CarInfo.lTFuelTrim;
	}

	public static double sTFuelTrim() {
		return CarInfo.sTFuelTrim;
	}

	public static double fuelPressure() {
		return CarInfo.fuelPressure;
	}

	public static double timingAdvance() {
		return CarInfo.timingAdvance;
	}

	public static double acceleratorPedalPosition() {
		return CarInfo.acceleratorPedalPosition;
	}

	public static void acceleratorPedalPosition(double value) {
		CarInfo.acceleratorPedalPosition = value;
	}

	public static int ambientAirTemperature() {
		return ambientAirTemperature;
	}

	public static double controlModuleVoltage() {
		return controlModuleVoltage;
	}

	// ---- 最大值、平均值 ----

	public static double maxVehicleSpeed() {
		return CarInfo.maxVehicleSpeed;
	}

	public static void maxVehicleSpeed(double value) {
		CarInfo.maxVehicleSpeed = value;
	}

	public static double vehicleSpeedAve() {
		return CarInfo.vehicleSpeedAve;
	}

	public static void vehicleSpeedAve(double value) {
		CarInfo.vehicleSpeedAve = value;
	}

	/** 平均车速的样本数，和vehicleSpeedAve一起清零 */
	public static void vehicleSpeedCount(double value) {
		vehicleSpeedCount = value;
	}

	public static double maxEngineRpm() {
		return CarInfo.maxEngineRpm;
	}

	public static void maxEngineRpm(double value) {
		CarInfo.maxEngineRpm = value;
	}

	public static double engineRpmAve() {
		return CarInfo.engineRpmAve;
	}

	public static double maxAcceleratorPedalPosition() {
		return CarInfo.maxAcceleratorPedalPosition;
	}

	public static void maxAcceleratorPedalPosition(double value) {
		CarInfo.maxAcceleratorPedalPosition = value;
	}

	public static double acceleratorPedalPositionAvg() {
		return CarInfo.acceleratorPedalPositionAvg;
	}

	// ---- 行程 ----

	/** 本次行程 km */
	public static double dist() {
		return CarInfo.dist;
	}

	/** 设置本次行程(km)；清零时本次的油耗也重新累计，平均油耗才对得上 */
	public static synchronized void dist(double value) {
		CarInfo.dist = value;
		// Only an exact 0 clears the fuel totals; any other value keeps them.
		if (value == 0) {
			driveFuel = 0;
			idleFuel = 0;
			lowSpeedFuel = 0;
		}
	}

	/** 新的行程：行程的里程、时间、油耗、平均值和最大值从零开始 */
	public static synchronized void newTrip() {
		dist(0);
		CarInfo.totalTime = 0;
		CarInfo.maxVehicleSpeed = 0;
		CarInfo.vehicleSpeedAve = 0;
		CarInfo.maxEngineRpm = 0;
		CarInfo.engineRpmAve = 0;
		CarInfo.maxAcceleratorPedalPosition = 0;
		CarInfo.acceleratorPedalPositionAvg = 0;
		vehicleSpeedCount = 0;
		engineRpmCount = 0;
		pedalCount = 0;
		// Cleared so the first calculateTraveData call of the new trip only sets a baseline.
		lastCalcTime = 0;
	}

	/** 行驶时间 秒 */
	public static double totalTime() {
		return CarInfo.totalTime;
	}

	/** 性能测试用时 秒 */
	public static double testTotalTime() {
		return testTotalTime;
	}

	public static void testTotalTime(double value) {
		testTotalTime = value;
	}

	/** 起始里程 km；没设置过时取当前车辆保存的总里程 */
	public static double beginMileage() {
		// Retries on every call until TotalMileage parses; a missing or non-numeric value leaves
		// CarInfo.beginMileage unchanged.
		if (!beginMileageSet) {
			try {
				CarInfo.beginMileage = Double.parseDouble(XmlValue.CarInfoMap.get("TotalMileage"));
				beginMileageSet = true;
			} catch (Exception e) {
				// 还没有车辆信息
			}
		}
		return CarInfo.beginMileage;
	}

	public static void beginMileage(double value) {
		CarInfo.beginMileage = value;
		beginMileageSet = true;
	}

	/** 当前车辆换了（或重新读到）：起始里程改取这辆车保存的总里程 */
	public static void newCar() {
		CarInfo.beginMileage = 0;
		beginMileageSet = false;
	}

	// ---- 油耗 ----

	/** 本次行程行驶中（车速不低于10km/h）的油耗 L/100km；没有油耗数据或还没有里程时返回-1 */
	public static synchronized double showUsaLiter() {
		// Needs a fuel rate source, checked through fuelRate(), and some distance. Example: 0.6 L
		// over 8 km gives 7.5 L/100km.
		if (fuelRate() < 0 || CarInfo.dist <= 0) {
			return -1;
		}
		return driveFuel / CarInfo.dist * 100;
	}

	/** 本次行程怠速（车速0）油耗折合 L/100km */
	public static synchronized double idlingFuel() {
		return CarInfo.dist > 0 ? idleFuel / CarInfo.dist * 100 : 0;
	}

	/** 本次行程低速（低于10km/h）油耗折合 L/100km */
	public static synchronized double customIdlingFuel() {
		return CarInfo.dist > 0 ? lowSpeedFuel / CarInfo.dist * 100 : 0;
	}

	/** 瞬时油耗 L/100km（现在的油耗L/h除以车速）；停车或没有数据时为0 */
	public static synchronized double instantFuel() {
		double rate = fuelRate();
		if (rate <= 0 || CarInfo.vehicleSpeed <= 0) {
			return 0;
		}
		// Example: 6 L/h at 60 km/h gives 10 L/100km.
		return rate / CarInfo.vehicleSpeed * 100;
	}

	/**
	 * 平均油耗 L/100km：本次行程满1km后是本次全部油耗除以里程，之前用车辆保存的平均油耗
	 */
	public static synchronized double literAvg() {
		// Under 1 km it falls back to the car's saved LiterAvg; a missing or unparsable value
		// gives 0.
		if (fuelRate() >= 0 && CarInfo.dist >= 1) {
			return (driveFuel + idleFuel + lowSpeedFuel) / CarInfo.dist * 100;
		}
		try {
			return Double.parseDouble(XmlValue.CarInfoMap.get("LiterAvg"));
		} catch (Exception e) {
			return 0;
		}
	}
}

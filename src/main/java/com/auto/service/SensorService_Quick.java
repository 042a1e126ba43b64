/*
 * Parses adapter replies to engine speed and vehicle speed requests and keeps the latest values as
 * strings in static fields. Empty, error and bus-init replies are ignored, and parsing exceptions
 * are printed, so the previous values remain.
 */
package com.auto.service;

public class SensorService_Quick {

	public static  String engineRpm = "0";
	public static  String vehicleSpeed = "0";
	

	public static void SensorsDataHandler(String sensorsData, String pid) {		
		if (sensorsData == null || sensorsData.equals("")
				|| sensorsData.contains("NO DATA")
				|| sensorsData.contains("CAN ERROR")
				|| sensorsData.contains("STOPPED")) {
			return;
		}
		if (sensorsData.contains("BUS INIT:")) {
			return;
		}
		try {
			int A = -1;
			int B = -1;
			if (sensorsData.contains("410C") && pid.contains("010C")) {// 转速
				String[] newValue = getData(sensorsData, false);
				A = Integer.valueOf(newValue[0].trim(), 16);
				B = Integer.valueOf(newValue[1].trim(), 16);
				// For example, "410C1AF8" gives A = 26 and B = 248, so (26 * 256 + 248) / 4 =
				// 1726.
				Integer currentRpm = ((A * 256) + B) / 4;
				engineRpm = currentRpm + "";
			}
			if (sensorsData.contains("410D") && pid.contains("010D")) {// 车速
				String[] newValue = getData(sensorsData, false);
				A = Integer.valueOf(newValue[0].trim(), 16);
				Integer currentKPMH = A;
				vehicleSpeed = currentKPMH + "";

				// A speed reading of 160 while the stored rpm is "0" is reported as 0.
				if("160".equals(vehicleSpeed) 
						&& "0".equals(engineRpm)){
					vehicleSpeed = "0";
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] getData(String data, boolean isSpecialVinValue) {
		String newValue = data.replace(">", "").trim();
		if (!isSpecialVinValue) {
			// Drops the four-character header. A trailing odd character is discarded by the
			// division below, and fewer than four characters make substring throw.
			newValue = newValue.substring(4, newValue.length());
		}
		String[] newValues = new String[newValue.length() / 2];
		for (int i = 0; i < newValues.length; i++) {
			newValues[i] = newValue.substring(i * 2, (i * 2) + 2);
		}
		return newValues;
	}

}

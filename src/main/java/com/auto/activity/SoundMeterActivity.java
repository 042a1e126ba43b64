/*
 * Runs a timed cabin-noise test from the microphone, pairs it with vehicle speed from
 * SensorsService, saves each result as a row of t_car_sound and lists past tests that can be
 * reopened. Pressing start resets the statistics and launches two worker threads:
 * MediaRecordRunnable samples the peak amplitude every 500 ms and feeds setDb, while
 * countTimeRunnable counts seconds. Both threads change shared fields and only send messages to
 * myHandler, which updates the views and, on the final tick, stops the test, saves it and rebuilds
 * the history list. The isRecording flag ends both loops, and recordSession keeps an old counter
 * thread from acting on a newer test.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.bean.OperationType;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.QuickShareUtil;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SoundMeterActivity extends Activity {

	public static double REFERENCE = 0.00002;
	private static final double EMA_FILTER = 0.6;

	private static double mEMA = 0.0;

	/**
	 * Created in onCreate in the app's audio folder; after recording stops, only its length is
	 * logged.
	 */
	File audioFile;
	int frequence = 44100;
	int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	TextView tv_sound_meter_value;
	TextView tv_sound_meter_min;
	TextView tv_sound_meter_max;
	TextView tv_sound_meter_avg;
	TextView tv_sound_meter_speed;
	TextView tv_sound_meter_speedAvg;
	Button tv_sound_meter_share;
	TextView tv_sound_meter_amplitude;
	TextView set_title;
	TextView tv_sound_meter_car_series;
	TextView tv_sound_meter_car_type;
	Button btn_sound_meter_start;
	Button btn_feedback_back;
	LinearLayout ll_peccancy_history_list;
	LinearLayout ll_peccancy_history;
	/**
	 * Statistics of the current test in decibels; in setDb a minDb of 0 means no valid sample has
	 * been taken yet.
	 */
	double minDb = 0;
	double maxDb = 0;
	double dbValue = 0;
	double avgDb = 0;

	AudioRecord ar;

	LayoutInflater inflater;
	/**
	 * Set on the main thread and polled by both worker loops; clearing it ends them on their next
	 * check.
	 */
	boolean isRecording = false;
	// Each test gets its own number, so a counter thread left over from an earlier test stops.
	volatile int recordSession = 0;

	/**
	 * Handles a tap on a history row: the row's first child holds the row Id, and the matching
	 * t_car_sound row fills the summary fields and the car header. The live value and amplitude
	 * fields keep their contents.
	 */
	View.OnClickListener myOnclListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout ll = (LinearLayout) v;
			TextView tv_id = (TextView) ll.getChildAt(0);
			String id = tv_id.getText().toString();
			if (null != id && id.length() > 0) {
				SQLiteDatabase db = DbUtils.getDb(context);
				Cursor cursor = db.rawQuery("select * from t_car_sound where id is " + id, null);
				// Only the first matching row is read.
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					String VinCode = cursor.getString(cursor.getColumnIndex("VinCode"));
					double AvgVal = cursor.getDouble(cursor.getColumnIndex("AvgVal"));
					double MinVal = cursor.getDouble(cursor.getColumnIndex("MinVal"));
					double MaxVal = cursor.getDouble(cursor.getColumnIndex("MaxVal"));
					double VehicleSpeed = cursor.getDouble(cursor.getColumnIndex("VehicleSpeed"));
					double VehicleAvg = cursor.getDouble(cursor.getColumnIndex("VehicleAvg"));

					tv_sound_meter_speed.setText(FormatUtils.format_0fra(VehicleSpeed));
					tv_sound_meter_speedAvg.setText(FormatUtils.format_0fra(VehicleAvg));
					tv_sound_meter_min.setText(FormatUtils.format_0fra(MinVal));
					tv_sound_meter_max.setText(FormatUtils.format_0fra(MaxVal));
					tv_sound_meter_avg.setText(FormatUtils.format_0fra(AvgVal));

					tv_sound_meter_speed.setText(FormatUtils.format_0fra(VehicleSpeed));
					tv_sound_meter_speedAvg.setText(FormatUtils.format_0fra(VehicleAvg));

					set_title.setText(DbUtils.queryCarNumberByVin(context, VinCode));
					tv_sound_meter_car_series.setText(DbUtils.queryCarSeriesByVin(context, VinCode));
					tv_sound_meter_car_type.setText(DbUtils.queryCarTypeByVin(context, VinCode));

				}
				// The cursor is closed whether or not a row matched.
				DbUtils.close(cursor);
			}
		}
	};

	/**
	 * Message codes sent from the worker threads to myHandler.
	 */
	int WHAT_UPDATE_UI = 1;
	int WHAT_STOP_COUNTER = 2;
	/**
	 * Set in onCreate to show no fraction digits, so 63.7 is displayed as "64".
	 */
	NumberFormat format = NumberFormat.getInstance();

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; the
	 * worker threads change views only through it.
	 */
	android.os.Handler myHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == WHAT_UPDATE_UI) {
				tv_sound_meter_amplitude.setText(format.format(amp));
				tv_sound_meter_value.setText(format.format(dbValue));
				tv_sound_meter_min.setText(format.format(minDb));
				tv_sound_meter_max.setText(format.format(maxDb));
				tv_sound_meter_avg.setText(format.format(avgDb));
				// The countdown shows 20 - counter; since init sets counter to 1, the first update
				// shows 19.
				btn_sound_meter_start.setText("测试倒计时：" + (20 - counter));
				tv_sound_meter_speed.setText(FormatUtils.format_0fra(SensorsService.vehicleSpeed()));
				tv_sound_meter_speedAvg.setText(FormatUtils.format_0fra(speedAvg));
			} else if (msg.what == WHAT_STOP_COUNTER) {
				// isRecording is still true here, so this call takes the stop branch: it clears
				// the flag, which ends the sampling loop, and restores the button label. Saving
				// comes next so the stored row holds the final statistics, and initData then
				// redraws the list with the new row at the top.
				clickListener.onClick(btn_sound_meter_start);
				// 增加数据
				savaData();
				// 组装数据
				initData();
				// 用户行为轨迹
				DbUtils.insertUserClick(context, OperationType.SoundTest);
			}
		}
	};
	private Activity context;
	double minSpeed = 0;
	double maxSpeed = 0;
	/**
	 * Seconds counter, advanced by countTimeRunnable; the test ends when it reaches 20.
	 */
	int counter = 1;
	/**
	 * Last raw peak amplitude read by MediaRecordRunnable, shown as-is by the handler.
	 */
	int amp = 0;
	String TAG = "override Sound";

	/**
	 * Dispatches on the view id for the start/stop button, the back button and the share button.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sound_meter_start:
				// The same button toggles: a second press stops the test without saving, because
				// only the stop message from the counter saves.
				if (isRecording) {
					GeneralUtils.toastShort(context, "测试结束！");
					isRecording = false;
					btn_sound_meter_start.setText("开始");
				} else {
					GeneralUtils.toastShort(context, "测试开始！");
					isRecording = true;
					btn_sound_meter_start.setText("停止");
					startRecord();
				}
				break;
			case R.id.btn_feedback_back:
				finish();
				break;
			// The shared text is built from whatever the summary fields show at the moment, so
			// after a history row is tapped it describes that row rather than the last live test.
			case R.id.tv_sound_meter_share:
				// 用户行为轨迹
				DbUtils.insertUserClick(context, OperationType.ShareSoundTest);

				QuickShareUtil q = new QuickShareUtil(context);
				// 组装分享的数据
				String shareContent = "#汽车管家#本次 " + DbUtils.queryCarSeries() + DbUtils.queryCarType() + " 刚成功进行了一次噪音测试，测试成绩如下："

				+ "平时时速为" + tv_sound_meter_speedAvg.getText().toString() + "KM/H，噪音最大值为" + tv_sound_meter_max.getText().toString() + "Db，噪音最小值为"
						+ tv_sound_meter_min.getText().toString() + "Db，噪音平均值为" + tv_sound_meter_avg.getText().toString() + "Db" + " @汽车管家@汽车网评";
				Intent intent = new Intent(SoundMeterActivity.this, HandwritingActivity.class);
				// The screen capture path and the text are handed to HandwritingActivity, which
				// receives them under the keys "path" and "content".
				intent.putExtra("path", q.onlyScreenCaptrue());
				intent.putExtra("content", shareContent);
				startActivity(intent);
				break;
			}
		}

	};
	double speedAvg = 0;
	double totalValue = 0;
	/**
	 * Every dB and speed sample of the current test, used to recompute the averages.
	 */
	ArrayList<Double> soundArr = new ArrayList<Double>();
	ArrayList<Double> speedArr = new ArrayList<Double>();

	/**
	 * Finds the views and wires the listeners, sets the number format, prepares the audio folder
	 * and temp file, then fills the car header and history list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_meter);
		context = this;

		inflater = this.getLayoutInflater();
		MyApplication.getInstance().addActivity(this);
		// Paired with DbUtils.setUserSelectVin in onDestroy.
		DbUtils.setConnectVin();

		tv_sound_meter_value = (TextView) findViewById(R.id.tv_sound_meter_value);
		tv_sound_meter_min = (TextView) findViewById(R.id.tv_sound_meter_min);
		tv_sound_meter_max = (TextView) findViewById(R.id.tv_sound_meter_max);
		tv_sound_meter_avg = (TextView) findViewById(R.id.tv_sound_meter_avg);
		tv_sound_meter_amplitude = (TextView) findViewById(R.id.tv_sound_meter_amplitude);
		tv_sound_meter_speed = (TextView) findViewById(R.id.tv_sound_meter_speed);
		tv_sound_meter_speedAvg = (TextView) findViewById(R.id.tv_sound_meter_speedAvg);
		tv_sound_meter_share = (Button) findViewById(R.id.tv_sound_meter_share);
		set_title = (TextView) findViewById(R.id.set_title);
		tv_sound_meter_car_series = (TextView) findViewById(R.id.tv_sound_meter_car_series);
		tv_sound_meter_car_type = (TextView) findViewById(R.id.tv_sound_meter_car_type);

		btn_sound_meter_start = (Button) findViewById(R.id.btn_sound_meter_start);
		btn_feedback_back = (Button) findViewById(R.id.btn_feedback_back);
		ll_peccancy_history_list = (LinearLayout) findViewById(R.id.ll_peccancy_history_list);
		ll_peccancy_history = (LinearLayout) findViewById(R.id.ll_peccancy_history);

		btn_sound_meter_start.setOnClickListener(clickListener);
		btn_feedback_back.setOnClickListener(clickListener);
		tv_sound_meter_share.setOnClickListener(clickListener);

		format.setMaximumFractionDigits(0);
		format.setMinimumFractionDigits(0);

		File fpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/qcwp/audio/");
		fpath.mkdirs();

		// If the temp file cannot be created, the error goes to DbUtils.exceptionHandler and
		// audioFile stays null.
		try {
			audioFile = File.createTempFile("recording", ".pcm", fpath);
		} catch (IOException e) {
			DbUtils.exceptionHandler(e);
		}
		initData();
	}

	/**
	 * Refreshes the car header from the currently selected car and rebuilds the history list,
	 * newest CheckTime first. It runs at startup and after each saved test.
	 */
	private void initData() {
		tv_sound_meter_speed.setText(FormatUtils.format_0fra(SensorsService.vehicleSpeed()));
		tv_sound_meter_speedAvg.setText(FormatUtils.format_0fra(speedAvg));
		set_title.setText(DbUtils.queryCarNumber());
		tv_sound_meter_car_series.setText(DbUtils.queryCarSeries());
		tv_sound_meter_car_type.setText(DbUtils.queryCarType());

		SQLiteDatabase db = DbUtils.getDb(context);
		Cursor cursor = db.rawQuery("select * from t_car_sound order by CheckTime desc", null);
		if (cursor.getCount() > 0) {
			// Old rows are removed only when there are rows to show; otherwise the whole section
			// is hidden.
			ll_peccancy_history_list.removeAllViews();

			while (cursor.moveToNext()) {
				double VehicleAvg = cursor.getDouble(cursor.getColumnIndex("VehicleAvg"));
				double AvgVal = cursor.getDouble(cursor.getColumnIndex("AvgVal"));
				String VinCode = cursor.getString(cursor.getColumnIndex("VinCode"));
				String Id = cursor.getString(cursor.getColumnIndex("Id"));

				// Each row keeps its record Id in tv_id for myOnclListener, and shows the average
				// speed and the average dB with one decimal.
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.temp_text_query3, null);
				TextView tv_car_number = (TextView) ll.findViewById(R.id.tv_car_number);
				TextView tv_speed = (TextView) ll.findViewById(R.id.tv_speed);
				TextView tv_time = (TextView) ll.findViewById(R.id.tv_time);
				TextView tv_id = (TextView) ll.findViewById(R.id.tv_id);
				ll.setOnClickListener(myOnclListener);

				tv_id.setText(Id);
				tv_car_number.setText(DbUtils.queryCarNumberByVin(context, VinCode));
				tv_speed.setText(FormatUtils.format_0fra(VehicleAvg) + "KM/H");
				tv_time.setText(FormatUtils.format_1fra(AvgVal) + "Db");

				ll_peccancy_history_list.addView(ll);
			}

			ll_peccancy_history.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the section but keeps its space in the layout.
			ll_peccancy_history.setVisibility(View.INVISIBLE);
		}
		DbUtils.close(cursor);
	}

	/**
	 * Writes one row with the test statistics. Current speed, engine rpm, location and CheckTime
	 * are snapshots taken at save time, and CheckTime sets the list order in initData.
	 */
	private void savaData() {
		ContentValues values = new ContentValues();
		values.put("UserId", DbUtils.queryUserId(context));
		values.put("VinCode", DbUtils.queryCarVin());
		values.put("VehicleSpeed", SensorsService.vehicleSpeed());
		values.put("VehicleAvg", speedAvg);
		values.put("EngineRpm", SensorsService.engineRpm());
		values.put("MinVal", minDb);
		values.put("MaxVal", maxDb);
		values.put("AvgVal", avgDb);
		values.put("MinSpeed", minSpeed);
		values.put("MaxSpeed", maxSpeed);
		values.put("Latitude", MainActivity.latitude);
		values.put("Longitude", MainActivity.longitude);
		values.put("CheckTime", DateTime.getTimeString());

		SQLiteDatabase db = DbUtils.getDb(context);
		db.insert("t_car_sound", null, values);
	}

	/**
	 * init must run before the threads start so their first samples do not mix with the previous
	 * test. recordSession is raised before countTimeRunnable is constructed because its field
	 * captures the session number at construction.
	 */
	private void startRecord() {
		init();
		recordSession++;
		new Thread(new MediaRecordRunnable()).start();
		new Thread(new countTimeRunnable()).start();
	}

	private void init() {
		minDb = 0;
		maxDb = 0;
		dbValue = 0;
		avgDb = 0;
		totalValue = 0;
		speedAvg = 0;
		// Fresh lists are assigned instead of clearing the old ones.
		soundArr = new ArrayList<Double>();
		speedArr = new ArrayList<Double>();
		counter = 1;
	}

	/**
	 * Called from the sampling thread every 500 ms. A reading of 0 or less updates no sound
	 * statistic; for example, amplitude 0 gives log10(0) = -Infinity and is skipped, while
	 * amplitude 1000 gives 60 and is counted. The first valid reading seeds both minDb and maxDb.
	 */
	public void setDb(double db) {
		if (db > 0) {
			dbValue = db;

			if (minDb == 0) {
				minDb = dbValue;
				maxDb = dbValue;
			}

			if (dbValue > maxDb) {
				maxDb = dbValue;
			}
			if (dbValue < minDb) {
				minDb = dbValue;
			}
			getDbAvg();
		}

		// 速度
		double speed = SensorsService.vehicleSpeed();
		calcuteSpeedAvg(speed);

		// A stored 0 is treated as unset and takes the current speed.
		if (minSpeed == 0) {
			minSpeed = speed;
		}
		if (maxSpeed == 0) {
			maxSpeed = speed;
		}
		if (speed < minSpeed) {
			minSpeed = speed;
		}
		if (speed > maxSpeed) {
			maxSpeed = speed;
		}

		myHandler.sendEmptyMessage(WHAT_UPDATE_UI);
	}

	/**
	 * Recomputes the whole sum on each call; speeds 30, 40 and 50 give an average of 40. A
	 * 20-second test yields about 40 samples.
	 */
	public void calcuteSpeedAvg(double speed) {
		speedArr.add(speed);
		double totalVal = 0;
		for (double value : speedArr) {
			totalVal += value;
		}
		speedAvg = totalVal / speedArr.size();
	}

	/**
	 * Same method for dB: samples 60 and 66 give an average of 63.
	 */
	public void getDbAvg() {
		soundArr.add(dbValue);
		totalValue = 0;
		for (double value : soundArr) {
			totalValue += value;
		}
		avgDb = totalValue / soundArr.size();
	}

	/**
	 * Ticks once per second for the test in which it was created and stops when recording ends or
	 * a newer test has started.
	 */
	class countTimeRunnable implements Runnable {
		private final int session = recordSession;

		@Override
		public void run() {
			while (isRecording && session == recordSession) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// Checked again after the sleep so a stop during the pause does not advance the
				// counter or send a late stop message.
				if (!isRecording || session != recordSession) {
					break;
				}
				counter += 1;
				// counter starts at 1, so 19 ticks (about 19 s) pass before the stop message is
				// sent once and the thread exits.
				if (counter >= 20) {
					myHandler.sendEmptyMessage(WHAT_STOP_COUNTER);
					break;
				}
			}
		}
	}

	/**
	 * MediaRecorder writes to /dev/null and is used only to read the peak amplitude.
	 * getMaxAmplitude returns the peak since the previous call, and 0 on its first call, which
	 * setDb then ignores.
	 */
	class MediaRecordRunnable implements Runnable {
		@Override
		public void run() {
			try {
				MediaRecorder record = new MediaRecorder();
				record.setAudioSource(MediaRecorder.AudioSource.MIC);
				record.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				record.setOutputFile("/dev/null");
				record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				record.prepare();
				record.start();

				while (isRecording) {
					amp = record.getMaxAmplitude();

					// Decibels relative to amplitude 1, not sound pressure level; the full-scale
					// peak 32767 gives about 90.3.
					double dbAmp = 20 * Math.log10(Math.abs(amp));
					setDb(dbAmp);
					log("Amplitude:" + amp + ",dB6:" + (dbAmp));

					Thread.sleep(500);
				}
				// Runs once the loop ends after isRecording is cleared; any exception goes to
				// DbUtils.exceptionHandler.
				record.stop();
				record.release();

				Log.v("The DOS available:", "::" + audioFile.length());
			} catch (Exception e) {
				DbUtils.exceptionHandler(e);
			}
		}
	}

	class RecordRunnable3 implements Runnable {
		@Override
		public void run() {
			try {
				int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
				log("bufferSize:" + bufferSize + ",channelConfig:" + channelConfig + ",audioEncoding:" + audioEncoding);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, bufferSize);

				short[] buffer = new short[bufferSize];
				record.startRecording();
				while (isRecording) {
					double r = record.read(buffer, 0, bufferSize);
					double v = 0;
					for (int i = 0; i < buffer.length; i++) {
						v = v + buffer[i] * buffer[i];
					}
					double radio = v / r;
					double dbRadio = 10 * Math.log10(radio);
					double dbRms = 20 * Math.log10(Math.sqrt((v / r)) / 32768);
					log("radio:" + (radio) + ",,dB:" + (dbRadio) + ",,dB2:" + (dbRms) + ",v:" + (v) + ",,r:" + (r));

					Thread.sleep(500);
				}
				record.stop();
				Log.v("The DOS available:", "::" + audioFile.length());
			} catch (Exception e) {
			}
		}
	}

	class RecordRunnable2 implements Runnable {

		public void run() {
			try {
				Log.e(TAG, "start new recording process");
				int bufferSize = AudioRecord.getMinBufferSize(44100, 1, AudioFormat.ENCODING_PCM_16BIT);
				bufferSize *= 4;
				AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 1,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);

				short[] data = new short[bufferSize];

				// running sum of the positive signal amplitudes
				double avgval = 0;

				// start recording
				recorder.startRecording();
				while (isRecording) {
					// read the data
					recorder.read(data, 0, bufferSize);

					// process the data
					for (short signal : data) {
						if (signal > 0) {
							avgval += Math.abs(signal);
						} else {
							bufferSize--;
						}
					}

					double x = avgval / bufferSize;
					double pressure = x / 51805.5336;
					double db = 20 * Math.log10(pressure / REFERENCE);
					Log.d(TAG, "x=" + x + "x=" + pressure + " Pa" + ",,db=" + db);
				}

				// stop recording and free resources
				recorder.stop();
				recorder.release();
				return;
			} catch (Exception e) {
				DbUtils.exceptionHandler(e);
			}
		}
	}

	class calculateRadio {

		final int capacity = 4;

		float[] samples = new float[capacity];
		int index = 0;

		private calculateRadio() {
		}

		private float getRadio(float value) {
			if (value == 0)
				return 0;

			index++;
			int currentIndex = index;
			int lastIndex = samples.length - 1;
			if (currentIndex > lastIndex) {
				index = 0;
				currentIndex = 0;
			} else {
				currentIndex = index;
			}

			samples[currentIndex] = value;
			float sum = 0;
			for (float i : samples) {
				if ((int) i == 0) {
					i = value;
				}
				sum += i;
			}

			return sum / samples.length;
		}
	}

	class RecordRunnable implements Runnable {
		public void run() {
			try {
				int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
				log("bufferSize:" + bufferSize + ",channelConfig:" + channelConfig + ",audioEncoding:" + audioEncoding);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, bufferSize);

				short[] buffer = new short[bufferSize];
				record.startRecording();
				while (isRecording) {
					double r = record.read(buffer, 0, bufferSize);
					double v = 0;
					for (int i = 0; i < buffer.length; i++) {
						v += buffer[i] * buffer[i];
					}
					double radio = v / r;
					double dB = 10 * Math.log10(radio);
					setDb(dB);

					log("radio:" + (radio) + ",,dB:" + (dB) + ",v:" + (v) + ",,r:" + (r));

					Thread.sleep(500);
				}
				record.stop();
				Log.v("The DOS available:", "::" + audioFile.length());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the flag so that both worker loops end after the activity closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isRecording = false;
	}

	/**
	 * Undoes the setup from onCreate: restores the VIN selection and removes this activity from
	 * MyApplication's list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DbUtils.setUserSelectVin();
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	public void finish() {
		isRecording = false;
		super.finish();
	}

	/**
	 * Info-level log with a fixed tag; messages are prefixed with ":".
	 */
	public void log(String str) {
		android.util.Log.i("override SoundMeterActivity", ":" + str);
	}
}

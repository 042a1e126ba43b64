/*
 * Shows a head-up display of vehicle readings. A background thread redraws a full-screen bitmap
 * about every 300 ms with up to two values read from CarInfo plus the current time, passes it
 * through a flip matrix, and signals the UI thread to show it in hudView. Four spinners choose
 * which value fills the left and right half (or the whole width when one side is off), the text
 * colour and the background; their listeners only write fields that the draw loop reads on its
 * next pass. A fast vertical swipe on the display swaps the matrix between a vertically flipped
 * and an unflipped image. While the activity runs it holds a screen wake lock and forces
 * brightness to 255, restoring the earlier brightness mode or level in onDestroy.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.auto.bean.CarInfo;
import com.auto.utils.DateTime;
import com.auto.utils.FormatUtils;
import com.auto.utils.LightnessControl;
import com.auto.utils.MyApplication;
import com.auto.view.RecycleImageView;

import java.text.NumberFormat;

public class HudActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Message code posted by the draw thread when resultBitmap holds a new frame.
     */
    private static final int SHOW_HUD = 1;
	// 自动滚动临界速度
	private static final int SNAP_VELOCITY = 200;
	// tracker是用来追踪手指在屏幕上滑动的速度的
	private VelocityTracker tracker;
    private RelativeLayout hudLayout;
    private LinearLayout operationsLayout;
    private Context context;
    private Spinner leftSpinner;
    private Spinner rightSpinner;
    private Spinner textSpinner;
    private Spinner backgroundSpinner;
    private Button backButton;
    private Button settingButton;
    /**
     * Receives each finished frame and forwards touches to onTouch for the flip gesture.
     */
    private RecycleImageView hudView;
    private RelativeLayout guideLayout;
    private Button knewButton;
    private CheckBox isGuidedCb;
    /**
     * Holds the CONFIGURE_HUD_GUIDE flag of the set_configure preferences; assigned in onCreate
     * before any click can reach onClick.
     */
    private SharedPreferences sp;
    // 画屏的线程开关
    private boolean threadFlag = true;
    // 保持屏幕输出不黑掉
    private PowerManager.WakeLock wakeLock;
    // 记录亮度模式和值
    private boolean lightnessFlag = false;
    private int lightness = 0;
    /**
     * Set once the manual brightness level has been read, so a later onResume, when brightness is
     * already 255, does not overwrite the saved level.
     */
    private boolean lightnessSaved = false;
    // 画布左右半区的文字尺寸
    private int unitTextSize = 0;
    private int dataTextSize = 0;
    private int timeTextSize = 0;
    // 画布全屏的文字尺寸
    private int unitSingleTextSize = 0;
    private int dataSingleTextSize = 0;
    
    // 屏幕上下端点坐标
    private float yDown;
    private float yUp;
    // spinner选择的参数
    private String leftName = "";
    private String rightName = "";
    private String leftData = "";
    private String rightData = "";
    private String leftUnit = "";
    private String rightUnit = "";
    /**
     * leftNames and leftUnits are indexed by left spinner positions 0-3, in step with the first
     * four leftParams entries; the right arrays follow the same rule for the right spinner.
     */
    private String leftNames[] = new String[] {
    		"Speed", "Engine", "Fuel Economy", "Distance"};
    private String rightNames[] = new String[] {
    		"Fuel Economy", "Speed", "Engine", "Distance"};
    /**
     * Spinner labels; the fifth entry has no name or unit, and choosing it makes the listener set
     * the flag to -1, which turns that side off.
     */
    private String leftParams[] = new String[] {
    		"\u77ac\u65f6\u901f\u5ea6", "\u53d1\u52a8\u673a\u8f6c\u901f", "\u5e73\u5747\u6cb9\u8017", "\u5355\u6b21\u884c\u7a0b", "\u65e0"};
    private String rightParams[] = new String[] {
    		"\u5e73\u5747\u6cb9\u8017", "\u77ac\u65f6\u901f\u5ea6", "\u53d1\u52a8\u673a\u8f6c\u901f", "\u5355\u6b21\u884c\u7a0b", "\u65e0"};
    private String leftUnits[] = new String[] {
    		"KM/H", "RPM", "L/100KM", "KM"};
    private String rightUnits[] = new String[] {
    		"L/100KM", "KM/H", "RPM", "KM"};
    private String textColors[] = new String[] {
    		"\u8367\u5149\u84dd", "\u8367\u5149\u7eff", "\u8367\u5149\u9ec4", "\u767d\u8272"};
    /**
     * Parallel to textColors: spinner position n picks textColorIds[n]; backgroundColorIds pairs
     * with backgroundColors the same way.
     */
    private int textColorIds[] = new int[] {
    		R.color.yingBlue, R.color.yingGreen, R.color.yingYellow, R.color.white};
    private String backgroundColors[] = new String[] {
    		"\u9ed1\u8272", "\u767d\u8272"};
    private int backgroundColorIds[] = new int[] {
    		R.color.black, R.color.white};
    /**
     * Selected index for each side, or -1 when that side is off; the draw loop and
     * getLeftData/getRightData both switch on it.
     */
    private int leftFlag = 0;
    private int rightFlag = 0;

    private Canvas canvas;
    /**
     * Drawn unflipped at screen size on each pass; resultBitmap is its copy transformed by matrix
     * and is the one handed to hudView.
     */
    private Bitmap bottomBitmap;
    private Bitmap resultBitmap;
    /**
     * Flip applied when building resultBitmap; set in initHud and toggled in onTouch.
     */
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * Screen size in pixels from initHud; every text position in the draw loop is derived from
     * these and the paint's font metrics.
     */
    private int bottomHeight;
    private int bottomWidth;
    /**
     * True while matrix holds the scale(1, -1) flip, false after a swipe switches it to scale(1,
     * 1).
     */
    private boolean hudTextFlag = true;

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread and can
     * update hudView, which the draw thread does not touch directly.
     */
    Handler handler = new Handler() {      
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_HUD:
                    hudView.setImageBitmap(resultBitmap);
                    break; 
            } 
        }; 
    };
    
    /**
     * Positions 0-3 copy the matching name and unit and store the index; the last position only
     * sets -1, so leftName and leftUnit keep their earlier values.
     */
    AdapterView.OnItemSelectedListener leftSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (arg2 == leftParams.length - 1) {
				leftFlag = -1;
			} else {
		    	leftName = leftNames[arg2];
		    	leftUnit = leftUnits[arg2];
		    	leftFlag = arg2;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * Same rule as the left listener, applied to the right arrays.
	 */
	AdapterView.OnItemSelectedListener rightSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (arg2 == rightParams.length - 1) {
				rightFlag = -1;
			} else {
		    	rightName = rightNames[arg2];
		    	rightUnit = rightUnits[arg2];
		    	rightFlag = arg2;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * Changes the colour of the shared paint, so the next frame the thread draws uses it for all
	 * text, the time included.
	 */
	AdapterView.OnItemSelectedListener textSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	paint.setColor(getResources().getColor(textColorIds[arg2]));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * The background colour is set on the layout behind hudView, not drawn into the bitmap.
	 */
	AdapterView.OnItemSelectedListener backgroundSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	hudLayout.setBackgroundResource(backgroundColorIds[arg2]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

    /**
     * Text sizes are scaled first; initHud must run before the draw thread starts because the loop
     * needs bottomWidth, bottomHeight, matrix and the paint colour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hud);
		context = this;
        MyApplication.getInstance().addActivity(this);
		// 计算文字尺寸
		unitTextSize = changeTextSize(60);
		dataTextSize = changeTextSize(250);
		timeTextSize = changeTextSize(80);
		unitSingleTextSize = changeTextSize(90);
		dataSingleTextSize = changeTextSize(300);
        // 初始化view	
        initView();
        // 初始化全局变量
        initHud();
        // The guide overlay shows unless CONFIGURE_HUD_GUIDE has been saved as false; with no
        // saved value the default true shows it.
        sp = getSharedPreferences("set_configure", Activity.MODE_PRIVATE);
    	boolean isGuided = sp.getBoolean("CONFIGURE_HUD_GUIDE", true);
    	if (isGuided) {
    		guideLayout.setVisibility(View.VISIBLE);
    	} else {
    		guideLayout.setVisibility(View.GONE);
    	}
		// Started once per onCreate; the loop ends after onDestroy clears threadFlag.
		Thread t = new Thread(new drawRunnable());
		t.start();
    }
    
	/**
	 * Each pass makes a fresh bitmap, lays out the left and right values, adds the time, builds
	 * the flipped copy and notifies the handler, then sleeps 300 ms.
	 */
	class drawRunnable implements Runnable {
		public void run() {
			while (threadFlag) {
		        // 这是基于bottomBitmap的画布宽度和高度来绘制，不需要适配
				if (bottomBitmap != null) {
					bottomBitmap.recycle();
					bottomBitmap = null;
					bottomBitmap = Bitmap.createBitmap(
						bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
				} else {
					bottomBitmap = Bitmap.createBitmap(
						bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
				}
				// 基于bottomWidth,bottomHeight  这里的canvas宽度和高度要对应
				canvas = new Canvas(bottomBitmap);
				// tmpHeight ends up as a text baseline y and tmpWidth as the x that centres a
				// string in its area.
				float tmpHeight;
				float tmpWidth;
				// With the left side off nothing is drawn for it; with only the right side off the
				// left value is centred across the full width at the larger single sizes;
				// otherwise it is centred in the left half.
				if (leftFlag == -1) {
					log("左边无参数");
				} else if (rightFlag == -1) {
					// 画左边单行
					// 尺寸
					paint.setTextSize(unitSingleTextSize);
					tmpHeight = paint.descent() - paint.ascent();
					tmpHeight = tmpHeight * 2;
					paint.setTextSize(dataSingleTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					paint.setTextSize(unitSingleTextSize);
					// The block of name, data and unit lines is centred in the top 60% of the
					// screen; bottomHeight/10*6 uses integer division, so 725 gives 72*6 = 432. If
					// the three lines total 300 px and a unit line is 70 px, the name baseline is
					// (432 - 300)/2 + 70 = 136.
					tmpHeight = (bottomHeight / 10 * 6 - tmpHeight) / 2 + (paint.descent() - paint.ascent());
					// 名称行留空，只画数据和单位
					tmpWidth = (bottomWidth - paint.measureText(leftName)) / 2;
	        		canvas.drawText("", tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(dataSingleTextSize);
	        		// 获取数据
	        		leftData = getLeftData();
	        		// Each later baseline moves down by one line height at its own size: the data
	        		// line one data height below, the unit line one unit height below that.
	        		tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					// Centred across the full width: with bottomWidth 1280 and a 200 px string, x
					// is (1280 - 200)/2 = 540.
					tmpWidth = (bottomWidth - paint.measureText(leftData)) / 2;
	        		canvas.drawText(leftData, tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(unitSingleTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					tmpWidth = (bottomWidth - paint.measureText(leftUnit)) / 2;
	        		canvas.drawText(leftUnit, tmpWidth, tmpHeight, paint);
				} else {
					// 画左边双行
					// 尺寸
					paint.setTextSize(unitTextSize);
					tmpHeight = paint.descent() - paint.ascent();
					tmpHeight = tmpHeight * 2;
					paint.setTextSize(dataTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					paint.setTextSize(unitTextSize);
					tmpHeight = (bottomHeight / 10 * 6 - tmpHeight) / 2 + (paint.descent() - paint.ascent());
					// 名称行留空，只画数据和单位
					tmpWidth = (bottomWidth / 2 - paint.measureText(leftName)) / 2;
	        		canvas.drawText("", tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(dataTextSize);
	        		// 获取数据
	        		leftData = getLeftData();
	        		tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					// Centred in the left half: with bottomWidth 1280 and a 200 px value, x is
					// (640 - 200)/2 = 220.
					tmpWidth = (bottomWidth / 2 - paint.measureText(leftData)) / 2;
	        		canvas.drawText(leftData, tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(unitTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					tmpWidth = (bottomWidth / 2 - paint.measureText(leftUnit)) / 2;
	        		canvas.drawText(leftUnit, tmpWidth, tmpHeight, paint);
				}
				
				// 计算是否全屏显示右边
				if (rightFlag == -1) {
					log("右边无参数");
				} else if (leftFlag == -1) {
					// 画右边单行
					// 尺寸
					paint.setTextSize(unitSingleTextSize);
					tmpHeight = paint.descent() - paint.ascent();
					tmpHeight = tmpHeight * 2;
					paint.setTextSize(dataSingleTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					paint.setTextSize(unitSingleTextSize);
					// The right side repeats the left layout; its single-line case applies only
					// when the left side is off, and when both are off only the time is drawn.
					tmpHeight = (bottomHeight / 10 * 6 - tmpHeight) / 2 + (paint.descent() - paint.ascent());
					// 名称行留空，只画数据和单位
					tmpWidth = (bottomWidth - paint.measureText(rightName)) / 2;
					canvas.drawText("", tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(dataSingleTextSize);
	        		// 获取数据
	        		rightData = getRightData();
	        		tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					tmpWidth = (bottomWidth - paint.measureText(rightData)) / 2;
					canvas.drawText(rightData, tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(unitSingleTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					tmpWidth = (bottomWidth - paint.measureText(rightUnit)) / 2;
					canvas.drawText(rightUnit, tmpWidth, tmpHeight, paint);
				} else {
					// 画右边双行
					// 尺寸
					paint.setTextSize(unitTextSize);
					tmpHeight = paint.descent() - paint.ascent();
					tmpHeight = tmpHeight * 2;
					paint.setTextSize(dataTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					paint.setTextSize(unitTextSize);
					tmpHeight = (bottomHeight / 10 * 6 - tmpHeight) / 2 + (paint.descent() - paint.ascent());
					// 名称行留空，只画数据和单位
					tmpWidth = (bottomWidth / 2 - paint.measureText(rightName)) / 2 + bottomWidth / 2;
					canvas.drawText("", tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(dataTextSize);
	        		// 获取数据
	        		rightData = getRightData();
	        		tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					// Adding bottomWidth/2 centres the value in the right half: for 1280 and 200
					// px text, x is 220 + 640 = 860.
					tmpWidth = (bottomWidth / 2 - paint.measureText(rightData)) / 2 + bottomWidth / 2;
					canvas.drawText(rightData, tmpWidth, tmpHeight, paint);
	        		paint.setTextSize(unitTextSize);
					tmpHeight = tmpHeight + (paint.descent() - paint.ascent());
					tmpWidth = (bottomWidth / 2 - paint.measureText(rightUnit)) / 2 + bottomWidth / 2;
					canvas.drawText(rightUnit, tmpWidth, tmpHeight, paint);
				}
				// 画时间
				paint.setTextSize(timeTextSize);
				String timeText = DateTime.getTimeString();
				tmpWidth = (bottomWidth - paint.measureText(timeText)) / 2;
				// The time baseline sits one time-line height above the bottom edge, centred
				// horizontally.
				canvas.drawText(timeText, tmpWidth, bottomHeight - (paint.descent() - paint.ascent()), paint);
				canvas.save();
				canvas.restore();
				// 用翻转矩阵生成显示的位图
				if (resultBitmap != null && !resultBitmap.isRecycled()) {
					resultBitmap.recycle();
					resultBitmap = null;
				}
				// The previous frame is recycled just before this, and the new one comes from
				// bottomBitmap through matrix, so a swipe takes effect on the next pass.
				resultBitmap = Bitmap.createBitmap(bottomBitmap,
					0, 0, bottomWidth, bottomHeight, matrix, true);
				// Only a signal is sent; the handler reads resultBitmap itself when it runs.
				handler.sendEmptyMessage(SHOW_HUD);
				 try {
					// Sets the refresh interval, so values and time update about three times a
					// second.
					Thread.sleep(300);
					if(canvas != null) {
						canvas = null;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Makes the draw loop exit after its current pass.
    	threadFlag = false;
    	if (wakeLock != null) {
            wakeLock.release();
        }
        // Undoes what onResume changed: automatic mode if it was on, otherwise the manual level
        // saved on the first resume.
        if (lightnessFlag) {
        	// 原屏幕为自动调节亮度
        	LightnessControl.startAutoBrightness(this);
		} else {
	    	// 返回原亮度
		    LightnessControl.SetLightness(this, lightness);
		}
        MyApplication.getInstance().delActivity(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	threadFlag = true;
    	// 设置常亮等
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once, acquired on resume when not already held, and released only in onDestroy.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // 获取亮度模式或者亮度值
    	if (LightnessControl.isAutoBrightness(this)) {
    		// 原屏幕为自动调节亮度
        	lightnessFlag = true;
        	LightnessControl.stopAutoBrightness(this);
        	// 设定亮度为255
		    LightnessControl.SetLightness(this, 255);
		} else {
			// 获得当前亮度
			if (!lightnessSaved) {
				// Read only on the first resume with manual brightness, since later resumes would
				// read the 255 set below.
				lightness = LightnessControl.GetLightness(this);
				lightnessSaved = true;
			}
        	// 设定亮度为255
			LightnessControl.SetLightness(this, 255);
		}
    }
    
    /**
     * Binds the views, gives each spinner its label array and listener, and routes the three
     * buttons to onClick.
     */
    private void initView() {
    	hudLayout = (RelativeLayout) findViewById(R.id.rl_hud_background);
    	operationsLayout = (LinearLayout) findViewById(R.id.ll_hud_operations);
    	leftSpinner = (Spinner) findViewById(R.id.spinner_hud_left);
    	rightSpinner = (Spinner) findViewById(R.id.spinner_hud_right);
    	textSpinner = (Spinner) findViewById(R.id.spinner_hud_text);
    	backgroundSpinner = (Spinner) findViewById(R.id.spinner_hud_background);
    	backButton = (Button) findViewById(R.id.btn_hud_back);
    	settingButton = (Button) findViewById(R.id.btn_hud_setting);
    	hudView = (RecycleImageView) findViewById(R.id.iv_hud_show);
    	guideLayout = (RelativeLayout) findViewById(R.id.rl_hud_guide);
    	knewButton = (Button) findViewById(R.id.btn_hud_know);
    	isGuidedCb = (CheckBox) findViewById(R.id.cb_hud_isguided);
    	
    	hudView.setOnTouchListener(this);
    	
    	leftSpinner.setPrompt("请选择左边参数");
    	rightSpinner.setPrompt("请选择右边参数");
    	textSpinner.setPrompt("请选择字体颜色");
    	backgroundSpinner.setPrompt("请选择背景颜色");
    	leftSpinner.setOnItemSelectedListener(leftSelectedListener);
    	rightSpinner.setOnItemSelectedListener(rightSelectedListener);
    	textSpinner.setOnItemSelectedListener(textSelectedListener);
    	backgroundSpinner.setOnItemSelectedListener(backgroundSelectedListener);
    	ArrayAdapter<String> leftAdapter = new ArrayAdapter<String>(context,
    			android.R.layout.simple_spinner_item, leftParams); 
    	ArrayAdapter<String> rightAdapter = new ArrayAdapter<String>(context,
    			android.R.layout.simple_spinner_item, rightParams); 
    	ArrayAdapter<String> textAdapter = new ArrayAdapter<String>(context,
    			android.R.layout.simple_spinner_item, textColors); 
    	ArrayAdapter<String> backgroundAdapter = new ArrayAdapter<String>(context,
    			android.R.layout.simple_spinner_item, backgroundColors); 
    	leftSpinner.setAdapter(leftAdapter);
    	rightSpinner.setAdapter(rightAdapter);
    	textSpinner.setAdapter(textAdapter);
    	backgroundSpinner.setAdapter(backgroundAdapter);
        // Selects the last right entry, so once the listener runs rightFlag is -1 and the left
        // value is drawn across the full width.
        rightSpinner.setSelection(rightParams.length - 1, true);
    	backButton.setOnClickListener(this);
    	settingButton.setOnClickListener(this);
    	knewButton.setOnClickListener(this);
    }

    /**
     * Sizes the frame to the display and sets the first flip, paint colour and default names and
     * units.
     */
    private void initHud() {
    	// 获得分辨率
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
        // 得到屏幕的宽度和高度
        bottomHeight = display.getHeight();
        bottomWidth = display.getWidth();
		// 基于bottomWidth,bottomHeight
		bottomBitmap = Bitmap.createBitmap(
			bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
		// 设置为正面
		matrix.setScale(1, -1);
		// After scale(1, -1) the image spans y from -height to 0, so translating by the height
		// moves it back into 0..height as an upside-down copy.
		matrix.postTranslate(0, bottomBitmap.getHeight());
		// 设置默认画笔颜色	
    	paint.setColor(getResources().getColor(textColorIds[0]));
    	// Defaults match spinner position 0 on each side, before any listener has fired.
    	leftName = leftNames[0];
    	leftUnit = leftUnits[0];
    	rightName = rightNames[0];
    	rightUnit = rightUnits[0];
    }
    
    /**
     * Formats the CarInfo value for leftFlag: speed and RPM with no fraction digits, economy and
     * distance with one; a zero economy reading shows a dash, -1 gives an empty string, and any
     * other flag keeps the dash.
     */
    private String getLeftData() {
    	String data = "-";
    	NumberFormat.getInstance();
    	switch (leftFlag) {
		case -1:
			data = "";
			break;
		case 0:
			// 速度
			data = FormatUtils.format_0fra(CarInfo.vehicleSpeed);
			break;
		case 1:
			// RPM
			data = FormatUtils.format_0fra(CarInfo.engineRpm);
			break;
		case 2:
			if (CarInfo.showLastUsaLiter == 0) {
				data = "-";
			} else {
				data = FormatUtils.format_1fra(CarInfo.showLastUsaLiter);
			}
			break;
		case 3:
			data = FormatUtils.format_1fra(CarInfo.dist);
			break;
		default:
			break;
		}
    	return data;
    }

    /**
     * Follows the right spinner order: 0 economy, 1 speed, 2 RPM, 3 distance; -1 falls to default
     * and returns a dash, though the draw loop only calls this when rightFlag is not -1.
     */
    private String getRightData() {
    	String data = "-";
    	NumberFormat.getInstance();
    	switch (rightFlag) {
		case 0:
			// 平均油耗
			if (CarInfo.showLastUsaLiter == 0) {
				data = "-";
			} else {
				data = FormatUtils.format_1fra(CarInfo.showLastUsaLiter);
			}
			break;
		case 1:
			// 速度
			data = FormatUtils.format_0fra(CarInfo.vehicleSpeed);
			break;
		case 2:
			// RPM
			data = FormatUtils.format_0fra(CarInfo.engineRpm);
			break;
		case 3:
			data = FormatUtils.format_1fra(CarInfo.dist);
			break;
		default:
			break;
		}
    	return data;
    }

    /**
	 * 改变文字大小，计算标准 H 720  W 1280
	 * 
	 * @param oldSize
	 */
    private int changeTextSize(int oldSize) {
		// Scales a size set for 1280x720 by the smaller of the width and height ratios so text
		// fits both ways: on 800x480 the ratios are 0.625 and 0.667, so 250 becomes round(156.25)
		// = 156.
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int devicesHWidth = dm.widthPixels;
		 int devicesHHeight= dm.heightPixels;
		 float proportionW=devicesHWidth/1280.0f;// 分辨缩小的比例
		 float proportionH=devicesHHeight/720.0f;// 分辨缩小的比例
		 float tmpProportion=Math.min(proportionW, proportionH);
		 int newSize = Math.round(oldSize * tmpProportion);
		 return newSize;
	}
	
	/**
	 * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
	 */
	
	private void createVelocityTracker(MotionEvent event) {
	
		// One tracker is kept for the whole gesture; onTouch recycles it on ACTION_UP.
		if (tracker == null) {
	
			tracker = VelocityTracker.obtain();
	
		}
	
		tracker.addMovement(event);
	
	}
	
	/**
	 * 
	 * 获取手指在content界面滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	
	private int getScrollVelocity() {
		
		tracker.computeCurrentVelocity(1000);
		// Vertical speed is measured here, matching the vertical travel that the gesture checks.
		int velocity = (int) tracker.getYVelocity();
		// Absolute value, so upward and downward swipes count the same.
		return Math.abs(velocity);
	
	}
	
	/**
	 * 
	 * 回收VelocityTracker对象。
	 */
	
	private void recycleVelocityTracker() {
	
		// Called on ACTION_UP after the velocity is read; clearing the field lets the next touch
		// obtain a new tracker.
		tracker.recycle();
		tracker = null;
	
	}
	
	// log打印，包含类名称
	private void log(String msg) {
		// The tag is "override " plus the runtime class name, and the message gets a colon prefix.
		String superName = this.getClass().getSimpleName();
    	String Tag = "override " + superName;
		Log.i(Tag, ":" + msg);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_hud_back:
			finish();
			break;
		case R.id.btn_hud_setting:
			// Toggles the settings panel that holds the spinners.
			if (operationsLayout.isShown()) {
				operationsLayout.setVisibility(View.GONE);
			} else {
				operationsLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_hud_know:
			// Ticking the box before dismissing saves false, so later launches skip the guide;
			// otherwise it shows again next time.
			if (isGuidedCb.isChecked()) {
				sp.edit().putBoolean("CONFIGURE_HUD_GUIDE", false).commit();
			}
			guideLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);
		// 快速滑动时切换上下翻转
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			yUp = event.getRawY();
			log(yUp - yDown + "");
			// A flip needs vertical travel between down and up and a vertical speed above
			// SNAP_VELOCITY (200 px/s); a tap with no travel never flips.
			if (yUp - yDown != 0 && getScrollVelocity() > SNAP_VELOCITY) {
				// 动态变换
				if (hudTextFlag) {
					// 改变为反射面
					matrix.setScale(1, 1);
					// The draw thread reads the new matrix when it next builds resultBitmap.
					matrix.postTranslate(0, bottomHeight);
					hudTextFlag = false;
				} else {
					// 改变为正面
					matrix.setScale(1, -1);
					matrix.postTranslate(0, bottomHeight);
					hudTextFlag = true;
				}
			}
			// tracker释放
			recycleVelocityTracker();
			break;

		default:
			break;
		}
		return true;
	}
}

/*
 * Runs a short acceleration test and draws its speed-over-distance curve. It zeroes the sensor
 * totals, then starts three background loops that share the flag field. One polls the Bluetooth
 * link for vehicle speed. One advances the test clock every 50 ms while the car moves and
 * refreshes the time and distance labels. One redraws the curve every 100 ms, and each redraw
 * appends one point to graphListX and graphListY and rebuilds the path from all stored points.
 * When the car has moved and then stops or passes 100 m, or the screen pauses, flag turns false
 * and all three loops end.
 */
package com.auto.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *<p><b>类描述:</b>白米加速测试主控制类</p>
 *<p><b>功能:</b>用于驱动白米加速测试的所有功能</>
 */
public class BaimiJiaShuActivity extends Activity {
	/** 画绘的坐标图背景图片 */
	private Bitmap graphBitmap = null;	
	/** 绘制坐标图后的剪贴图 */
	private ImageView imgClip = null;	
	/** 控制多线程退出标志，当标志为TRUE时,线程循环执行,为FALSE时结束线程 */
	private boolean flag = true;
	/** 测试总耗时 */
	private	TextView txt_testTotalTime = null;
	/** 总里程 */
	private	TextView txt_dist = null;
	/** 网格的竖的线数量 */
	private	int reseauVerticalLines = 38;
	/** 网格的横的线数量 */
	private	int reseauHorizontalLines = 14;
	/** 存放Y轴的绘画坐标值 */
	private List<Float> graphListY = new ArrayList<Float>();
	/** 存放X轴的绘画坐标值 */
	private List<Float> graphListX = new ArrayList<Float>();
	/** 时速指标数组列表 */
	private int[] indicatorNums = {100, 40, 80, 120, 160, 200, 240};
	
	/** 本类的默认构造函数 */
	public BaimiJiaShuActivity(){}

	/** 本类的回调函数，初始执行 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.baimi_jiashu_main);					
		
		// Zeroes distance, elapsed time, average and maximum speed before any worker starts, so
		// the labels and the 100 m limit in start_Runnable count from this screen's start.
		SensorsService.dist(0);// 清空白米加速历史里程
		SensorsService.testTotalTime(0);// 清空总耗时
		SensorsService.vehicleSpeedAve(0);// 为平均时速置0
		SensorsService.maxVehicleSpeed(0);// 为最大时速置0
		
		txt_testTotalTime = (TextView)findViewById(R.id.txt_testTotalTime);
		txt_dist = (TextView)findViewById(R.id.txt_dist);
		
		imgClip = new ImageView(getApplicationContext());
		
		LinearLayout l = (LinearLayout)findViewById(R.id.la);
		graphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baimi_qxt);
		l.addView(imgClip);
		
		// The 464x183 frame gets the background first and the 446x171 curve layer over it, both at
		// the top-left; graphGUI repeats this same composition on every tick.
		Bitmap output = Bitmap.createBitmap(464, 183, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
		canvas.drawBitmap(graphBitmap , 0, 0, null);
		
		// Plots the first point at 0 m and 0 km/h, which drawGraph places at x 0 and y 157.
		canvas.drawBitmap(drawGraph(0, 0), 0, 0, null);
		imgClip.setImageBitmap(output);
		//多线程读车辆速度
		new Thread(readDataRunnable).start();		
		//多线程处理
		new Thread(start_Runnable).start();
		//多线程绘制坐标图
		new Thread(turnplateaRunnable).start();			
		
	}
	/**
	 * <p><b>方法名:</b>updateGUI</p>
	 * <p><b>功能描述:</b>多线程刷新程界面</p>
	 */
	private void updateGUI(){
		runOnUiThread(new Runnable(){
			  public void run(){
					// Elapsed time always shows exactly one decimal, so 12 reads 12.0S.
					NumberFormat formater = DecimalFormat.getInstance();
					formater.setMaximumFractionDigits(1);
					formater.setMinimumFractionDigits(1);
					// 实时更新进程表时间
					txt_testTotalTime.setText("行驶时间："+ formater.format(SensorsService.testTotalTime()) + "S");
					// dist() is multiplied by 1000 and shown with three decimals and an M suffix,
					// so 0.0425 reads 42.500M.
					NumberFormat formater2 = DecimalFormat.getInstance();
					formater2.setMaximumFractionDigits(3);
					formater2.setMinimumFractionDigits(3);
					// 实时更新总里程 
					txt_dist.setText("行驶路程："+ formater2.format(SensorsService.dist() * 1000) +"M");			  
			  }
		});
	} 
	/**
	 * <p><b>方法名:</b>graphGUI</p>
	 * <p><b>功能描述:</b>多线程坐标绘制
	 */
	private void graphGUI(){		  
		runOnUiThread(new Runnable(){
			public void run(){
				graphBitmap.copy(Bitmap.Config.RGB_565, true);
				Bitmap output = Bitmap.createBitmap(464, 183, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(output);	 
				canvas.drawBitmap(graphBitmap, 0, 0, null);	 				
				// Passes the current distance, scaled by 1000 as in the label, and the current
				// speed; each call also appends a new point to the stored lists.
				canvas.drawBitmap(drawGraph((float)(SensorsService.dist() * 1000), (float)SensorsService.vehicleSpeed()), 0, 0, null);
				imgClip.setImageBitmap(output);
			}			 
		});
	}
	/**
	 * <p><b>方法名:</b>getFollowPath</p>
	 * <p><b>功能描述:</b>根据收集到的点的坐标列表连接之
	 * @param listY 存放Y轴的绘画坐标值列表
	 * @param listX 存放X轴的绘画坐标值列表
	 * @return Path Path绘画路径
	 */
	private Path getFollowPath(List<Float> listY, List<Float> listX){
		// The path has no moveTo, so the first lineTo draws from the origin to the first point;
		// later points join in list order, and both lists must have the same length since each is
		// read at index i.
		Path p = new Path();
		for (int i = 0; i < listX.size(); i++) {			
			if(i == 0)p.lineTo(listX.get(i), listY.get(i));					
			p.lineTo(listX.get(i), listY.get(i));		
		}
		return p;
	}
	/**
	 * <p><b>方法名:</b>drawGraph</p>
	 * <p><b>功能描述:</b>绘制坐标图
	 * @param metres 行驶路程
	 * @param ys 时速
	 * @return Bitmap 返回修改的图像
	 */
	private Bitmap drawGraph(float metres, float ys){
		Bitmap bitmap = Bitmap.createBitmap(446, 171, Bitmap.Config.ARGB_8888);
		
		//当超过240时速时,令时速等于240  				
		if(ys > 240){
			ys = 240;
		}
		//计算出x坐标线所在的分布
		float mw = ((reseauVerticalLines * 11)+2)/100f;
		// mw is pixels per metre: (38*11+2)/100 = 4.2, so 100 m maps to x 420, inside the
		// 446-pixel-wide layer.
		float x = mw * metres;
		graphListX.add(x);		
		
		//绘画曲线的画笔
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		
		//计算出时速Y坐标刻度
		float y = 0, ph = 0;		
		// The loop never breaks, so the last indicator at or above ys wins; with ys clamped to 240
		// that is always the final 240 entry, giving y = ys/240, while ph = (100/100)*(14*11) =
		// 154.
		for (int z = 1; z < indicatorNums.length; z++) {					
			if(indicatorNums[z] >= ys){
				y = ys / (float)indicatorNums[z];					
				ph = ((float)indicatorNums[0]/(float)100) * (reseauHorizontalLines * 11);
			}
		}		
		
		//转换刻度成坐标分布
		y = ph - (y * ph) + 3;
		graphListY.add(y);
		
		Canvas canvas = new Canvas(bitmap);
		
		RectF bounds = new RectF();
		Path followPath = getFollowPath(graphListY, graphListX);
		// The bounds of the whole path feed the translation below, so the drawing offset moves
		// with the curve's left and top extents.
		followPath.computeBounds(bounds, false);			
		//所以图像要移动25像位，以保证正常显示
		canvas.translate(bounds.left + 25, bounds.top + 14);
		
		//开始画线
		paint.setPathEffect(null);			
		paint.setColor(0xFF26BD00);			
		canvas.drawPath(followPath, paint);			

		return bitmap;
		
	}	
	/**
	 * <p><b>属性名:</b>turnplateaRunnable</p>
	 * <p><b>功能描述:</b>绘制坐标图多线程</p>
	 */
	Runnable turnplateaRunnable = new Runnable(){
		public void run(){
			// Redraws every 100 ms whether or not the test has started; graphGUI hands the drawing
			// to the UI thread.
			while(flag){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				graphGUI();							
			}
			
		}
		
	};
	/**
	 * <p><b>属性名:</b>readDataRunnable</p>
	 * <p><b>功能描述:</b>读取车辆速度多线程</p>
	 */
	Runnable readDataRunnable =new Runnable(){
		@Override
		public void run() {
			// Polls with no sleep between requests, passing each reply together with its request
			// code to SensorsService.
			while(flag){
				//读取车辆速度
				SensorsService.SensorsDataHandler(BluetoothService.getData("010D"), "010D");				
			}
		}
	};
	/**
	 * <p><b>属性名:</b>start_Runnable</p>
	 * <p><b>功能描述:</b>时速指数处理多线程</p>
	 */
	Runnable start_Runnable =new Runnable(){
		@Override
		public void run() {
			boolean started = false;
			while(flag){
				// The test waits until the car starts moving, then keeps running while it moves and
				// less than 100 m has been covered; once either fails, flag goes false and all three loops end.
				if(SensorsService.vehicleSpeed() > 0 && SensorsService.dist() * 1000 < 100){
					started = true;
					// testing(0.050) is called once per 50 ms sleep, so its argument matches the
					// tick length.
					try {						
						//测试
						SensorsService.testing(0.050);
						
						Thread.sleep(50);						
						// 界面刷新，网格显示
						updateGUI();	
					} catch (InterruptedException e) {
						e.printStackTrace();
					}										
				}else if(started){
					// Clearing flag here stops this loop and also the speed-reading and drawing
					// loops.
					flag = false;					
				}else{
					try {
						// Waits for the car to move at the same 50 ms pace.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}													
			}			
		}		
	};	
	/**
	 * <p><b>方法名:</b>onPause</p>
	 * <p><b>功能描述:</b>自定义退出方法</p>
	 */
	@Override
	protected void onPause() {
		// Stops all three loops, then blocks the UI thread for 400 ms, longer than the 100 ms and
		// 50 ms sleeps, so each loop can reach its next flag check before the screen pauses.
		this.flag = false;
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BaseActivity.isSuspendAllThread = false;
		super.onPause();
	}
}

/*
 * Plots distance against time into an Android Bitmap of canvaWidth by canvaHeight, with speed
 * readings written under the time axis. Each drawYXAxie(dist, totaltime, speed) call appends one
 * sample to static lists. It then lays the Y axis, X axis, grid and curve bitmaps onto one cached
 * whole bitmap. The axis drawers set Xunit, Yunit and the tick offsets that drawNet and drawCurvel
 * read, so both axes must be drawn before the curve. When a sample passes an axis maximum, that
 * axis widens, the curve bitmap is replaced, and every stored sample is plotted again at the new
 * scale.
 */
package com.auto.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GraphProfessionView {

	/**
	 * The lists are static, so all instances append to and plot the same history, and only init()
	 * clears it. Index i in all three lists refers to one sample.
	 */
	public static ArrayList<Double> graphListY = new ArrayList<Double>();
	public static ArrayList<Double> graphListX = new ArrayList<Double>();
	public static ArrayList<Double> graphListX2= new ArrayList<Double>();
	
	int Ynum;
	int Xnum;
	Bitmap curvelBitmap;
	long start1;
	long end1;
	private int canvaWidth = 410;
	private int canvaHeight = 170;
	
	/**
	 * Pixel offsets, within the X data width, where drawXAsie placed each tick label; drawCurvel
	 * writes speed labels at these offsets.
	 */
	private ArrayList<Integer> xPexilList = new ArrayList<Integer>();
	
	/**
	 * Field initializers have already run, so YWidth starts at 60 and XHeight at 30. Example with
	 * 410x170, ynum 1 and xnum 1: YWidth 60, YDataHeightZero 140, XWidth 350, XHeight 30, NetWidth
	 * 350, NetHeigth 140.
	 */
	public GraphProfessionView(int canvaWidth, int canvaHeight, int ynum, int xnum)  {
		super();
		this.canvaWidth = canvaWidth;
		this.canvaHeight = canvaHeight;
		
		// Speeds are printed as whole numbers, so 63.7 shows as "64".
		this.formater.setMaximumFractionDigits(0);
		this.formater.setMinimumFractionDigits(0);
		
		this.YHeight = canvaHeight;//一次要把纵坐标轴画完，实现起来好些
		this.YWidth = YWidth *  ynum;//如果有两个，则加一倍
		this.YDataHeightZero = YHeight - XHeight * xnum;//纵坐标轴的零点高度=总-横坐标轴占用的高度*个数
		
		// YWidth here is the value already scaled on the line above; with ynum 1 this gives 410 -
		// 60 = 350.
		this.XWidth = canvaWidth  - YWidth * ynum;//总宽=单宽度-单纵坐标轴宽度*个数
		this.XHeight = XHeight * xnum;
		
		this.NetWidth = canvaWidth - YWidth;
		this.NetHeigth = canvaHeight - XHeight;
	}

	private Bitmap YAxieBitmap = null;
	int YWidth = 60;
	int YHeight = 400;
	int YDataHeightZero;//以该点为纵坐标轴的0点
	int YLengthFromBound = 5;//距左右边界的留白
	int YLengthFromArro = 30;//距箭头端端的留白
	
	/**
	 * YDataHeightZero is still 0 when this initializer runs, so the value starts at -35 and Yunit
	 * is negative; drawYAxie recomputes both from the constructed zero height.
	 */
	int YDataLength = YDataHeightZero-YLengthFromBound-YLengthFromArro ;//数据的长度；数据长度--总高度减两边的空白
	int YAxieScaleColor = Color.BLACK; //Y轴刻度颜色
	int YAxieColor  = Color.BLUE;//Y轴的颜色
	int YStrokeWidth = 2;
	
	double YMaxValue = 100;
	double Yunit = YMaxValue / YDataLength;//每个多少个单位
	
	double YScale = 5;//共几个刻度点
	NumberFormat formater = DecimalFormat.getInstance();
	/**
	 * Restores the starting ranges, Y 0..100 in 5 steps and X 0..10 in 7 steps. Dropping every
	 * cached bitmap makes the next draw rebuild it, and the shared samples and tick offsets are
	 * cleared.
	 */
	public void init(){
		YMaxValue = 100;
		YScale = 5;
		XMaxValue = 10;
		Xscale = 7;
		YAxieBitmap = null;
		XAxieBitmap = null;
		NetBitmap = null;
		curvelBitmap = null;
		wholeBitmap = null;
		Xadd = 0;
		Yadd = 0;
		graphListX.clear();
		graphListX2.clear();
		graphListY.clear();
		xPexilList.clear();
	}
	/**
	 * 画Y轴
	 * @return Y轴图片
	 */
	public Bitmap drawYAxie(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(YAxieColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(YStrokeWidth);
		//Bitmap 只能指定背景色，不能指定透明	
		Bitmap bitmap = Bitmap.createBitmap(YWidth,YHeight,Bitmap.Config.ARGB_8888);// android中响应点击事件时透明图像不响应，无透明效果
		Canvas canvas = new Canvas(bitmap);
		
		canvas.drawLine(YWidth - 1,YLengthFromBound,YWidth - 1,YHeight - XHeight,paint);// 竖线
		//画箭头
		canvas.drawLine(YWidth-1, YLengthFromBound, 
				YWidth - 11 , 
				YLengthFromBound+10 , paint);
		paint.setTextSize(18);
		canvas.drawText("m",YWidth - 32, 16, paint);//写轴的名称时，要注意轴的宽度
		
		// Data runs from the zero line up to 30 px short of the arrow, and Yunit is value per
		// pixel. Example: a zero height of 140 leaves 105 px, so 100/105 is about 0.95 per pixel.
		YDataLength = YDataHeightZero-YLengthFromBound-YLengthFromArro ;
		Yunit = YMaxValue / YDataLength;//每个多少个单位
		
		//y数字是在横线中间
		// 画刻度数字
		paint.setColor(YAxieScaleColor); // 坐标的颜色与将值点一样
		double showScale = 0;//显示刻度
		double minGrowScale = YMaxValue/YScale;
		
		// Walks up one pixel at a time and prints a label the first time the value reaches the
		// next multiple of YMaxValue/YScale. With 100 and 5 this gives 0, 20, ... 100 about every
		// 21 px. drawNet repeats this walk so grid lines meet these labels.
		for (int i = 0; i < YDataLength + 1; i++) {
			double value = i * Yunit;
			if( value >= showScale){//以最大值和刻度参数来控制刻度
				paint.setTextSize(15);
				int loc = YDataHeightZero - i;
				canvas.drawText(""+(int)showScale,
						30, 
						loc + 0,
						paint);	
				showScale += minGrowScale;//显示最小单位更新，下次超过
			}
		}
		// Cached so drawYXAxie can reuse it while the Y range stays the same.
		YAxieBitmap = bitmap;
		return bitmap;
	}
	///////////////////////////////////////////
	int XWidth = 300;
	int XHeight = 30;
	int XAsiaColor = Color.RED;
	int XAsiaScaleColor = Color.BLACK;
	int XLengthFromArro = 30;
	int XLengthFromBound = 30;
	int XDataWidth = XWidth - XLengthFromBound - XLengthFromArro;//数据的长度
	double XMaxValue = 7;
	double Xscale = 7;
	double Xunit = XMaxValue / XDataWidth;//每个多少个单位
	private Bitmap XAxieBitmap = null;
	public  Bitmap drawXAsie(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(XAsiaColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		//Bitmap 只能指定背景色，不能指定透明	
		Bitmap bitmap = Bitmap.createBitmap(XWidth,XHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(bitmap);
		
		// Example: an XWidth of 350 leaves 290 data pixels, and with XMaxValue 10 Xunit becomes
		// 10/290 per pixel.
		XDataWidth = XWidth - XLengthFromBound - XLengthFromArro;
		
		int xLenth = XWidth - XLengthFromBound;
		canvas.drawLine(0, 1, xLenth,1, paint);// 横线,x轴
		
		//画箭头
		canvas.drawLine(xLenth, 0, xLenth - 10 , 10, paint);
		// Emptied before the tick walk refills it, so the offsets match the current scale.
		xPexilList.clear();
		paint.setTextSize(18);
		canvas.drawText("s",xLenth-5, 25, paint);//写轴的名称时，要注意轴的宽度
		canvas.drawText("KM/H",xLenth-20, 50, paint);//写轴的名称时，要注意轴的宽度
		
		//x数字是在横线下面
		paint.setColor(XAsiaScaleColor); // 纵坐标的颜色与将值点一样
		Xunit = XMaxValue / XDataWidth;
		double showScale = 0;//显示刻度
		double minGrowScale = XMaxValue/Xscale;
		
		// Same walk as the Y axis. After init() the step is 10/7, about 1.43, and labels print it
		// truncated: 0, 1, 2, 4, 5, 7, 8, and so on.
		for (int i = 0; i < XDataWidth + 1; i++) {
			double value = i * Xunit;
			if (value >= showScale) {
				xPexilList.add(i);//单独存起来以备计算
				paint.setTextSize(15);
				canvas.drawText(""+(int)showScale, i, 25, paint);	
				showScale += minGrowScale;//显示最小单位更新，下次超过
			}
		}
		XAxieBitmap = bitmap;
		return bitmap;
	}
	///////////////////////////////////////////////////////////////
	int NetWidth = 540;
	int NetHeigth = 300;
	int NetColor = -4868170;
	private Bitmap NetBitmap = null;
	
	public Bitmap drawNet(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(NetColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		//Bitmap 只能指定背景色，不能指定透明	
		Bitmap bitmap = Bitmap.createBitmap(NetWidth,NetHeigth,Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(bitmap);
		// The Y scale is recomputed locally, so it matches drawYAxie even if this runs first. The
		// vertical-line walk below reads the XDataWidth field, which drawXAsie sets.
		int YDataLength = YDataHeightZero-YLengthFromBound-YLengthFromArro ;
		double Yunit = YMaxValue / YDataLength;//每个多少个单位
		int i;
		double value;
		double showScale = 0;//显示刻度
		double YminGrowScale = YMaxValue/YScale;//y方向每个刻度
		
		int loc;
		int netWidth = NetWidth - XLengthFromBound-10;//本来应该减去两边的 X 轴留白  ，如果减去两边的留白，则刻度线只能到刻度点的位置
		//画横线
		for (i = 0; i < YDataLength + 1; i++) {
			value = i * Yunit;
			if( value >= showScale){//以最大值和刻度参数来控制刻度
				loc = YDataHeightZero - i;
				// The zero line is skipped because the X axis bitmap is drawn there.
				if(i!=0){
					canvas.drawLine(0,
						loc,
						netWidth,
						loc,
						paint
			);
				}
				showScale += YminGrowScale;	
			}
		}
		//画竖线
		double Xunit = XMaxValue / XDataWidth;
		double XminGrowScale = XMaxValue/Xscale;
		showScale = 0;
		int i1 = XLengthFromBound;
		for (i = 0; i < XDataWidth + 1; i++) {
			value = i * Xunit;
			if (value >= showScale) {
				if(i!=0)//错开一个像素会显示两条线没法了
				canvas.drawLine(i,
						3*5,//无有上方留白是第二条线就压在 X 轴上了
						i,
						NetHeigth,
						paint
				);
				showScale += XminGrowScale;	
			}
		}
		
		NetBitmap = bitmap;
		return bitmap;
	}
	/////////////////////////////////
	int Yadd = 0;
	int Xadd = 0;
	Paint paint = null;
	/**
	 * Builds one black paint on first use and reuses it for every composition.
	 */
	private  Paint getPait(){
		if( paint != null)
			return paint;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		return paint;
	}
	Bitmap.Config config = Bitmap.Config.ARGB_4444;
	
	Bitmap wholeBitmap;
	/**
	 * A non-null argument replaces the cached bitmap. With null the cache is returned, and an
	 * ARGB_4444 canvaWidth x canvaHeight bitmap is created on first use.
	 */
	private Bitmap getWholeBitmap(Bitmap b){
		if(b != null){
			wholeBitmap = b;
			return wholeBitmap;
		}
		if(wholeBitmap != null)
			return wholeBitmap;
		wholeBitmap = Bitmap.createBitmap(canvaWidth,canvaHeight,config);
		return wholeBitmap;
	}
	
	public Bitmap drawYXAxie(
							 double dist,
							 double totaltime ,
							 double speed){
		Paint paint = getPait();
		Bitmap bitmap = getWholeBitmap(null);
		
		Canvas canvas =new Canvas(bitmap);
		// Time is checked first, so at most one axis grows per call. If both overflow, Y grows on
		// a later call while dist still exceeds YMaxValue.
		if(totaltime > XMaxValue   ){
			// A fresh whole bitmap and an empty curve bitmap replace the caches, so nothing drawn
			// at the old scale remains.
			bitmap = getWholeBitmap(Bitmap.createBitmap(canvaWidth,canvaHeight,config));
			Canvas canvas1 =new Canvas(bitmap);
			getCurvelBitmap(Bitmap.createBitmap(NetWidth,canvaHeight,config));//清空曲线

			// The time range grows by 3 while the tick count cycles. From Xscale 7 and Xadd 0, the
			// next overflows give 8, 9, 10 and 11; after that Xadd 4 > 3 brings it back to 7.
			XMaxValue += 3;
			if( Xadd > 3){
				Xscale -= Xadd;
				Xadd = 0;
			}else{
				Xscale += 1;
				Xadd++;
			}
			if(YAxieBitmap != null){
				canvas1.drawBitmap(YAxieBitmap, 0f,0f, paint);
			}else{
				canvas1.drawBitmap(drawYAxie(), 0f,0f, paint);
			}
			// The X axis and grid are redrawn first, so drawCurvel reads the updated Xunit and
			// tick offsets when it replots every sample.
			canvas1.drawBitmap(drawXAsie(), YWidth,YDataHeightZero , paint);
			canvas1.drawBitmap(drawNet(), YWidth,0 , paint);
			canvas1.drawBitmap(drawCurvel(dist, totaltime,speed), YWidth, 0, paint);
		}else if(dist > YMaxValue ){
			bitmap = getWholeBitmap(Bitmap.createBitmap(canvaWidth,canvaHeight,config));
			canvas =new Canvas(bitmap);
			getCurvelBitmap(Bitmap.createBitmap(NetWidth,canvaHeight,config));
			
			// The distance range grows by 20 and YScale cycles the same way: 6, 7, 8, 9, then back
			// to 5.
			YMaxValue += 20;
			if( Yadd > 3){
				YScale -= Yadd;
				Yadd = 0;
			}else{
				YScale += 1;
				Yadd++;
			}
			canvas.drawBitmap(drawYAxie(), 0f,0f, paint);
			if(XAxieBitmap != null){
				canvas.drawBitmap(XAxieBitmap,YWidth,YDataHeightZero , paint);
			}else{
				canvas.drawBitmap(drawXAsie(), YWidth,YDataHeightZero, paint);
			}
			canvas.drawBitmap(drawNet(), YWidth,0 , paint);
			canvas.drawBitmap(drawCurvel(dist, totaltime,speed), YWidth, 0f, paint);
		}else{
			if(YAxieBitmap != null){
				canvas.drawBitmap(YAxieBitmap, 0f,0f, paint);
			}else{
				canvas.drawBitmap(drawYAxie(),0f,0f,paint);
			}
			if(XAxieBitmap != null){
				canvas.drawBitmap(XAxieBitmap, YWidth, YDataHeightZero, paint);
			}else{
				canvas.drawBitmap(drawXAsie(), YWidth,YDataHeightZero, paint);
			}
	
			if(NetBitmap != null){
				canvas.drawBitmap(NetBitmap, YWidth,0 , paint);
			}else{
				canvas.drawBitmap(drawNet(), YWidth,0 , paint);
			}
			canvas.drawBitmap(drawCurvel(dist, totaltime,speed), YWidth, 0, paint);
		}
		return bitmap;
	}
	
	/**
	 * Builds a separate ARGB_8888 frame with axes and grid but no curve, and caches nothing
	 * itself. Its calls still set Yunit, Xunit and the tick offsets that drawCurvel reads.
	 */
	public Bitmap drawYXAxie(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		//Bitmap 只能指定背景色，不能指定透明	
		Bitmap bitmap = Bitmap.createBitmap(canvaWidth ,canvaHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(bitmap);
		//Y轴
		canvas.drawBitmap(drawYAxie(), 0f,0f, paint);
		//X轴
		canvas.drawBitmap(drawXAsie(), YWidth,YDataHeightZero , paint);
		//网格
		canvas.drawBitmap(drawNet(), YWidth,0 , paint);
		
		return bitmap;
	}
	Paint pathPaint = null;
	int PathColor = Color.RED;
	/**
	 * Red stroke paint for the curve, built once and then reused.
	 */
	private Paint getPathPaint(){
		if(pathPaint != null)
			return pathPaint;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(PathColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
		pathPaint = paint;
		return pathPaint;
	}
	
	Paint xAsiaPaint = null;
	/**
	 * Black paint for the speed labels under the ticks, built once.
	 */
	private  Paint getXAsiaPain(){
		if( xAsiaPaint != null)
			return xAsiaPaint;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(XAsiaScaleColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		xAsiaPaint = paint;
		return xAsiaPaint;
	}
	
	//背景是 ARGB_4444，画好的越来越不透明了？？？？//故画曲线要使用另一个背景画布
	private Bitmap getCurvelBitmap(Bitmap b){
		// Same caching pattern as getWholeBitmap. The bitmap is NetWidth wide but the full
		// canvaHeight tall, so labels below NetHeigth still have room.
		if(b != null){
			curvelBitmap = b;
			return curvelBitmap;
		}
		if(curvelBitmap != null)
			return curvelBitmap;
		curvelBitmap = Bitmap.createBitmap(NetWidth,canvaHeight,config);
		return curvelBitmap;
	}
	public Bitmap drawCurvel(
							double dist,
							double totaltime ,
							double speed	 ){
		long start1 = System.nanoTime();
		Paint paint = getPathPaint();
		Paint paint2 = getXAsiaPain();
		long end1 = System.nanoTime();
		log("计算花费时间，　　　得到画笔1："+(end1 - start1));
		
		start1 = System.nanoTime();
		Bitmap bitmap = getCurvelBitmap(null);
		
		Canvas canvas =new Canvas(bitmap);
		end1 = System.nanoTime();
		log("计算花费时间，　　　得到画笔2："+(end1 - start1));
		start1 = System.nanoTime();
		// Each call adds exactly one sample, so the three lists stay the same length.
		graphListX.add(totaltime);//X是时间
		graphListX2.add(speed);//X2是速度
		graphListY.add(dist);//Y是距离（m）
		end1 = System.nanoTime();
		log("计算花费时间，　　　得到画笔3："+(end1 - start1));
		start1 = System.nanoTime();
		double xValue;
		double yValue;
		//画路径
		int index = 0;
		int xPeixl;
		int i ;
		float x ;
		float y;
		String xValue2;
		int xPexilSize = xPexilList.size();
		
		Path path = new Path();
		// Canvas y grows downward, so zero distance sits at NetHeigth and the path starts at the
		// bottom-left.
		path.moveTo(0, NetHeigth );//y轴方向与景表方向问题
		for(i = 0 ; i< graphListX.size();i++){
			xValue = graphListX.get(i);
			yValue = graphListY.get(i);
			// Example: Xunit 10/290 and time 5 give x = 145. Yunit 100/105 and distance 50 give y
			// = 140 - 52.5 = 87.5.
			x = (float) (xValue / Xunit );//距离不对呀
			y = NetHeigth -  (float)(yValue / Yunit);//高度为零时都对不上
			// index walks the tick offsets. When a sample first reaches the next tick, its speed
			// is printed below that tick, and after the last tick index wraps to 0. With no ticks,
			// no labels are drawn.
			if( index < xPexilSize ){
				xPeixl = xPexilList.get(index);
				if(x >= xPeixl){
					xValue2 = formater.format(graphListX2.get(i));
					canvas.drawText(xValue2, xPeixl, NetHeigth + 50, paint2);
					index ++;
					if(index >= xPexilSize){
						index = 0;
					}
				}
			}else{
				index = 0;
			}
			path.lineTo(x, y);
		}
		end1 = System.nanoTime();
		log("计算花费时间，　　　得到画笔4："+(end1 - start1));
		// The whole path is drawn again on each call, covering every sample stored so far.
		canvas.drawPath(path, paint);
		return bitmap;
	}
	/**
	 * Writes to logcat at info level under the tag "override".
	 */
	public void log(String str){
		Log.i("override","Graph类："+str);
	}
}

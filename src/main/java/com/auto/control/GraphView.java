/*
 * Renders a three-curve strip chart into Android bitmaps: a green grid, three colored indicator
 * columns with scale labels, arrow markers on top and a mileage ruler below. The constructor
 * computes all sizes and pre-renders those static layers once. Each draw call appends one point
 * per curve, rebuilds the curve layer and stacks every layer into a new bitmap. Curve values are
 * mapped onto each column's piecewise scale from indicatorNums. When the X position reaches the
 * grid's right edge, the points and the mileage labels shift left by one section, and getInstance
 * hands out one shared instance.
 */
package com.auto.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row of indicatorNums belongs to one curve, in graphColors order. Each inner array is a band
 * whose first entry is its percent of the axis height, and each row's percents add up to 100; the
 * remaining entries are scale marks listed from largest to smallest.
 */
public class GraphView {
	
	//三个波形值，分别为列（0 - 1）             0~1分成100份，每份对应一个量的大小
	//							行（1 - n）          1: 对应该量总共占有的百分比
	//									   n : 该量内部等级划分，从大至小显示               
	private int [][][] indicatorNums = {
			{{20, 100},{80, 20, 15, 10, 5}}, 
			{{15, 35}, {75, 15, 10}, {10, 5}}, 
			{{15, 250}, {85, 120, 100, 80, 60, 40, 20}}};
	
	/**
	 * Sizes are stored before initialize runs, because every derived layout value and pre-rendered
	 * layer depends on them.
	 */
	public GraphView(int w, int h) {
		canvaWidth = w;
		canvaHeight = h;
		
		initialize();
	}
	
	private static GraphView graphViewInstance = null;
	
	public static boolean nullView = true;
	
	/**
	 * w and h only take effect on the call that creates the instance. nullView ends up true
	 * exactly when this call created a new instance, so a caller can tell a fresh chart from a
	 * reused one.
	 */
	public static GraphView getInstance(int w, int h) {
		
		nullView = false;
		if (graphViewInstance == null) {
			nullView = true;
			graphViewInstance = new GraphView(w, h);
		}
		
		return graphViewInstance;
	}
	
	/**
	 * Dropping the reference makes the next getInstance build a fresh chart, which also resets the
	 * mileage window, leftToMove and the stored points.
	 */
	public static void initInstance () {
		graphViewInstance = null;
	}
	
	/**
	 * Last bitmap composed by draw; null until draw has run once.
	 */
	private Bitmap bitmap;
	public Bitmap getBitmap () {
		return bitmap;
	}
	
	//整个画布拆分的五个部分
	private Bitmap bitIndicator;     //画布左侧波形指针
	private Bitmap bitIndicatorNum;  //画布左侧波形指针旁的提示关键量
	private Bitmap bitReseau;        //波形显示区域
	private Bitmap bitArrows;        //画布顶部箭头
	private Bitmap bitMileage;       //画布底部里程条
	
	
	private int canvaWidth = 410;
	private int canvaHeight = 170;
	
	//各部分的尺寸：
	private int indicatorCanvaWidth = 96;
	/**
	 * Height shared by the indicator column and the grid: canvas height minus the arrow strip and
	 * the mileage strip.
	 */
	private int indicatorCanvaHeight = 0;
	
	private int reseauWidth = 0;
	private int reseauHeight = 0;
	private float reseauSpace = 10;
	private int reseauLineColor = Color.GREEN;
	private int reseauVerticalLines = 0;
	private int reseauHorizontalLines = 0;
	private float reseauLineWidth = 1;
	//划分块向下偏移的距离
	private float reseauDx = 3;
	private float reseauDy = 3;
	
	private int arrowsHeight = 6;
	
	private int mileageHeight = 15;
	private int mileageWidth = 0;
	private int mileageSectionWidth = 0;
	/**
	 * Both ends of the mileage window move together, so endMileage - startMileage - 1 stays at 5
	 * and the divisions by it never hit zero.
	 */
	private int startMileage = 0;
	private int endMileage = 6;
	
	//各波形指针颜色
	private int []  graphColors = {0xFF0067FE, 0xFF33FF00, 0xFFFF0000};
	
	//当新值过大时，曲线整体向左移的量
	private float leftToMove = 0;
	
	/**
	 * For the default 410 x 170 canvas: indicator and grid height 149, grid width 314, section
	 * width 314 / 5 = 62, vertical lines (int)(62 / 10 * 5) = 31 and horizontal lines (int)(149 /
	 * 10) = 14. These must be set before the draw helpers run, because drawReseau, drawMileage,
	 * drawIndicator and drawIndicatorNum read the line counts.
	 */
	private void initialize() {
		indicatorCanvaHeight = canvaHeight - arrowsHeight - mileageHeight;
		reseauHeight = indicatorCanvaHeight;
		reseauWidth = canvaWidth - indicatorCanvaWidth;
		mileageWidth = reseauWidth;
		mileageSectionWidth = reseauWidth / (endMileage - startMileage - 1);
		reseauVerticalLines = (int) (mileageSectionWidth / reseauSpace * (endMileage - startMileage - 1));
		reseauHorizontalLines = (int) (reseauHeight / reseauSpace);
		
		//draw reseau block
		drawReseau();
		//draw mileage
		drawMileage();
		//draw arrows
		drawArrows();
		//draw indicator
		drawIndicator();
		//draw indicator nums
		drawIndicatorNum(); 
	}
		
	
	//图形指针的数值
	private Object[] graphListY = {new ArrayList<Float>(), 
								   new ArrayList<Float>(),
								   new ArrayList<Float>()};
	/**
	 * X positions shared by all three curves. Each draw adds one X and one Y per curve, and
	 * removals trim the same count from every list, so index k in every list is the same sample.
	 */
	private List<Float> graphListX = new ArrayList<Float>();
	
	
	//args为图形传入变量参数，其余取值为常数
	public Bitmap draw(float mileageX, float [] waveInfosY) {
		
		// Layers are drawn in this order, so later ones cover earlier ones: grid at (96, 6),
		// curves at (99, 10), then indicator column, its labels, the arrows and the mileage ruler.
		// waveInfosY needs at least three entries, one per curve.
		Bitmap bitmap = Bitmap.createBitmap(canvaWidth, canvaHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		//draw reseauBitmap
		canvas.drawBitmap(bitReseau, indicatorCanvaWidth, arrowsHeight, null);
		//draw graph
		canvas.drawBitmap(drawGraph(mileageX, waveInfosY), indicatorCanvaWidth + 3, arrowsHeight + 4, null);
		//draw indicator
		canvas.drawBitmap(bitIndicator, 4, arrowsHeight, null);
		//draw indicator num
		canvas.drawBitmap(bitIndicatorNum, 4, arrowsHeight + 4, null);
		//draw arrows
		canvas.drawBitmap(bitArrows, 4, 1, null);
		//draw mileage
		canvas.drawBitmap(bitMileage, 0, indicatorCanvaHeight + 3, null);
		
		// Kept so getBitmap can return the latest frame without redrawing.
		this.bitmap = bitmap;
		return bitmap;
	}
	
	
	/*//曲线画笔 */
	private Path getFollowPath(List<Float> pointsY,  List<Float> pointsX) {
        // The path starts at the first point via moveTo, so no segment is drawn from the origin.
        Path p = new Path();
        // Iterates over pointsX, so pointsY must hold at least as many entries; the lineTo right
        // after moveTo adds a zero-length segment.
        for (int i = 0; i<pointsX.size(); i++) {
             if (i == 0) {
                     p.moveTo(pointsX.get(i), pointsY.get(i));
              }
              p.lineTo(pointsX.get(i), pointsY.get(i));
            }
        return p;
     }
	 /**
	  * 曲线绘制函数，从左向右移动，每次增加一个图形点，并检测是否到达边界，
	  * 若已到边界则擦除多余点并进行数组移位。
	  */
	 private Bitmap drawGraph(float mileageX, float [] waveInfosY) {
		 Bitmap bitmap = Bitmap.createBitmap(canvaWidth, canvaHeight, Bitmap.Config.ARGB_8888);
		 
		 //偏移
		 float reseatPixelW = reseauSpace * (reseauVerticalLines - 1);
		 // By default reseatPixelW is 10 * (31 - 1) = 300 and mileagePW is 300 / 5 = 60 pixels per
		 // mileage unit. x is measured from the window's start, so mileageX 2.5 with startMileage
		 // 0 gives x = 150.
		 float mileagePW = reseatPixelW / (endMileage - startMileage -1);
		 float mileageLength = mileageX * 1 * mileagePW;      //一个数字占一个mileagePW
		 float svgeMileage = mileagePW * startMileage;        
		 float x = mileageLength - svgeMileage;               //统一单位后的X轴变量
		 graphListX.add(x);
		 
		 //右移
		 if (x >= reseatPixelW) {                       //判断是否超过显示范围
			 // Reached the right edge (x >= 300 by default), so every stored X, the new one
			 // included, moves left by one 60-pixel section and the window advances one unit. Only
			 // one section shift happens per call, however far x overshoots.
			 for (int i = 0; i < graphListX.size(); i ++) {
				 float ym = graphListX.get(i) - 1 * mileagePW;
				 graphListX.set(i, ym);
			 }
			 
			 //里程条移位
			 startMileage ++;
			 endMileage ++;
			 drawMileage();
			 
			 //判断多余点数
			 int delNodes = 0;
			 // Points at or left of x = 0 are off the grid. All but one are removed from the front
			 // of the X list and each Y list, so the curve still enters from the left edge; with
			 // no such point nothing is removed.
			 for (int i = 0; i < graphListX.size(); i++) {
				 if (graphListX.get(i) <= 0) delNodes ++;
			 }
			 
			 //数组移位
			 for (int i = 0; i < delNodes - 1; i ++) graphListX.remove(0);  //保留一个画直线
			 for (int i = 0; i < graphListY.length; i ++) {
				 List<Float> list = (ArrayList<Float>) graphListY[i];  
				 for (int j = 0; j < delNodes - 1; j++) list.remove(0);
			 }
			 
			 float toleft = graphListX.get(0);
			 // Because both window ends moved together, the first term equals reseatPixelW, so
			 // leftToMove works out to minus the first remaining X, e.g. 20 when that point sits
			 // at -20. It keeps this value until the next shift.
			 leftToMove = mileagePW * (endMileage - startMileage - 1) - toleft - reseatPixelW;
		 }
		 
		 //画笔定义
		 Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 paint.setAntiAlias(true);
		 paint.setStyle(Paint.Style.STROKE); 
		 paint.setStrokeWidth(2 * 1);  
		 for (int i = 0; i < graphListY.length; i++) {
			 List<Float> list = (ArrayList<Float>) graphListY[i];   //转换类型
			 
			////缩放各量值大小
				//读取刻度值分度信息
			 float drawBili = 0;
			 float beforePixel = 0;
			 float afterPixel = 0;
				//划分等级和对应比例
			 float biliPixel = 0;
			 int mu = 0;
			 
			 // Every mark at or above the value overwrites the choice, so the last match wins: the
			 // band holding the smallest mark not below the value. For the first curve with value
			 // 12, marks 100, 20 and 15 match, ending in band 1 with biliPixel = 12 / 20 = 0.6 and
			 // drawBili = 0.8 * 139 = 111.2.
			 for (int j = 0; j < indicatorNums[i].length; j ++) {   //分度个数
				 for (int z = 1; z < indicatorNums[i][j].length; z++) { //每个分度的刻线个数
					 if (indicatorNums[i][j][z] >= waveInfosY[i]) {   
						 biliPixel = waveInfosY[i] / indicatorNums[i][j][1];                            //分度缩放的比例
						 drawBili = indicatorNums[i][j][0] / 100f * (reseauHorizontalLines * reseauSpace - 1);    //所处分度图形在坐标轴上占的长度，从0算起
						 mu = j;
		             }
				 }
			 }
			 
			 // beforePixel sums the heights of the bands above the chosen one, 0.2 * 139 = 27.8 in
			 // the example, so y = 111.2 - 0.6 * 111.2 + 27.8 = 72.28. A value above every mark
			 // leaves everything at 0 and gives y = 0, the top; a value of 0 gives 139, the
			 // bottom, for each curve.
			 for (int j = 0; j < mu; j ++) {
				 beforePixel += indicatorNums[i][j][0] / 100f * (reseauHorizontalLines * reseauSpace - 1);
			 }
			 for (int j = indicatorNums[i].length; j > mu + 1; j --) {
				 afterPixel += indicatorNums[i][j - 1][0] / 100f * (reseauHorizontalLines * reseauSpace - 1);
			 }
			 
			 // Y grows downward, so a larger value gives a smaller y within its band. The offset
			 // from the earlier bands places the band on the axis.
			 float y = (drawBili - biliPixel * drawBili + beforePixel); //反向
			 //用于反向效果的y值，将其他部分全算上画出反向曲线
			 list.add(y);  //新数据加入列表，方便对其进行类似于掉链子、缩放等操作
			 
			 //缩放绘制
			 Canvas canvas = new Canvas(bitmap);
			 RectF bounds = new RectF();
			 Path p = getFollowPath(list, graphListX);
			 p.computeBounds(bounds, false);
			 // Joining with the origin keeps bounds.left and bounds.top at most 0.
			 bounds.union(0, 0);
	         // A new Canvas is made per curve, so each translate starts from the identity. The
	         // shift uses the path's bounds joined with the origin, and leftToMove.
	         canvas.translate(bounds.left - leftToMove, bounds.top); 
	         paint.setPathEffect(null);       //用于实线显示
	         paint.setColor(graphColors[i]);  //设置颜色
	         canvas.drawPath(p, paint);
		 }
		 
		 return bitmap;
	 }
	
	//网格
	private void drawReseau () {
		bitReseau = Bitmap.createBitmap(reseauWidth, 
				reseauHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitReseau);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(reseauLineColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(reseauLineWidth);
		
		// Lines start 3 pixels in and span 31 * 10 = 310 by 14 * 10 = 140 pixels by default; the
		// inclusive loops give 15 horizontal and 32 vertical lines.
		canvas.translate(reseauDx, reseauDy) ;
		
		//画横线
		for (int i = 0; i <= reseauHorizontalLines; i ++) {
			canvas.drawLine(0, i * reseauSpace, reseauSpace * reseauVerticalLines, i * reseauSpace, paint);
		}
		//画竖线
		for (int i = 0; i <= reseauVerticalLines; i ++) {
			canvas.drawLine(i * reseauSpace, 0, i * reseauSpace, reseauSpace * reseauHorizontalLines, paint);
		}
		
	}
	
	
	//图片底部的里程条
	private void drawMileage () {
		// Rebuilt from scratch on each window shift, so the labels show startMileage through
		// endMileage - 1, six numbers by default.
		bitMileage = Bitmap.createBitmap(canvaWidth, 
				mileageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMileage);
		int size = 12;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size);
		
		//draw num
		int count = 0;
		int i = startMileage;
		for ( ; i < endMileage ; i ++) {
			Float mx = 0f;
			if (i < 10) mx = 1.3f;
			else if (i < 100) mx = 2.7f;
			else if (i < 1000) mx = 8f;
			// Label k sits at (31 * (10 / 5) - 2) * k + 96 - mx = 60 * k + 96 - mx by default,
			// matching the 60-pixel curve section. mx nudges wider numbers left by digit count and
			// is 0 from 1000 up.
			canvas.drawText(String.valueOf(i), (reseauVerticalLines 
					* (reseauSpace / (endMileage - startMileage - 1)) - 2) * count + (indicatorCanvaWidth - mx), size, paint);
			count++;
		}
	}
		
	/*//画笔箭头  */
	private void drawArrows() {
		// Strip height is arrowsHeight plus reseauDy, 9 pixels by default.
		bitArrows = Bitmap.createBitmap(canvaWidth, 
			(int) (arrowsHeight + reseauDy), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitArrows);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		int w = 4;
		for (int i = 0; i < graphColors.length; i ++) {
			paint.setColor(graphColors[i]);
			Path mPath = new Path();
			// Each path is a filled triangle with its apex at the origin and an 8-pixel base
			// arrowsHeight below it.
			mPath.lineTo(-w, arrowsHeight);  
			mPath.lineTo(0, arrowsHeight);
			mPath.lineTo(w, arrowsHeight);        
			mPath.close();
			// Translations accumulate on the one canvas, putting the apexes at x = 29, 62 and 95,
			// the same columns as the lines in drawIndicator.
			if (i == 0) canvas.translate(29, reseauDy - 1);  //x=直线间距
			else canvas.translate(33, 0);
			canvas.drawPath(mPath, paint);
		}
	}
		
	
	/*//画指标块 */
	private void drawIndicator() {
		bitIndicator = Bitmap.createBitmap(indicatorCanvaWidth, 
				(int) (indicatorCanvaHeight + reseauDy), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitIndicator);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Moves to the grid's bottom line, 14 * 10 + 3 = 143 by default, for a green baseline; its
		// length exceeds the bitmap width and is clipped.
		canvas.translate(0, reseauHorizontalLines * reseauSpace + reseauDy);
		paint.setColor(Color.GREEN);
		canvas.drawLine(0, 0, indicatorCanvaWidth * reseauSpace, 0, paint);
		
		paint.setStrokeWidth(reseauLineWidth * 2);
		// Undoes the vertical move and steps 29 right, so column i is drawn at 29 + 33 * i from y
		// = 3 to 143.
		canvas.translate(29, 
				-(reseauHorizontalLines * reseauSpace + reseauDy));  //x=直线间距
		for (int i = 0; i < graphColors.length; i ++) {
			paint.setColor(graphColors[i]);
			canvas.drawLine(i * 33, reseauDy, i * 33, reseauHorizontalLines * reseauSpace + reseauDy, paint);
		}
	}
		
		
		
	/*//绘制指标关键量 */
	private void drawIndicatorNum() {
		bitIndicatorNum = Bitmap.createBitmap(indicatorCanvaWidth + arrowsHeight, 
				(int) (reseauHorizontalLines * reseauSpace), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitIndicatorNum);
		
		int size = 12;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size);
		
		//每个指标箭头左右两边间距设为3，箭头宽度为4*2 = 8，从0起始
		//第二个箭头开始，每次x偏移量为33
		
		//draw num
		for(int i = 0; i < indicatorNums.length; i ++) {                             //i - 分度绘制个数
			float ph = 0;             //指标开始像素点坐标
			for(int j = 0; j < indicatorNums[i].length; j ++) {                       //j 分度位数
				// proportion splits a band's share of the 140-pixel height evenly among its marks,
				// and ph is where the band starts. For the first curve's second band, ph = 28 and
				// proportion = 0.8 * 140 / 4 = 28, so 20, 15, 10 and 5 get baselines 29, 57, 85
				// and 113.
				float proportion = indicatorNums[i][j][0] / 100f * (reseauHorizontalLines * reseauSpace) / 
						(indicatorNums[i][j].length - 1);   //n 每个分度块所占像素宽度
				int index = 0;
				for (int z = 1; z < indicatorNums[i][j].length ; z++) {                //z：i j 指标显示第z个数字
					//根据数字个数定格
					int x = 0;   
					if (indicatorNums[i][j][z] < 9) x = 10;
					else if (indicatorNums[i][j][z] < 99) x = 5;
					
					Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintLine.setColor(graphColors[i]);
					paintLine.setAntiAlias(true);
					paintLine.setStyle(Paint.Style.FILL);
					paintLine.setStrokeWidth(reseauLineWidth * 1.5f);
					//画最大的数值
					if (z == 1 && j == 0)  
						canvas.drawText(String.valueOf(indicatorNums[i][j][z]), i * 33 + x, 9, paint);
					else if (z == 1 && j > 0) {
						// Tops of later bands get a short tick 3 pixels above the baseline,
						// marking the band boundary; the very first mark sits at baseline 9 with
						// no tick.
						canvas.drawText(String.valueOf(indicatorNums[i][j][z]), i * 33 + x , 1 + ph, paint);
						canvas.drawLine(i * 33 + 23, ph - 3, i * 33 + 28, ph - 3, paintLine);
					//分度缩放显示
					} else {
						//匹配分度对应的数据
						canvas.drawText(String.valueOf(indicatorNums[i][j][z]), i * 33 + x , index * proportion + ph + 1, paint);
						canvas.drawLine(i * 33 + 23, proportion * index + ph - 3, i * 33 + 28, proportion * index + ph - 3, paintLine);
					}
					index++;
				}
				
				ph += indicatorNums[i][j][0] / 100f * (reseauHorizontalLines * reseauSpace);  //父目录下一分度的起始像素
			}
			
		}
		
	}
}

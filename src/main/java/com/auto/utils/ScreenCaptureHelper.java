/*
 * Captures the current activity's window as a bitmap and saves it as a timestamped JPEG in a given
 * directory. When the layout holds a scrolling view whose content is taller than the screen, the
 * capture scrolls it step by step and stitches the screen-sized strips into one tall image. One
 * capture path also paints a logo and a line of text in the top-left corner. The public shoot
 * methods create the directory, build the file name, run a capture and hand the bitmap to savePic;
 * two of them also store the full path in MainActivity.picFilePath. The static stripBitmap is
 * shared scratch space for both capture methods, so captures must not run at the same time.
 */
package com.auto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.auto.activity.MainActivity;
import com.auto.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenCaptureHelper {

    /*滚动条控件的id*/
    public static int scrollViewId = 1;

    /*截取方式*/
    /*截全屏+滚动条截屏*/
    public static int CAPTURE_TYPE_INCLUDE_SCROLL = 2;
    /*截全屏*/
    public static int CAPTURE_TYPE_JUST_SCREEN = 3;
    /*截全屏并加水印*/

    public static int CAPTURE_TYPE_JUST_SCREEN_WITH_WATER_PIC = 4;

    /**
     * clearTitle is accepted but not read; the scroll view is looked up by the fixed id
     * R.id.scroll rather than by scrollViewId.
     */
    private static Bitmap takeScreenShot(Activity activity, boolean clearTitle) {
        View view = activity.getWindow().getDecorView().getRootView();//返回一个View.DecorView，用于展示和修饰组件
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        //获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        //内容区域顶部位置（状态栏和标题栏的高度）
        int contentTop = activity.getWindow().findViewById(android.R.id.content).getTop();
        int statusBarHeight = frame.top;
        //屏幕图像
        Bitmap bmp = null;
        // The strips are cut from the root view's drawing cache, so the output width and
        // per-screen height are those of the whole window, not of the scroll view itself.
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll);
        int scrollViewWidth = view.getWidth();
        int scrollViewHeight = view.getHeight();

        if (scrollView != null) {
            //首先控制滚动条不显示
            scrollView.setVerticalScrollBarEnabled(false);
            // ScrollView clamps scrollTo to its maximum, so scrolling to a large value and reading
            // getScrollY yields how far the content extends past the screen; 0 means everything
            // already fits.
            scrollView.scrollTo(0, 10000);
            int yScroll = scrollView.getScrollY();
            int actualLayoutHeight = view.findViewById(R.id.LinearLayout01).getHeight();

            if (yScroll > 0) {
                bmp = Bitmap.createBitmap(
                        scrollViewWidth,
                        scrollViewHeight + yScroll,
                        Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(bmp);
                Paint paint = new Paint();
                scrollView.setDrawingCacheEnabled(true);
                scrollView.buildDrawingCache();
                scrollView.scrollTo(0, 0);
                // Overlap in pixels kept between consecutive strips so that a seam does not land
                // on a gap.
                int mTempHeight = 20;
                int i = 0;
                boolean isFlag = true;

                // Worked example with window height 1000, contentTop 100, and content height 2500.
                // Pass 0 cuts 980 px from y 0 and draws at 0. Pass 1 cuts 880 px from y 100 and
                // draws at 980. Pass 2 reaches the end: offset 160, so it cuts 740 px from y 260,
                // draws at 1860, and stops.
                while (isFlag) {
                    int topHSum = 0;
                    if (i == 0) {
                        //i为0时不用减去差值
                    } else {
                        topHSum = contentTop;
                    }

                    //每次切割的高度
                    int everyTimeHeight = scrollViewHeight - topHSum - mTempHeight;

                    // While the strips so far still end above the content height, a full strip is
                    // taken. Otherwise the top of the last strip is skipped by offset, so that
                    // only content not yet drawn is copied and the loop ends.
                    if ((i + 1) * everyTimeHeight - actualLayoutHeight < 0) {

                        stripBitmap = Bitmap.createBitmap(view.getDrawingCache(),
                                0, topHSum, scrollViewWidth, everyTimeHeight);

                    } else {

                        int offset = (i + 1) * everyTimeHeight - actualLayoutHeight + mTempHeight;
                        stripBitmap = Bitmap.createBitmap(view.getDrawingCache(),
                                0, topHSum + offset, scrollViewWidth, scrollViewHeight - topHSum - offset);

                        isFlag = false;
                    }

                    if (i > 0) {
                        // From the second pass on, each strip goes below the first one, which is
                        // everyTimeHeight plus the overlap taller, at one stride further per pass.
                        cas.drawBitmap(stripBitmap, 0, scrollViewHeight - mTempHeight + (i - 1) * everyTimeHeight, paint);
                    } else {

                        cas.drawBitmap(stripBitmap, 0, 0, paint);
                    }

                    i++;

                    // After the first pass each scroll moves one stride back by the overlap, which
                    // matches the strip positions on the canvas.
                    scrollView.scrollTo(0, i * everyTimeHeight - mTempHeight);
                }

                scrollView.destroyDrawingCache();
                scrollView.setVerticalScrollBarEnabled(true);

            } else {

                // Content fits on screen, so a single copy of the window is enough.
                bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, scrollViewWidth, scrollViewHeight);
            }
        } else {

            bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, scrollViewWidth, scrollViewHeight);

        }

        //清除缓存，保存内存
        view.destroyDrawingCache();
        return bmp;
    }

    /**
     * 截取scrollview的屏幕并加水印
     **/
    private static Bitmap takeScreenShotWithWater(Activity activity, int ScrollId) {
        // Same stitching as takeScreenShot, except the scroll view is looked up by the ScrollId
        // argument, followed by a watermark pass over the result.
        View view = activity.getWindow().getDecorView().getRootView();//返回一个View.DecorView，用于展示和修饰组件
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        //内容区域顶部位置（状态栏和标题栏的高度）
        int contentTop = activity.getWindow().findViewById(android.R.id.content).getTop();
        int statusBarHeight = frame.top;
        Bitmap bmp = null;
        ScrollView scrollView = (ScrollView) view.findViewById(ScrollId);
        int scrollViewWidth = view.getWidth();
        int scrollViewHeight = view.getHeight();
        if (scrollView != null) {
            //首先控制滚动条不显示
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.scrollTo(0, 10000);
            int yScroll = scrollView.getScrollY();
            int actualLayoutHeight = view.findViewById(R.id.LinearLayout01).getHeight();
            if (yScroll > 0) {
                bmp = Bitmap.createBitmap(scrollViewWidth, scrollViewHeight + yScroll, Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(bmp);
                Paint paint = new Paint();
                scrollView.setDrawingCacheEnabled(true);
                scrollView.buildDrawingCache();
                scrollView.scrollTo(0, 0);
                int mTempHeight = 20;
                int i = 0;
                boolean isFlag = true;
                while (isFlag) {
                    int topHSum = 0;
                    if (i == 0) {
                        //i为0时不用减去差值
                    } else {
                        topHSum = contentTop;
                    }
                    //每次切割的高度
                    int everyTimeHeight = scrollViewHeight - topHSum - mTempHeight;
                    if ((i + 1) * everyTimeHeight - actualLayoutHeight < 0) {
                        stripBitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, topHSum, scrollViewWidth, everyTimeHeight);
                    } else {
                        int offset = (i + 1) * everyTimeHeight - actualLayoutHeight + mTempHeight;
                        stripBitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, topHSum + offset, scrollViewWidth, scrollViewHeight - topHSum - offset);
                        isFlag = false;
                    }
                    if (i > 0) {
                        cas.drawBitmap(stripBitmap, 0, scrollViewHeight - mTempHeight + (i - 1) * everyTimeHeight, paint);
                    } else {
                        cas.drawBitmap(stripBitmap, 0, 0, paint);
                    }
                    i++;
                    scrollView.scrollTo(0, i * everyTimeHeight - mTempHeight);
                }
                scrollView.destroyDrawingCache();
                scrollView.setVerticalScrollBarEnabled(true);
            } else {
                bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, scrollViewWidth, scrollViewHeight);
            }
        } else {
            bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, scrollViewWidth, scrollViewHeight);
        }
        //清除缓存，保存内存
        view.destroyDrawingCache();

        // Stays null if no capture was made, and savePic then receives null.
        Bitmap outBitmap = null;

        if(bmp != null){
            Log.i("Bitmap","outBitmap有值！！");

            int w = bmp.getWidth();

            int h = bmp.getHeight();

            // A new canvas of the same size as the capture; drawing the capture at (1,1) shifts it
            // by one pixel, so the right column and bottom row of the capture fall outside.
            outBitmap =Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);      //背景图片

            Canvas canvas =new Canvas(outBitmap);

            canvas.drawBitmap(bmp, 1, 1,null);
            // Logo drawn at the top-left corner; if the resource cannot be decoded, the image is
            // returned without the logo or text.
            Bitmap b1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_logo24_24);//得到水印
            if(b1 != null){
                Log.i("Bitmap","inBitmap有值！！");

                canvas.drawBitmap(b1, 0, 0, null);

                String s="示例品牌";

                Paint p =new Paint(Paint.DEV_KERN_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);

                p.setColor(Color.WHITE);
                // Text height equals the logo height, and the baseline is at the logo's bottom
                // edge, so the text sits level with the logo just to its right.
                p.setTextSize(b1.getHeight());

                canvas.drawText(s,b1.getWidth()+1, b1.getHeight(), p);

                canvas.save(Canvas.ALL_SAVE_FLAG);

                canvas.restore();
            } else {
                Log.i("Bitmap","inBitmap为空！！");
            }

        }
        view.destroyDrawingCache();
        return outBitmap;
    }

    /**
     * Any existing file of the same name is overwritten; I/O errors are printed and swallowed, so
     * callers get no signal of failure.
     */
    private static void savePic(Bitmap bitmap, String strFileName) {
        File f;
        try {
            f = new File(strFileName);
            f.createNewFile();
            System.out.println(strFileName);
            FileOutputStream fos = new FileOutputStream(f);
            if (fos != null) {
                // JPEG at quality 50 keeps files small; any alpha channel is dropped by the
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                fos.close();

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println(e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the strip most recently cut by either capture method, so concurrent captures would
     * overwrite each other's strips.
     */
    private static Bitmap stripBitmap;

    /**
     * Returns only the file name; the full path is path + name, so path must end with a separator.
     */
    public static String shoot(Activity a, String path, String FileName, boolean clearTitle) {

        // The FileName argument is always replaced by this fixed prefix.
        FileName = "qcwp";

        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        String format = ".jpg";

        // The list returned is discarded here.
        GetFiles(path, format);

        //以当前系统时间作为文件名
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssS");
        Date curDate = new Date();
        // The S pattern gives unpadded milliseconds, so names differ in length, but two shots in
        // the same millisecond collide.
        String imageStr = FileName + dateFormat.format(curDate) + format;
        // Records the full path of the latest shot for other screens to read.
        MainActivity.picFilePath = path + imageStr;
        savePic(takeScreenShot(a, clearTitle), path + imageStr);
        return imageStr;
    }

    /**
     * @param a            当前活动
     * @param scrollViewId 带滚动条
     */
    public static String shootWithWater(Activity a, String path, String FileName, int scrollViewId) {

        // Only this static field and the capture call use the id; the file naming matches shoot.
        ScreenCaptureHelper.scrollViewId = scrollViewId;

        FileName = "qcwp";

        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        String format = ".jpg";

        GetFiles(path, format);

        //以当前系统时间作为文件名
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssS");
        Date curDate = new Date();
        String imageStr = FileName + dateFormat.format(curDate) + format;
        MainActivity.picFilePath = path + imageStr;
        // Uses the caller's scroll view id together with the watermark.
        savePic(takeScreenShotWithWater(a, scrollViewId), path + imageStr);

        return imageStr;
    }

    /**
     * Unlike the other overloads, this one does not store the path in MainActivity.
     */
    public static String shoot(Activity a, String path, String FileName) {

        // Same naming as the other overloads; it always captures with the watermark and scroll
        // view id 1.
        FileName = "qcwp";

        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        String format = ".jpg";

        GetFiles(path, format);

        //以当前系统时间作为文件名
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssS");
        Date curDate = new Date();
        String imageStr = FileName + dateFormat.format(curDate) + format;
        savePic(takeScreenShotWithWater(a, 1), path + imageStr);

        return imageStr;
    }

    /**
     * Returns the names, without directories, of the regular files in Path whose full path ends
     * with Extension; the match is case-sensitive.
     */
    public static List<String> GetFiles(String Path, String Extension) {
        List<String> lstFile = new ArrayList<String>();

        // listFiles returns null when Path is not a readable directory, so callers must create the
        // directory first, as the shoot methods do.
        File[] files = new File(Path).listFiles();

        for (int i=0; i < files.length;i++) {
            File f = files[i];
            if (f.isFile()) {
                // Comparing the tail of the path string against Extension is the same as an
                // endsWith test, so ".jpg" matches "a.jpg" but not "a.JPG".
                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))
                    //判断扩展名
                    lstFile.add(f.getName());
            }
        }
        return lstFile;
    }

}

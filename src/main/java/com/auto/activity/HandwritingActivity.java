/*
 * Lets the user draw over a screenshot and then share it. On creation it reads an image path and
 * share text from the launching intent, builds a red, round-capped stroke paint and asks whether
 * to doodle. Choosing to doodle loads the image into PaintingView; skipping shares the image
 * unchanged and closes. The toolbar drives PaintingView through setPaint, undo, redo, clearImage
 * and saveImage, and a settings panel switches between a colour row and a size row. selectColor
 * and selectSize index into colorButtons, sizeButtons and paintSize, and are shared by the panel,
 * both listeners and the eraser, so the highlighted button matches the paint in use.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.QuickShareUtil;
import com.auto.view.PaintingView;

public class HandwritingActivity extends Activity implements
		View.OnClickListener {
	private Context context;
	private Paint paint;
	private PaintingView paintingView;
	/**
	 * Replaced in onCreate by the "path" extra; getStringExtra yields null when the launcher did
	 * not supply it.
	 */
	private String imagePath = "";
	private String shareContent = "";
	/**
	 * Stroke widths indexed by selectSize and the SIZE*_INDEX constants: the starting index 3
	 * gives a width of 30, and index 0 gives 100.
	 */
	private int[] paintSize = new int[] { 100, 70, 50, 30, 10 };
	/**
	 * Index into colorButtons of the highlighted swatch; the starting 0 (RED_INDEX) matches the
	 * red that initPaint sets.
	 */
	private int selectColor = 0;
	private int selectSize = 3;
	/**
	 * True while the settings panel is visible; toggled by showSettings and cleared by setEarser
	 * when it closes the panel.
	 */
	private boolean isShowSettings = false;
	private boolean isShowSetColor = true;
	/**
	 * True while PaintingView holds the eraser paint rather than the shared drawing paint.
	 */
	private boolean isEarser = false;
	private Button btn_handwriting_back, btn_handwriting_save_and_share;
	private ImageButton btn_handwriting_setting, btn_handwriting_earser,
			btn_handwriting_undo, btn_handwriting_redo, btn_handwriting_clean,
			btn_handwriting_set_red, btn_handwriting_set_blue,
			btn_handwriting_set_yellow, btn_handwriting_set_green,
			btn_handwriting_set_black, btn_chang_to_color,
			btn_handwriting_set_size15, btn_handwriting_set_size25,
			btn_handwriting_set_size35, btn_handwriting_set_size45,
			btn_handwriting_set_size55, btn_chang_to_size;
	/**
	 * Filled in initView in the order of the *_INDEX constants, so one index picks both the button
	 * and, for sizes, the width in paintSize.
	 */
	private ImageButton[] colorButtons;
	private ImageButton[] sizeButtons;
	private LinearLayout ll_handwriting_set_color, ll_handwriting_set_size;
	private RelativeLayout rl_handwriting_settings;

	/**
	 * Positions in colorButtons; each colour case in colorListener pairs one of these with an ARGB
	 * literal.
	 */
	private final static int RED_INDEX = 0;
	private final static int BLUE_INDEX = 1;
	private final static int YELLOW_INDEX = 2;
	private final static int GREEN_INDEX = 3;
	private final static int BLACK_INDEX = 4;

	/**
	 * Positions in sizeButtons and paintSize: SIZE55_INDEX 0 maps to width 100, and SIZE15_INDEX 4
	 * maps to width 10.
	 */
	private final static int SIZE55_INDEX = 0;
	private final static int SIZE45_INDEX = 1;
	private final static int SIZE35_INDEX = 2;
	private final static int SIZE25_INDEX = 3;
	private final static int SIZE15_INDEX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handwriting);
		context = this;
		// Registers with the MyApplication instance; onDestroy makes the matching delActivity
		// call.
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("path");
		shareContent = intent.getStringExtra("content");
		log("imagePath:" + imagePath);
		// The paint must exist before initView hands it to PaintingView, and the views must be
		// bound before the dialog's buttons use paintingView.
		initPaint();
		initView();
		showDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * Builds the one drawing paint the colour and size listeners later change in place: opaque
	 * red, round joins and caps, width paintSize[selectSize] (30 at start).
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xffff0000);
		paint.setStrokeWidth(paintSize[selectSize]);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void initView() {
		paintingView = (PaintingView) findViewById(R.id.paintingview);
		paintingView.setPaint(paint);
		btn_handwriting_back = (Button) findViewById(R.id.btn_handwriting_back);
		btn_handwriting_save_and_share = (Button) findViewById(R.id.btn_handwriting_save_and_share);
		btn_handwriting_setting = (ImageButton) findViewById(R.id.btn_handwriting_setting);
		btn_handwriting_earser = (ImageButton) findViewById(R.id.btn_handwriting_earser);
		btn_handwriting_undo = (ImageButton) findViewById(R.id.btn_handwriting_undo);
		btn_handwriting_redo = (ImageButton) findViewById(R.id.btn_handwriting_redo);
		btn_handwriting_clean = (ImageButton) findViewById(R.id.btn_handwriting_clean);
		btn_chang_to_size = (ImageButton) findViewById(R.id.btn_chang_to_size);
		btn_handwriting_set_red = (ImageButton) findViewById(R.id.btn_handwriting_set_red);
		btn_handwriting_set_blue = (ImageButton) findViewById(R.id.btn_handwriting_set_blue);
		btn_handwriting_set_yellow = (ImageButton) findViewById(R.id.btn_handwriting_set_yellow);
		btn_handwriting_set_green = (ImageButton) findViewById(R.id.btn_handwriting_set_green);
		btn_handwriting_set_black = (ImageButton) findViewById(R.id.btn_handwriting_set_black);
		btn_chang_to_color = (ImageButton) findViewById(R.id.btn_chang_to_color);
		btn_handwriting_set_size55 = (ImageButton) findViewById(R.id.btn_handwriting_set_size55);
		btn_handwriting_set_size45 = (ImageButton) findViewById(R.id.btn_handwriting_set_size45);
		btn_handwriting_set_size35 = (ImageButton) findViewById(R.id.btn_handwriting_set_size35);
		btn_handwriting_set_size25 = (ImageButton) findViewById(R.id.btn_handwriting_set_size25);
		btn_handwriting_set_size15 = (ImageButton) findViewById(R.id.btn_handwriting_set_size15);
		ll_handwriting_set_color = (LinearLayout) findViewById(R.id.ll_handwriting_set_color);
		ll_handwriting_set_size = (LinearLayout) findViewById(R.id.ll_handwriting_set_size);
		rl_handwriting_settings = (RelativeLayout) findViewById(R.id.rl_handwriting_settings);
		btn_handwriting_setting.setOnClickListener(this);
		btn_handwriting_earser.setOnClickListener(this);
		btn_handwriting_undo.setOnClickListener(this);
		btn_handwriting_redo.setOnClickListener(this);
		btn_handwriting_clean.setOnClickListener(this);
		btn_handwriting_back.setOnClickListener(this);
		btn_handwriting_save_and_share.setOnClickListener(this);
		// The order must follow RED_INDEX..BLACK_INDEX and SIZE55_INDEX..SIZE15_INDEX, because the
		// listeners address buttons by those constants.
		colorButtons = new ImageButton[] { btn_handwriting_set_red,
				btn_handwriting_set_blue, btn_handwriting_set_yellow,
				btn_handwriting_set_green, btn_handwriting_set_black };
		sizeButtons = new ImageButton[] { btn_handwriting_set_size55,
				btn_handwriting_set_size45, btn_handwriting_set_size35,
				btn_handwriting_set_size25, btn_handwriting_set_size15 };
		// The row-switch buttons share the listeners with the swatches, so each listener also
		// handles showing its own row.
		btn_chang_to_color.setOnClickListener(colorListener);
		for (int i = 0; i < colorButtons.length; i++) {
			colorButtons[i].setOnClickListener(colorListener);
		}
		btn_chang_to_size.setOnClickListener(sizeListener);
		for (int i = 0; i < sizeButtons.length; i++) {
			sizeButtons[i].setOnClickListener(sizeListener);
		}
	}

	/**
	 * Toggles the settings panel. It always leaves eraser mode first by reinstalling the drawing
	 * paint and unselecting the eraser button, so both opening and closing end in draw mode.
	 * Opening shows the colour row and highlights the current colour. Closing hides the panel and
	 * both rows.
	 */
	private void showSettings() {
		paintingView.setPaint(paint);
		isEarser = false;
		if (btn_handwriting_earser.isSelected()) {
			btn_handwriting_earser.setSelected(false);
		}
		log("showSettings");
		if (isShowSettings == false) {
			rl_handwriting_settings.setVisibility(View.VISIBLE);
			ll_handwriting_set_color.setVisibility(View.VISIBLE);
			btn_handwriting_setting.setSelected(true);
			isShowSetColor = true;
			colorButtons[selectColor].setSelected(true);
			isShowSettings = true;
		} else {
			rl_handwriting_settings.setVisibility(View.GONE);
			ll_handwriting_set_color.setVisibility(View.GONE);
			ll_handwriting_set_size.setVisibility(View.GONE);
			btn_handwriting_setting.setSelected(false);
			isShowSettings = false;
		}
	}

	/**
	 * Shown once on launch. The positive button loads the image at imagePath into the view. The
	 * negative button shares the untouched image with shareContent through QuickShareUtil and
	 * closes the activity.
	 */
	private void showDialog() {
		new AlertDialog.Builder(context).setTitle("图片涂鸦")
				.setMessage("是否要对截图进行涂鸦？")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						paintingView.setBitmap(imagePath);
					}
				})
				.setNegativeButton("跳过，直接分享",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								QuickShareUtil q = new QuickShareUtil(context);
								q.Share(imagePath, shareContent);
								finish();
							}
						}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_handwriting_back:
			// Only the positive choice finishes, and it does so without calling saveImage, so the
			// drawing is dropped.
			new AlertDialog.Builder(context).setTitle("返回")
					.setMessage("是否要放弃这次涂鸦编辑？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
			break;
		case R.id.btn_handwriting_save_and_share:
			// saveImage writes to imagePath, the same path handed to Share below; the activity
			// then finishes.
			paintingView.saveImage(imagePath);
			GeneralUtils.toastShort(context, "正在保存图片，请稍等");
			QuickShareUtil q = new QuickShareUtil(context);
			q.Share(imagePath, shareContent);
			finish();
			break;
		case R.id.btn_handwriting_setting:
			showSettings();
			break;
		case R.id.btn_handwriting_earser:
			setEarser();
			break;
		case R.id.btn_handwriting_undo:
			paintingView.undo();
			break;
		case R.id.btn_handwriting_redo:
			paintingView.redo();
			break;
		case R.id.btn_handwriting_clean:
			paintingView.clearImage();
			break;
		}
	}

	/**
	 * Toggles eraser mode, closing the settings panel first if its button is selected. Turning the
	 * eraser on builds a fresh paint each time with the current width (30 at index 3). Turning it
	 * off reinstalls the shared drawing paint.
	 */
	private void setEarser() {
		if (btn_handwriting_setting.isSelected()) {
			btn_handwriting_setting.setSelected(false);
			rl_handwriting_settings.setVisibility(View.GONE);
			ll_handwriting_set_color.setVisibility(View.GONE);
			ll_handwriting_set_size.setVisibility(View.GONE);
			isShowSettings = false;
		}
		if (!isEarser) {
			// Transparent paint that clears what it draws over
			Paint earser = new Paint();
			earser.setAntiAlias(true);
			earser.setStrokeWidth(paintSize[selectSize]);
			earser.setDither(true);
			earser.setStyle(Paint.Style.STROKE);
			earser.setStrokeJoin(Paint.Join.ROUND);
			earser.setStrokeCap(Paint.Cap.ROUND);
			// With SRC_IN, the result alpha is the source alpha times the destination alpha, so a
			// source alpha of 0 leaves every stroked pixel transparent.
			earser.setAlpha(0x00);
			earser.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			paintingView.setPaint(earser);
			btn_handwriting_earser.setSelected(true);
			isEarser = true;
		} else {
			btn_handwriting_earser.setSelected(false);
			paintingView.setPaint(paint);
			isEarser = false;
		}
	}

	/**
	 * Each colour case unselects the button at the old selectColor before selecting the new one,
	 * so only one swatch stays highlighted. It then recolours the shared paint and passes it to
	 * the view again.
	 */
	private View.OnClickListener colorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_handwriting_set_red:
				log("red");
				colorButtons[selectColor].setSelected(false);
				colorButtons[RED_INDEX].setSelected(true);
				selectColor = RED_INDEX;
				paint.setColor(0xffff0000);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_blue:
				log("blue");
				colorButtons[selectColor].setSelected(false);
				colorButtons[BLUE_INDEX].setSelected(true);
				selectColor = BLUE_INDEX;
				paint.setColor(0xff0000ff);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_yellow:
				log("yellow");
				colorButtons[selectColor].setSelected(false);
				colorButtons[YELLOW_INDEX].setSelected(true);
				selectColor = YELLOW_INDEX;
				paint.setColor(0xffffff00);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_green:
				log("green");
				colorButtons[selectColor].setSelected(false);
				colorButtons[GREEN_INDEX].setSelected(true);
				selectColor = GREEN_INDEX;
				paint.setColor(0xff00ff00);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_black:
				log("black;");
				colorButtons[selectColor].setSelected(false);
				colorButtons[BLACK_INDEX].setSelected(true);
				selectColor = BLACK_INDEX;
				paint.setColor(0xff000000);
				paintingView.setPaint(paint);
				break;
			// Swaps the size row for the colour row and re-highlights the current colour, keeping
			// the panel open.
			case R.id.btn_chang_to_color:
				ll_handwriting_set_size.setVisibility(View.GONE);
				ll_handwriting_set_color.setVisibility(View.VISIBLE);
				colorButtons[selectColor].setSelected(true);
				break;
			}
		}
	};

	/**
	 * Works like colorListener for widths: the case's index picks the entry in paintSize, so
	 * size25 gives index 3 and a width of 30, the same width the paint starts with.
	 */
	private View.OnClickListener sizeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_chang_to_size:
				ll_handwriting_set_color.setVisibility(View.GONE);
				ll_handwriting_set_size.setVisibility(View.VISIBLE);
				// Re-highlights the current size so the row opens showing the active width.
				sizeButtons[selectSize].setSelected(true);
				break;

			case R.id.btn_handwriting_set_size55:
				sizeButtons[selectSize].setSelected(false);
				sizeButtons[SIZE55_INDEX].setSelected(true);
				selectSize = SIZE55_INDEX;
				paint.setStrokeWidth(paintSize[selectSize]);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_size45:
				sizeButtons[selectSize].setSelected(false);
				sizeButtons[SIZE45_INDEX].setSelected(true);
				selectSize = SIZE45_INDEX;
				paint.setStrokeWidth(paintSize[selectSize]);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_size35:
				sizeButtons[selectSize].setSelected(false);
				sizeButtons[SIZE35_INDEX].setSelected(true);
				selectSize = SIZE35_INDEX;
				paint.setStrokeWidth(paintSize[selectSize]);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_size25:
				sizeButtons[selectSize].setSelected(false);
				sizeButtons[SIZE25_INDEX].setSelected(true);
				selectSize = SIZE25_INDEX;
				paint.setStrokeWidth(paintSize[selectSize]);
				paintingView.setPaint(paint);
				break;
			case R.id.btn_handwriting_set_size15:
				sizeButtons[selectSize].setSelected(false);
				sizeButtons[SIZE15_INDEX].setSelected(true);
				selectSize = SIZE15_INDEX;
				paint.setStrokeWidth(paintSize[selectSize]);
				paintingView.setPaint(paint);
				break;

			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The tag is built from the runtime class name, so it reads "override HandwritingActivity"
	 * here.
	 */
	public void log(String str) {
		String Tag = "override " + this.getClass().getSimpleName();
		Log.i(Tag, ":" + str);
	}

}

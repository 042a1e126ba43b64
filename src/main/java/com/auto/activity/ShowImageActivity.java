/*
 * Shows one full-screen image whose drawable resource id comes in the "image" extra, and closes
 * the screen when the finish button is tapped.
 */
package com.auto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 引导图：显示"image"里给的图片，点“我知道了”关闭。
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		((ImageView) findViewById(R.id.iv_show_image_pic)).setImageResource(getIntent().getIntExtra("image", 0));
		findViewById(R.id.btn_show_image_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

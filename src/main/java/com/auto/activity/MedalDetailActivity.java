/*
 * Shows the current user's medals of one type, read from the local t_medal table, as a vertical
 * stack of inflated item rows. onCreate reads the "Type" extra and passes it to initUI, which
 * queries matching rows and builds each one through getMedalUI. The last positive Value met is
 * kept in the field value, which every row's click listener formats into a toast chosen by type.
 * The back button finishes the activity.
 */
package com.auto.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.Val;

public class MedalDetailActivity extends Activity{
	private Activity context = this;
	double value;
	LayoutInflater inflater;
	Button btn_medal_detail_back;
	RelativeLayout rl_medal_detail_items;
	int type;
	/**
	 * Clicks on rl_medal_item_1 are caught but do nothing; only the back button acts.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.rl_medal_item_1:
				break;
			case R.id.btn_medal_detail_back:
				finish();
				break;
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_detail);
		inflater = this.getLayoutInflater();
		btn_medal_detail_back = (Button) findViewById(R.id.btn_medal_detail_back);
		rl_medal_detail_items = (RelativeLayout) findViewById(R.id.rl_medal_detail_items);
		btn_medal_detail_back.setOnClickListener(clickListener);
		// A missing extra yields 0, which initUI treats as nothing to show.
		type = this.getIntent().getIntExtra("Type", 0);
		log("勋章类型："+type);
		initUI(type);
	}

	View.OnClickListener clickListener2 = new View.OnClickListener(){
		public void onClick(View v){
			// The time value is divided by 3600 before formatting, so 5400 is shown as 1.5 H; the
			// other types are shown with no fraction digits.
			if(type == Val.MEDAL_TYPE_SINGLE)
				GeneralHelper.toastShort(context, "当前单次最高行驶里程为:"+FormatUtils.format_0fra(value)+"KM");
			else if(type == Val.MEDAL_TYPE_MILE)
				GeneralHelper.toastShort(context, "当前累积行驶里程为:"+FormatUtils.format_0fra(value)+"KM");
			else if(type == Val.MEDAL_TYPE_TIME)
				GeneralHelper.toastShort(context, "当前最高行驶时间为:"+FormatUtils.format_1fra((value/3600))+"H");
			else if(type == Val.MEDAL_TYPE_CHECK)
				GeneralHelper.toastShort(context, "当前累积打卡天数为:"+FormatUtils.format_0fra(value)+"天");
		}
	};

	/**
	 * Any message sent here shows a success toast and then closes the screen.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			GeneralHelper.toastShort(context, "发送成功！");
			finish();
		}
	};
	
	public void initUI(int type){
		// Only positive types are queried; otherwise the layout stays as inflated.
		if(type>0){
		rl_medal_detail_items.removeAllViews();
		// Both the user id and the type are bound as strings and compared with "is".
		Cursor cur = DbUtils.getDb(context).rawQuery("select * from t_medal where UserId is ? and type is ?", new String[]{User.getInstance().getId()+"",type+""});
		if(cur.getCount()>0 ){
			String name;
			String Instruction;
			String LabelName;
			double Value;
			int IsHad;
			// Row ids start at 2000 and rise by one per row, giving each row an id the next row
			// can anchor to.
			int rlId = 2000;
			while(cur.moveToNext()){
				name = cur.getString(cur.getColumnIndex("Name"));
				Instruction = cur.getString(cur.getColumnIndex("Instruction"));
				LabelName = cur.getString(cur.getColumnIndex("LabelName"));
				Value = cur.getDouble(cur.getColumnIndex("Value"));
				IsHad = cur.getInt(cur.getColumnIndex("IsHad"));
				// an earned medal is shown with the image mapped from its label
				if(IsHad > 0)
					IsHad = Val.medal_ALL_Name2Int.get(LabelName);
				// Only positive values overwrite the field, so it ends as the last positive Value
				// in cursor order, or stays 0 if there is none.
				if(Value > 0)
					value = Value;
				RelativeLayout rl = getMedalUI(rlId,new String[]{name,Instruction},IsHad);
				rl_medal_detail_items.addView(rl);
				rlId++;
			}
		}
		// The cursor is closed whether or not it returned rows.
		cur.close();
		}
	}
	
	private RelativeLayout getMedalUI(int rlId,String[] StrArr,int medal){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchoring below rlId-1 places each row under the one added just before it.
		params.addRule(RelativeLayout.BELOW, rlId-1);
		params.topMargin = 20;
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tem_medal, null);
		rl.setId(rlId);
		rl.setLayoutParams(params);
		rl.setOnClickListener(clickListener2);
		ImageView iv_medal = (ImageView) rl.findViewById(R.id.iv_tem_medal_1);
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_tem_medal_1);
		TextView tv_ins = (TextView) rl.findViewById(R.id.tv_tem_medal_instruction_1);
		tv_name.setText(StrArr[0]);
		tv_ins.setText(StrArr[1]);
		// A medal of 0 (not earned) leaves the template's own image in place.
		if(medal>0){
			iv_medal.setImageResource(medal);
		}
		return rl;
	}
	public void log(String str){
		Log.i("override MedalDetail", ":"+str);
	}
}

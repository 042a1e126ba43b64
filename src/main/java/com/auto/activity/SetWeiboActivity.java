/*
 * An Android screen for editing a per-user share text template kept in the t_weibo table, with one
 * row for each spinner position, 0 or 1, matched by WeiboType and UserId. onCreate seeds a
 * position-0 row when the table is empty, wires the spinner and buttons to two listener fields,
 * and shows the stored position-0 template. Picking a spinner item reloads that position's
 * template from the database. The buttons insert placeholder tags at the cursor, remove a ShareSDK
 * platform account, save, reset to the default text, or leave with a prompt when the text differs
 * from the stored one. Every query goes through the shared BaseActivity.db handle and the id from
 * User.getInstance().
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.auto.bean.User;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

import java.io.UnsupportedEncodingException;

public class SetWeiboActivity extends Activity{
	private EditText weiboset_et_template;
	private Spinner weiboset_sp_weibo_type;
	private Button weiboset_btn_insert_element;
	private Button weiboset_btn_weibo;
	private Button weiboset_btn_back;
	private Button weiboset_btn_save;
	private Button weiboset_btn_reset_default;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_weibo_activity);
		// Registered with the application object here and removed again in onDestroy, so the pair
		// must stay balanced.
		MyApplication.getInstance().addActivity(this);
		
		weiboset_et_template = (EditText)findViewById(R.id.weiboset_et_template);
		weiboset_sp_weibo_type = (Spinner)findViewById(R.id.weiboset_sp_weibo_type);
		weiboset_btn_insert_element = (Button)findViewById(R.id.weiboset_btn_insert_element);
		weiboset_btn_reset_default = (Button)findViewById(R.id.weiboset_btn_reset_default);
		weiboset_btn_weibo = (Button)findViewById(R.id.weiboset_btn_weibo);
		weiboset_btn_back = (Button)findViewById(R.id.weiboset_btn_back);
		weiboset_btn_save = (Button)findViewById(R.id.weiboset_btn_save);
		
		// Spinner positions double as WeiboType values: position 0 is the first label and position
		// 1 the second.
		final String[] countriesStr = {"新浪模板", "腾讯模板"};  
        weiboset_sp_weibo_type = (Spinner)findViewById(R.id.weiboset_sp_weibo_type);    
        ArrayAdapter<String> weiboTypeAdapter = new ArrayAdapter<String>(this,  
                                    android.R.layout.simple_spinner_item, countriesStr);  
        weiboTypeAdapter.setDropDownViewResource(R.layout.weibo_type_list);  
        weiboset_sp_weibo_type.setAdapter(weiboTypeAdapter); 
      //因为微博默认类型设置为新浪微博，这里需要提前为其添加默认内容 
        
        Cursor cursor = null;
        // The count covers rows of every user, so the seed is written only when the whole table is
        // empty; the loop body runs once and stores WeiboType 0 with the default SinaContent text
        // for the current user.
        cursor = BaseActivity.db.rawQuery("Select Id from t_weibo", null);
        if (cursor.getCount()==0) {
		    for(int i=0;i<1;i++){
				ContentValues values = new ContentValues();
				values.put("AccessToken","1");
				values.put("AccessTokenSecret","1");
				values.put("WeiboType",i);
				values.put("ContentType",1);
				values.put("UserId",User.getInstance().getId());
				values.put("TempContent",XmlValue.weiboContent.get("SinaContent"));
				BaseActivity.db.insert("t_weibo", null, values);
			}
        }
        
        
        
        
        //监听下拉框选择事件  
        weiboset_sp_weibo_type.setOnItemSelectedListener(myOnItemSelectedListener);  
       
		
        weiboset_btn_insert_element.setOnClickListener(this.myOnClickListener);
        weiboset_btn_weibo.setOnClickListener(this.myOnClickListener);
        weiboset_btn_back.setOnClickListener(this.myOnClickListener);
        weiboset_btn_save.setOnClickListener(this.myOnClickListener);
        weiboset_btn_reset_default.setOnClickListener(this.myOnClickListener);
        
        String s = XmlValue.weiboContent.get("SinaContent");//默认加载微博模板
        // Falls back to the default SinaContent text when the current user has no WeiboType 0 row.
        String weiboContent=getDbWeiboContent(0);//封装后返回微博信息
		weiboset_et_template.setText(weiboContent);
		log(":"+weiboContent);
	}
	
	@Override  
    protected void onDestroy() {
		super.onDestroy();  
        MyApplication.getInstance().delActivity(this); 
    }  
	/**
	 * Reads TempContent from the first row matching the given WeiboType and the current user's id,
	 * both concatenated into the SQL text; with no match it returns the default SinaContent
	 * template.
	 */
	public String getDbWeiboContent(int type) {
		String content = XmlValue.weiboContent.get("SinaContent");
		
		Cursor cursor = BaseActivity.db.rawQuery("select TempContent from t_weibo where WeiboType is " + type + " and UserId is " + User.getInstance().getId(), null); 
		if(cursor.getCount() > 0 ) {
			cursor.moveToNext();
			content = cursor.getString(cursor.getColumnIndex("TempContent"));
		}
		return content;
	}
	
	//监听点击动作  
    View.OnClickListener myOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.weiboset_btn_insert_element){
				// The dialog labels come from R.array.content_set, and the tapped index picks the
				// tag by position in the chain below.
				ArrayAdapter<CharSequence> content_set = ArrayAdapter.createFromResource(SetWeiboActivity.this, R.array.content_set, android.R.layout.activity_list_item);
				String[] strArry = new String[content_set.getCount()];
				for(int i= 0;i < content_set.getCount(); i++){
					strArry[i] = content_set.getItem(i).toString();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SetWeiboActivity.this);
				builder.setTitle("请选择插入的属性")
				.setIcon(R.drawable.ico_xiala).setItems(strArry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String orign = weiboset_et_template.getText().toString();
						String newString = "";
						// The tag is inserted at the cursor (at the end when there is none), and the
						// cursor is then moved to just after it. If the list has more than 13 items,
						// indexes past 12 insert an empty string.
						int index = weiboset_et_template.getSelectionStart();
						if (index < 0) index = orign.length();
						if(0==which){
							newString = "{品牌}";
						}else if(1 == which){
							newString = "{车系}";
						}else if(2 == which){
							newString = "{车型}";
						}else if(3 == which){
							newString = "{生产年份}";
						}else if(4 == which){
							newString = "{VIN码}";
						}else if(5 == which){
							newString = "{行驶里程}";
						}else if(6 == which){
							newString = "{行驶时间}";
						}else if(7 == which){
							newString = "{平均油耗}";
						}else if(8 == which){
							newString = "{平均时速}";
						}else if(9 == which){
							newString = "{最高时速}";
						}else if(10 == which){
							newString = "{最高转速}";
						}else if(11 == which){
							newString = "{最高油门位置}";
						}else if(12 == which){
							newString = "{当前总里程}";
						}
						// Example: text "ab" with the cursor at 1 and item 0 tapped gives
						// "a{品牌}b", and the cursor moves to 1 + 4 = 5, just past the closing
						// brace.
						StringBuffer s = new StringBuffer(orign);
						// The tag length is taken before newString is reused to hold the whole
						// edited text.
						int s2 = newString.length();
						newString=s.insert(index, newString).toString();
						
						weiboset_et_template.setText(newString);
						weiboset_et_template.setSelection(index + s2);
					}
				}).setNegativeButton("取消", null)
				.show();
			}else if(v.getId() == R.id.weiboset_btn_weibo){
				ShareSDK.initSDK(getApplicationContext());
				
				// Platform names are joined with commas and split again, so the labels in arr keep
				// the same order as platforms and the tapped index reaches the matching Platform.
				final Platform[] platforms =ShareSDK.getPlatformList(getApplicationContext());
				
				StringBuffer buf = new StringBuffer();
				for(Platform p : platforms) {
					log("注销微博成功！"+p.getName());
					buf.append(p.getName());
					buf.append(",");
				}
				String bufString=buf.toString().substring(0, buf.length()-1);
				// Names are lowercased first so the three replace calls can match them; any other
				// name is shown in lowercase as is.
				String[] arr=(bufString.toLowerCase()).replace("sinaweibo", "新浪微博").replace("tencentweibo", "腾讯微博").replace("wechat", "微信").split(",");
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(SetWeiboActivity.this);
				builder.setTitle("注销微博").setIcon(R.drawable.ico_xiala)
				       .setItems(arr,new DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog, int which) {
						   try{
							   // Any exception from removing the account is caught and reported
							   // with a failure toast instead of closing the dialog with an error.
							   platforms[which].removeAccount();
							   GeneralHelper.toastShort(SetWeiboActivity.this, "注销成功!");
						   } catch (Exception e) {
							   e.printStackTrace();
							   GeneralHelper.toastShort(SetWeiboActivity.this, "注销失败,请稍后再试!");
						   }
						   log(which+"");
					   }
		        }).setNegativeButton("取消", null).show();
			}else if(v.getId() == R.id.weiboset_btn_back){
				// Compares the stored template for the selected position with the edited text;
				// when they are equal the screen closes at once, otherwise either dialog button
				// closes it, and "保存" calls saveModel first whatever that save's outcome.
				String dbContent=getDbWeiboContent(weiboset_sp_weibo_type.getSelectedItemPosition());
				String modelContent=weiboset_et_template.getText().toString();
				
				if(dbContent.equals(modelContent)) {
					SetWeiboActivity.this.finish();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SetWeiboActivity.this);
					builder.setTitle("提示").setMessage("是否保存模板")
				       .setPositiveButton("保存", new DialogInterface.OnClickListener() 
				       {  
					       @Override  
					       public void onClick(DialogInterface dialog, int which) 
					       {  
					       	saveModel();  
					       	SetWeiboActivity.this.finish();  
					       }  
				       }).setNegativeButton("取消", new DialogInterface.OnClickListener()
				       {  
					       @Override  
					       public void onClick(DialogInterface dialog,int whichButton) 
					       {  
					    	   SetWeiboActivity.this.finish();  
					       }  
				       }).show();
				}
			}else if(v.getId() == R.id.weiboset_btn_save){
				saveModel();
			}else if(v.getId() == R.id.weiboset_btn_reset_default){
				// The reset always uses the SinaContent default, even when the second spinner
				// position is selected, and saves it straight to that position's row.
				weiboset_et_template.setText(XmlValue.weiboContent.get("SinaContent"));
				saveModel();
			}
		}
	};
	
	//监听下拉框选择事件 
	AdapterView.OnItemSelectedListener myOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{  
        //取得用户所选取项的属性内容  
        @Override  
        public void onItemSelected(AdapterView<?> parent, View view,  //view用来设置显示的内容
                int position, long id) 
        {  
            // The selected row view is read as a TextView and matched by label suffix; a label
            // matching neither branch keeps the default template.
            TextView tv = (TextView) view;
            String str = tv.getText().toString();
            String weiboContent = XmlValue.weiboContent.get("SinaContent");//默认加载微博模板
            if(str.endsWith("新浪模板"))
            {  
            	weiboContent=getDbWeiboContent(0);
            }else if(str.endsWith("腾讯模板")) {
            	weiboContent=getDbWeiboContent(1);
            }
            weiboset_et_template.setText(weiboContent);
            log(str+":"+weiboContent);
        } 
        @Override  
        public void onNothingSelected(AdapterView<?> parent)   
        {  
        }
	};
	
	/**
	 * Saves the edited template for the selected spinner position. The length check runs on a copy
	 * with placeholder tags removed, while the full text, tags included, is what gets stored.
	 */
	public void saveModel() {
        byte[] contentByte = null;  
        String content = weiboset_et_template.getText().toString();//微博模板信息
		try {
			// Each entry holds a tag prefix without its closing brace and an empty replacement, so
			// a tag plus everything up to the next "}" is removed.
			String[][] itmes = {
					{"{品牌", ""},
					{"{车系", ""},
					{"{车型", ""},
					{"{生产年份", ""},
					{"{VIN码", ""},
					{"{行驶里程", ""},
					{"{行驶时间", ""},
					{"{平均油耗", ""},
					{"{当前时速", ""},
					{"{最高时速", ""},
					{"{最高转速", ""},
					{"{最高油门位置", ""},
					{"{当前总里程", ""}
			};
			int len = content.length();
			String a = content;
			// Searches run on the unchanged content while removals pile up in a. Example with
			// "油耗{平均油耗}升" and prefix "{平均油耗": i = 2, n = 7, sub "{平均油耗}" is removed giving "油耗升",
			// the next search from 7 returns -1, i becomes 9 = len, and the loop ends.
			for(int j =0 ;j < itmes.length; j++){
				if(content.indexOf(itmes[j][0])>=0){
					int i = content.indexOf(itmes[j][0]);
					while(i < len){
						int n = content.indexOf("}", i);
						// 占位符缺少右括号时不再截取
						if(n == -1){
							break;
						}
						String sub = content.substring(i, n+1);
						a = a.replace(sub,itmes[j][1]);
						i = content.indexOf(itmes[j][0], n);
						if(i == -1){
							i=content.length();
						}
					}
				}
			}
			// In GBK a Chinese character takes 2 bytes and an ASCII character 1, so 240 bytes hold
			// 120 Chinese or 240 ASCII characters.
			contentByte = a.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// When GBK encoding fails contentByte stays null and the too-long message is shown.
    	if (contentByte!=null&&contentByte.length <= 240){
    		//封装后保存微博信息
			ContentValues values = new ContentValues();
			// Each save stamps the current time and sets UpdateStatus to "1".
			values.put("EndUpdateDate",DateTime.getTimeString());
			values.put("TempContent",content);
			values.put("UpdateStatus", "1");
			User user = User.getInstance();
			String userId = String.valueOf(user.getId());
			String weiboType = String.valueOf(weiboset_sp_weibo_type.getSelectedItemPosition());
			// An existing row for this user and spinner position is updated. onCreate inserts
			// only the WeiboType 0 row, so when no row matches, a new one is inserted here.
			boolean saved = BaseActivity.db.update("t_weibo", values, "UserId=? and WeiboType=?", new String[]{userId,weiboType}) > 0;
			// The insert adds the same fixed columns that the onCreate seed writes, taking
			// WeiboType from the spinner position.
			if (!saved) {
				values.put("AccessToken","1");
				values.put("AccessTokenSecret","1");
				values.put("WeiboType",weiboset_sp_weibo_type.getSelectedItemPosition());
				values.put("ContentType",1);
				values.put("UserId",user.getId());
				saved = BaseActivity.db.insert("t_weibo", null, values) != -1;
			}
			GeneralHelper.toastLong(this,saved ? "保存成功!" : "保存失败,请稍后再试!");
    	}else{
    		GeneralHelper.toastLong(this,"您输入的内容过长，微博内容最多可输入140个字！");
    	}
    }
	
	public void log(String str) {
	    // Every message goes out at info level under the tag "override", prefixed with the class
	    // name.
	    Log.i("override", "SetWeiboActivity:"+str);
	}

}

/*
 * Edits a per-user weibo post template and the option to attach a screenshot. The screenshot flag
 * lives in XmlValue.weiboContent and in resources.xml, and the template text lives in the t_weibo
 * table, keyed by user id and weibo type. onCreate builds two one-row lists: one holds the
 * screenshot checkbox and the other holds the field-picker button. onWindowFocusChanged then wires
 * the buttons, the type spinner and the editor once, because the picker button only exists after
 * its list row has been laid out. Choosing a type loads its stored text, and saving writes the
 * text back after a GBK length check.
 */
package com.auto.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.bean.User;
import com.auto.utils.CreateXml;
import com.auto.utils.GeneralHelper;
import com.auto.utils.XmlValue;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *   微博设置Frame页面
 *
 */
public class WeiboContentSetActivity extends Activity {
	/**
	 * Backs the one-row list whose checkbox shows the screenshot flag; the other adapter backs the
	 * one-row list holding the field-picker button.
	 */
	private SimpleAdapter mWeibo_setting_Adapter;
	private SimpleAdapter mWeibo_content_Adapter;
	/**
	 * Guards onWindowFocusChanged, which runs on every focus change (for example after a dialog
	 * closes), so the listeners are attached only once.
	 */
	private boolean isLoad = false;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Both views are looked up in onWindowFocusChanged, so they are null until the first focus
	 * change.
	 */
	private Spinner spinner_weibo_type;
	private EditText txt_weibo_content;
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A window feature must be requested before setContentView, or the call throws.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.weibo_content_set);
			// Result code 0 is RESULT_CANCELED, and nothing in this class changes it.
			setResult(0);
			
			//初始化微博是否夹带截图
			ArrayList<HashMap<String,Object>> weibo_setting = new ArrayList<HashMap<String,Object>>();
			// SimpleAdapter binds a Boolean value to a Checkable view by setting its checked
			// state, so the isScreenshot entry ticks the checkbox.
			mWeibo_setting_Adapter = new SimpleAdapter(
					this, 
					weibo_setting, 
					R.layout.weibo_setting_template, 
					new String[] { "isScreenshot" }, 
					new int[] {  R.id.isScreenshot  }
					);
			ListView weibo_setting_view = (ListView) findViewById(R.id.weibo_content_list);
			weibo_setting_view.setAdapter(mWeibo_setting_Adapter);
			HashMap<String,Object> weibo_setting_map = new HashMap<String,Object>();
			boolean isScreenshot = false;
			// A stored value of "1" means the screenshot is attached; any other value leaves the
			// box unchecked.
			if(XmlValue.weiboContent.get("isSendPic").equals("1"))
				isScreenshot = true;
			weibo_setting_map.put("isScreenshot",isScreenshot);
			// The row is added after setAdapter, but the adapter reads this list when the ListView
			// lays out, so the row still appears.
			weibo_setting.add(weibo_setting_map);
			weibo_setting_view.setOnItemClickListener(mVinClickListener);
			
			//初始化用户定义的微博模板数据
			ArrayList<HashMap<String,String>> weibo_content = new ArrayList<HashMap<String,String>>();
			mWeibo_content_Adapter = new SimpleAdapter(
					this, 
					weibo_content, 
					R.layout.weibo_content_template, 
					new String[] { "btn_weibo_field" }, 
					new int[] {  R.id.btn_weibo_field  }
					);
			ListView weibo_content_view = (ListView) findViewById(R.id.weibo_content_template);
			weibo_content_view.setAdapter(mWeibo_content_Adapter);
			HashMap<String,String> content_map = new HashMap<String,String>();
			// SimpleAdapter sets this string as the button's text, because a Button is a TextView.
			content_map.put("btn_weibo_field","点击选择插入的属性");
			weibo_content.add(content_map);
			
		} catch (Exception e) {
			// Any failure is handed to BaseActivity.exceptionHandler, and whatever setup ran
			// before it stays in place.
			BaseActivity.exceptionHandler(e);
		}
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			if(!isLoad) {
				
				//车辆信息下拉选择事件
				Button btn_weibo_field = (Button) findViewById(R.id.btn_weibo_field);
				btn_weibo_field.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Labels come from R.array.content_set by position, so that array's order
						// must match the index chain below.
						ArrayAdapter<?> content_set = ArrayAdapter.createFromResource(WeiboContentSetActivity.this, R.array.content_set, android.R.layout.activity_list_item);
						String[] strArry = new String[content_set.getCount()];
						for(int i=0;i<content_set.getCount();i++)
							strArry[i] = content_set.getItem(i).toString();
							
						new AlertDialog.Builder(WeiboContentSetActivity.this).setTitle("请选择插入的属性").setIcon(R.drawable.ico_xiala).setItems(strArry,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String oldValue = txt_weibo_content.getText().toString();
								String newValue = "";
								int s;
								// The placeholder goes in at the cursor (at the end when there is
								// none) and the cursor is moved just past it, so several fields can
								// be added in a row.
								int index = txt_weibo_content.getSelectionStart();
								if (index < 0) index = oldValue.length();
								// Maps the dialog index to a placeholder; an index above 12 leaves
								// newValue empty, so nothing is inserted. Example: text "ab" with
								// the cursor at 1 and which 0 gives "a{品牌}b", and the cursor moves
								// to 1+4=5.
								if(which==0){
									newValue = "{品牌}";
								}else if(1==which){
									newValue = "{车系}";
								}else if(2==which){
									newValue ="{车型}"; 
								}else if(3==which){
									newValue = "{生产年份}";
								}else if(4==which){
									newValue = "{VIN码}";
								}else if(5==which){
									newValue = "{行驶里程}";
								}else if(6==which){
									newValue = "{行驶时间}";
								}else if(7==which){
									newValue = "{平均油耗}";
								}else if(8==which){
									newValue = "{当前时速}";
								}else if(9==which){
									newValue = "{最高时速}";
								}else if(10==which){
									newValue = "{最高转速}";
								}else if(11==which){
									newValue = "{最高油门位置}";
								}else if(12==which){
									newValue = "{当前总里程}"; 
								}
								StringBuffer sb = new StringBuffer(oldValue);  
								// The placeholder's length is taken before newValue is overwritten
								// with the whole text, because the cursor offset needs it.
								s= newValue.length();
								newValue = sb.insert(index, newValue).toString();
								txt_weibo_content.setText(newValue);
								txt_weibo_content.setSelection(index+s);
							}
						}).setNegativeButton("取消", null).show();
					}
				});
				
				//微博模板保存事件
				Button btn_weibo_save = (Button) findViewById(R.id.btn_weibo_save);
				btn_weibo_save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GeneralHelper.toastLong(WeiboContentSetActivity.this,"正在保存微博数据，请稍后...");
						String content = txt_weibo_content.getText().toString();
						byte[] contentByte = null;
						try {
							//将微博模板中配置的属性值转换成空值,再按GBK字节数判断是否超长。
							String[][] itmes = {{"{品牌","" },{ "{车系","" },
												{ "{车型","" },{ "{生产年份",""	},
												{ "{VIN码","" },{ "{行驶里程","", },
												{ "{行驶时间","", },{ "{平均油耗","", },
												{ "{当前时速","", },{ "{最高时速","", },
												{ "{最高转速","", },{ "{最高油门位置","", },
												{ "{当前总里程","" } };
							int len = content.length();
							String result = content;
							// For each prefix, every occurrence in the original content is cut up
							// to the next "}" and removed from result. Example: "速度{当前时速}km"
							// becomes "速度km", which is 6 GBK bytes.
							for(int j=0;j<itmes.length;j++){
								if (content.indexOf(itmes[j][0]) >= 0) {
									for (int i = content.indexOf(itmes[j][0]); i < len;) {
										int n = content.indexOf("}", i);
										// An occurrence with no later "}" ends the scan for that
										// prefix, so its text stays in result and is counted.
										if (n == -1) {
											break;
										}
										String sub = content.substring(i,n+1);
										result = result.replace(sub,itmes[j][1]);
										// The next occurrence is searched for from the closing
										// brace; when none is found, i is set to the length, which
										// ends the loop.
										i = content.indexOf(itmes[j][0], n);
										if (i == -1) {
											i = content.length();
										}
									}
								}
							}
							// In GBK each Chinese character is 2 bytes and ASCII is 1, so the
							// 240-byte limit allows 120 Chinese characters or 240 ASCII
							// characters.
							contentByte = result.getBytes("GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// A null byte array, which happens only when GBK is unsupported, is
						// treated as too long.
						if (contentByte == null
								|| contentByte.length > 240) {
							GeneralHelper.toastLong(WeiboContentSetActivity.this, "您输入的内容过长，微博内容最多可输入140个字！");
						} else {
							// The saved text is the original content with its placeholders, not
							// the stripped result. If no row matches the user and type, the update
							// changes nothing.
							ContentValues values = new ContentValues();
							values.put("EndUpdateDate",sdf.format(new Date()));							
							values.put("TempContent",content);
							values.put("UpdateStatus","1");
							User user = User.getInstance();
							String userId = String.valueOf(user.getId());
							// The spinner position, as a string ("0" or "1"), is the WeiboType
							// value used by both the save and the load.
							String weiboType = String.valueOf(spinner_weibo_type.getSelectedItemPosition());
							BaseActivity.db.update("t_weibo",values,"UserId=? and WeiboType=?",new String[]{userId,weiboType});
						}
					}
				});
				
				//微博类型下拉事件
				String countriesStr[] = { "新浪微博", "腾讯微博" };
				spinner_weibo_type = (Spinner) findViewById(R.id.spinner_weibo_type);
				ArrayAdapter<String> weiboTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,countriesStr);
				weiboTypeAdapter.setDropDownViewResource(R.layout.weibo_type_list);
				spinner_weibo_type.setAdapter(weiboTypeAdapter);
				// A Spinner also reports its initial selection after layout, so the template for
				// position 0 is loaded when the screen opens.
				spinner_weibo_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						//切换微博类型时，将模板数据加载到编辑框
						String weiboType = String.valueOf(position);
						// Matches on the current user and weibo type; with several rows the last
						// row's TempContent wins.
						Cursor weibo_cursor = BaseActivity.db.query("t_weibo",new String[]{},"UserId=? and WeiboType=?",new String[]{String.valueOf(User.getInstance().getId()),weiboType},null,null,null);
						String content="";
						if(weibo_cursor.getCount()>0){
							while (weibo_cursor.moveToNext()) {
								content = weibo_cursor.getString(weibo_cursor.getColumnIndex("TempContent"));
							}
						}
						// When there is no stored text, the default for the type is taken from
						// XmlValue.weiboContent (the SinaContent key for 0, TxContent for 1) and
						// saved, so the next load finds it.
						if(content==null||content.equals("")){
							if(weiboType.equals("0")){
								content = XmlValue.weiboContent.get("SinaContent");
							}else if(weiboType.equals("1")){
								content = XmlValue.weiboContent.get("TxContent");
							}
							User user = User.getInstance();
							String userId = String.valueOf(user.getId());
							// An existing row with empty text is updated; otherwise a new row is
							// created with empty token fields, which gives the save button a row
							// to update.
							if(weibo_cursor.getCount()>0){
								ContentValues values = new ContentValues();
								// This writes the default just loaded.
								values.put("TempContent",content);
								values.put("UpdateStatus","1");
								values.put("EndUpdateDate",sdf.format(new Date()));
								BaseActivity.db.update("t_weibo",values,"UserId=? and WeiboType=?",new String[]{userId,weiboType});
							}else{
								ContentValues weibo_values = new ContentValues();
								weibo_values.put("UserId",userId);
								weibo_values.put("AccessToken","");
								weibo_values.put("AccessTokenSecret","");
								weibo_values.put("WeiboType",weiboType);
								weibo_values.put("TempContent",content);						
								weibo_values.put("EndUpdateDate",sdf.format(new Date()));
								weibo_values.put("UpdateStatus","1");
								BaseActivity.db.insert("t_weibo",null,weibo_values);
							}
						}
						// Replaces whatever is in the editor, so unsaved edits are lost when the
						// type is switched.
						txt_weibo_content.setText(content);
						GeneralHelper.toastLong(WeiboContentSetActivity.this, "微博内容修改完成!!");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				
				//微博模板编辑文本框值改变事件
				txt_weibo_content = (EditText) findViewById(R.id.txt_weibo_content);
				// Fills the editor before the spinner's first callback, which then overwrites it
				// with the stored text.
				if(spinner_weibo_type.getSelectedItemPosition()==0){
					txt_weibo_content.setText(XmlValue.weiboContent.get("SinaContent"));
				}else if(spinner_weibo_type.getSelectedItemPosition()==1){
					txt_weibo_content.setText(XmlValue.weiboContent.get("TxContent"));
				}
				txt_weibo_content.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s){}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after){}
					
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count){}
				});		
				
				// Set only after all the wiring succeeds; if anything above throws, the next focus
				// change runs the setup again.
				isLoad=true;
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}
	
	/**
	 * Toggles the screenshot checkbox on a row click and stores the new state as "1" or "0".
	 */
	private AdapterView.OnItemClickListener mVinClickListener = new AdapterView.OnItemClickListener(){
	
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    	try{
	            // The row's root view must be a LinearLayout; otherwise the cast throws and the
	            // error goes to exceptionHandler.
	            LinearLayout linearLayout = (LinearLayout) view;
	            CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.isScreenshot); 
	            Map<String, String> map = new HashMap<String, String>();
				if(!checkBox.isChecked()){
	            	checkBox.setChecked(true);
	            	map.put("isSendPic", "1");
				}else{
					checkBox.setChecked(false);
					map.put("isSendPic", "0");
				}
				// Writes the flag to the ContentData node of resources.xml under the app files
				// directory; the in-memory value is updated only when that write reports success.
				boolean res = CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "ContentData", map);
				if (res){
					XmlValue.weiboContent.put("isSendPic", map.get("isSendPic"));
				}
	    	}catch(Exception e){
				BaseActivity.exceptionHandler(e);				
			}	    	
	    }    
	};
	
}

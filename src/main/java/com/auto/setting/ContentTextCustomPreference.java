/*
 * Edits the post template for the weibo type chosen in XmlValue.weiboContent ("0" or "1") from
 * inside a preference screen. Before it fills the view, onBindView calls loadWeiboTable, which
 * copies the current user's t_weibo row for that type into the ContentData section of
 * resources.xml and into XmlValue.weiboContent. The text box, spinner and buttons are then filled
 * from that map. The static temporaryContent carries the typed text from one bind to the next, and
 * getFocus asks the next bind to give focus back to the text box. Saving writes resources.xml
 * first, and only if that succeeds does it update the in-memory map and the t_weibo row with
 * UpdateStatus "1".
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.bean.User;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

/*
 * 用于言论设置——自定义模板的Preference定制
 */
public class ContentTextCustomPreference extends Preference{
	/**
	 * Static, so every instance shares it; when it is not empty, onBindView shows it instead of
	 * the stored template.
	 */
	public static String temporaryContent ="";	//临时保存的文本内容
	/**
	 * Set by the text box focus listener, then read and reset at the end of onBindView.
	 */
	public static boolean  getFocus= false; //获取焦点
	private Button btn = null;
	private Spinner mySpinner = null;
	private Button btnOk = null; 
	private EditText txt = null;
	/**
	 * Labels for the insert dialog; the position of each label picks the tag in the dialog
	 * handler, so R.array.content_set must keep the same order as cases 0 to 8.
	 */
	ArrayAdapter<CharSequence> content_set = null;
	private Context context;
	
	public ContentTextCustomPreference(Context context){
		super(context);
	}
	
	/**
	 * Only this constructor stores context and fills content_set, and both onBindView and the
	 * insert dialog use them.
	 */
	public ContentTextCustomPreference(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.context = context;
		content_set=ArrayAdapter.createFromResource(context,R.array.content_set, android.R.layout.activity_list_item);
		
	}
	
	public ContentTextCustomPreference(Context context, AttributeSet attr, int defStyle)
	{
		super(context,attr,defStyle);
	}
	
	@Override
	protected void onBindView(View view)
	{
		try{
			// Runs before the map is read so the text reflects the database row; it may also
			// rewrite selectWeibo and the template keys.
			this.loadWeiboTable(XmlValue.weiboContent.get("selectWeibo"));
			txt = (EditText)view.findViewById(R.id.text_content);
			mySpinner = (Spinner)view.findViewById(R.id.btn_select_weibo);
			btn = (Button)view.findViewById(R.id.btn_set);
			btnOk = (Button)view.findViewById(R.id.btn_ok);
			String txtValue = "";  //文本框的内容
			// A selectWeibo value other than "0" or "1" leaves txtValue empty.
			if(XmlValue.weiboContent.get("selectWeibo").equals("0"))
			{
				txtValue = XmlValue.weiboContent.get("SinaContent");
			}else if(XmlValue.weiboContent.get("selectWeibo").equals("1")){
				txtValue = XmlValue.weiboContent.get("TxContent");
			}
			// The literal text "NULL" stored in the XML is shown as an empty template.
			if (txtValue.equals("NULL")) {
				txtValue = "";
			}			
			// Pending text from an earlier bind wins over the stored template, so typing is kept
			// when the view is rebound.
			if((temporaryContent != null) && !("" == temporaryContent))
			{
				txtValue = temporaryContent;
			}
			txt.setText(txtValue); //文本内容显示
			ArrayAdapter<CharSequence> selectWeibo=ArrayAdapter.createFromResource(context,R.array.weibo_content_set, android.R.layout.simple_spinner_item);
			selectWeibo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinner.setAdapter(selectWeibo);
			mySpinner.setPrompt("选择微博模板");
			// selectWeibo is used directly as the spinner position; text that is not a number
			// throws, and exceptionHandler receives the error.
			mySpinner.setSelection(Integer.parseInt(XmlValue.weiboContent.get("selectWeibo")));
			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{			
				// Choosing a spinner item reloads that type, and loadWeiboTable also sets
				// selectWeibo to the position, so a later save targets the newly chosen type.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					loadWeiboTable(""+position);
					if (position == 0) {
						txt.setText(XmlValue.weiboContent.get("SinaContent")); 
					} else
					if(1 == position)
					{
						txt.setText(XmlValue.weiboContent.get("TxContent")); 
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}				
			});
			btn.setOnClickListener(new Button.OnClickListener() 	{
				public void onClick(View v) {
					// The dialog items are rebuilt from content_set on every click.
					String[] strArry = new String[ContentTextCustomPreference.this.content_set.getCount()];
					for (int i = 0; i < ContentTextCustomPreference.this.content_set.getCount(); i++)
					{
						strArry[i] = ContentTextCustomPreference.this.content_set.getItem(i).toString();
					}
					
					new AlertDialog.Builder(ContentTextCustomPreference.this.context)
							.setTitle("请选择插入的属性")
							.setIcon(R.drawable.ico_xiala)
							.setItems(strArry, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									String oldValue = ContentTextCustomPreference.this.txt.getText().toString();
									String newValue = "";
									// The tag is inserted at the cursor start; with no selection
									// it is appended at the end of the text.
									int index = ContentTextCustomPreference.this.txt.getSelectionStart();
									if (index < 0) index = oldValue.length();
								
									// A which above 8 leaves newValue empty, so nothing is
									// inserted.
									if (which == 0)
									{
										newValue = "{车型}";
									}
									else 
									if (1 == which)
									{
										newValue = "{VIN码}";
									}else 
									if (2 == which)
									{
										newValue = "{行驶里程}";	
									}else 
									if (3 == which)
									{
										newValue = "{行驶时间}";	
									}else 
									if (4 == which)
									{
										newValue = "{平均油耗}";	
									}else 
									if (5 == which)
									{
										newValue = "{最高时速}";	
									}else 
									if (6 == which)
									{
										newValue = "{最高转速}";	
									}else 
									if (7 == which)
									{
										newValue = "{最高油门位置}";	
									}else 
									if (8 == which)
									{
										newValue = "{当前总里程}";
									}
									// Example: oldValue "abc", cursor at 1, which 0 gives
									// "a{车型}bc"; index must not exceed the text length.
									StringBuffer sb = new StringBuffer(oldValue);								
									newValue = sb.insert(index, newValue).toString();									
									ContentTextCustomPreference.this.txt.setText(newValue);
									// Stored so the inserted tag survives a rebind before it is
									// saved.
									ContentTextCustomPreference.temporaryContent = ContentTextCustomPreference.this.txt.getText().toString();
								}								
							}).setNegativeButton("取消", null).show();
				}
			});
			//文本框焦点变化
			txt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {				
					// Fires on both gaining and losing focus, taking a snapshot of the text and
					// asking the next bind to restore focus.
					temporaryContent = ContentTextCustomPreference.this.txt.getText().toString();
					getFocus= true;
				}	
			});
			btnOk.setOnClickListener(new Button.OnClickListener() 	{
				public void onClick(View v) {
					// Holds only the key for the selected type; any other selectWeibo value sends
					// an empty map.
					Map<String, String> map = new HashMap<String, String>();
					if (XmlValue.weiboContent.get("selectWeibo").equals("0")) {
						map.put("SinaContent", txt.getText().toString());
					} else if (XmlValue.weiboContent.get("selectWeibo").equals("1")) {
						map.put("TxContent", txt.getText().toString());
					}
					temporaryContent = ContentTextCustomPreference.this.txt.getText().toString();
					// If the XML write fails, the in-memory map and the database stay unchanged
					// and no message is shown.
					if (CreateXml.xmlUpdateDemo(context.getFilesDir()+ "/data/resources.xml", "ContentData", map)) {// 更新成功
						if (XmlValue.weiboContent.get("selectWeibo").equals("0")) {
							XmlValue.weiboContent.put("SinaContent", txt.getText().toString());
						} else if (XmlValue.weiboContent.get("selectWeibo").equals("1")){
							XmlValue.weiboContent.put("TxContent", txt.getText().toString());
						}
						Toast.makeText(context, "微博模板保存成功", Toast.LENGTH_LONG).show();
						
						//把修改后的数据更新到数据库
						ContentValues values = new ContentValues();
						values.put("TempContent",txt.getText().toString());
						values.put("UpdateStatus","1");
						User user = User.getInstance();
						// The row is found by user id and type; loadWeiboTable inserted one during
						// bind if none existed.
						BaseActivity.db.update("t_weibo", values, "UserId=? and WeiboType=?", new String[]{user.getId()+"",XmlValue.weiboContent.get("selectWeibo")});		
				   }
					
				}
			});
			// Takes a snapshot of the final text so the next bind shows it.
			temporaryContent = txt.getText().toString();
			super.onBindView(view); 
			// Focus is restored only after super.onBindView has bound the view.
			if (getFocus) {
				txt.setFocusable(true);
				txt.requestFocus();
				txt.setFocusableInTouchMode(true);
				getFocus = false;
			}
		}catch(Exception e)
		{
			BaseActivity.exceptionHandler(e);
		}		
	}
	
	/**
	 * Inflates set_content, which must contain text_content, btn_select_weibo, btn_set and btn_ok
	 * for onBindView.
	 */
	@Override 
	protected View onCreateView(ViewGroup parent)
	{
		return LayoutInflater.from(getContext()).inflate(R.layout.set_content, parent, false);
	}
	
	/**
	 * 加载微博模板的内容
	 * @param type 微博类型
	 */
	private void loadWeiboTable(String type){
		// Reads TempContent for the user and type. With no row, it seeds content from the XML map
		// and inserts a row. Either way it writes content and selectWeibo to resources.xml, and on
		// success to XmlValue.weiboContent. A type other than "0" or "1" writes only selectWeibo.
		Cursor cur = null;
		try {
		   User user = User.getInstance();
		   //读取t_weibo表中的内容进行初始化，但是初始化的时候更新XML数据可以优化
		   cur = BaseActivity.db.query("t_weibo", new String[]{"TempContent"}, "UserId=? and WeiboType=?", new String[]{user.getId()+"",type}, null, null, null);
		   // Positions the cursor on the first row so getString(0) can read it below.
		   cur.moveToFirst();
		   //表中没有数据
		   if(cur.getCount() == 0)
		   {
			   String content = "";
			   if(type.equals("0"))
			   {
				   content = XmlValue.weiboContent.get("SinaContent");
			   }else if(type.equals("1"))
			   {
				   content = XmlValue.weiboContent.get("TxContent");
			   }
			   ContentValues weibo_values = new ContentValues();
			   weibo_values.put("UserId", user.getId());  //用户ID
			   weibo_values.put("WeiboType", type); //微博类型
			   weibo_values.put("TempContent", content); //内容
			   weibo_values.put("UpdateStatus", "1");
			   BaseActivity.db.insert("t_weibo", null, weibo_values);
			   
				//把请求与获取的数据更新到XML  ContentData
				Map<String, String> map = new HashMap<String, String>();
				
				if(type.equals("0"))
				{
					map.put("SinaContent", content); 
				}else if(type.equals("1"))
				{
					map.put("TxContent", content);
				}
				map.put("selectWeibo", type);
				if (CreateXml.xmlUpdateDemo(context.getFilesDir()+ "/data/resources.xml", "ContentData", map)) {// 更新成功
					if(type.equals("0"))
					{
						XmlValue.weiboContent.put("SinaContent", content); 
					}else if(type.equals("1"))
					{
						XmlValue.weiboContent.put("TxContent", content);
					}
					XmlValue.weiboContent.put("selectWeibo", map.get("selectWeibo"));
				}
		   }else
		   {
			   //存在数据，将内容更新进XML ContentData
				Map<String, String> map = new HashMap<String, String>();
				String content = cur.getString(0);
				if(type.equals("0"))
				{
					map.put("SinaContent", content); 
				}else if(type.equals("1"))
				{
					map.put("TxContent", content);
				}
				map.put("selectWeibo", type);
				if (CreateXml.xmlUpdateDemo(context.getFilesDir()+ "/data/resources.xml", "ContentData", map)) {// 更新成功
					if(type.equals("0"))
					{
						XmlValue.weiboContent.put("SinaContent", content); 
					}else if(type.equals("1"))
					{
						XmlValue.weiboContent.put("TxContent", content);
					}
					XmlValue.weiboContent.put("selectWeibo", map.get("selectWeibo"));
				}
		   }
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		} finally {
			// The cursor is closed on every path, including when an exception is thrown.
			if (cur != null) cur.close();
		}
	}
}

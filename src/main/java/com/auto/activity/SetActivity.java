/*
 * Settings screen that loads the app's switches into static fields, shows them, and writes changes
 * back when the user taps. The network-location, auto-connect, WIFI-only-upload and OBD-type
 * switches live in the CONFIGURE_FILE_NAME preferences file, and the collision alarm lives in the
 * t_remind row whose Type is 1. initSetting fills the static fields from both stores, and
 * initUiSettting copies them onto the widgets. A single click listener dispatches on view id and
 * updates the stored value and the matching static field together. Changing the OBD type starts a
 * DisconnectThread and reports back through myHandler, and the disconnectThread field allows one
 * switch at a time.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.bean.MyNet;
import com.auto.bean.User;
import com.auto.bean.Version;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.soft.update.DownloadSoftThread;
import com.auto.soft.update.WifiUpdateActivity;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.SoftwareUpdateHelper;
import com.auto.utils.XmlValue;

/**
 * <p>
 * 类名:设置Activity
 * <p>
 * 功能描述:显示软件各种属性的设置，如更新、版本、用户等
 */
public class SetActivity extends Activity {

	/**
	 * Preference keys in CONFIGURE_FILE_NAME; initSetting reads each one with its own default and
	 * the click handlers write them back.
	 */
	public static final String CONFIGURE_LOCATED_BY_NETWORT = "CONFIGURE_LOCATED_BY_NETWORT";
	public static final String CONFIGURE_AUTO_CONNECT_BLUE = "CONFIGURE_AUTO_CONNECT_BLUE";
	public static final String CONFIGURE_ONLY_WIFI_UPLOAD = "CONFIGURE_ONLY_WIFI_UPLOAD";
	public static final String CONFIGURE_OBD_CONNECT_TYPE = "OBD_CONNECT_TYPE";
	public static final String CONFIGURE_MAIN_EXIT = "CONFIGURE_MAIN_EXIT";
	public static final String CONFIGURE_FILE_NAME = "set_configure";

	/**
	 * Values stored under CONFIGURE_OBD_CONNECT_TYPE; the UI code tests only for
	 * OBD_TYPE_BLUETOOTH, so any other string is shown as WIFI.
	 */
	public static final String OBD_TYPE_BLUETOOTH = "BLUETOOTH";
	public static final String OBD_TYPE_WIFI = "WIFI";

	private Button set_version, set_user, set_weibo, set_back, set_logout, set_update, set_integral;
	private Button set_edit_vin;
	private Button set_car_info;
    private Button set_btn_collision;
	private Button set_about; // 关于
	private Button set_help; // 帮助
	private Button set_propose; // 建议

	private Activity context;

	/**
	 * Static copies of the switches that other classes read; initSetting overwrites these initial
	 * values, with true as the default for auto connect and WIFI-only upload when no key is stored
	 * yet.
	 */
	public static boolean isUsedNetWorkLocated = false;// 是否使用网络定位的开关
	public static boolean isBlueAutoConnect = false;// 自动连接OBD蓝牙设备的开关
	public static boolean isOnlyWifiUpload = false;// 是否仅WIFI环境下才上传数据的开关

	/**
	 * Holds OBD_TYPE_BLUETOOTH or OBD_TYPE_WIFI; it is changed only together with the stored
	 * preference in the switch paths.
	 */
	public static String obdConnectType = "BLUETOOTH"; // 自动连接OBD的类型
	/**
	 * Mirrors IsUse of the t_remind row with Type 1: 0 gives false, any other value gives true.
	 */
	public static boolean isCollision = false; // 是否开启碰撞报警
	
	private CheckBox set_cb_network_locate_network;// 使用网络定位开关
	private CheckBox set_cb_auto_connect;// 自动连接蓝牙与OBD设备的开关
	private LinearLayout set_ll_auto_connect;// 自动连接的区块
	private LinearLayout set_ll_auto_connectType;// 自动连接蓝牙或连接WIFI(OBD设备)功能块
	private LinearLayout set_ll_network_locate_network;// 使用网络定位功能块
	private CheckBox set_cb_only_wifi_upload;// 仅WIFI环境上传数据的开关
	private TextView set_tv_auto_connectType;// 显示“蓝牙”或“WIFI”
	private ImageView set_iv_auto_connectType;// 蓝牙与WIFI设备的自动连接与连接方式转换开关
    
    private ImageView set_iv_collision;//碰撞设置开关

	// 初始化视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		context = this;
		set_version = (Button) findViewById(R.id.set_version);
		set_user = (Button) findViewById(R.id.set_user);
		set_weibo = (Button) findViewById(R.id.set_weibo);
		set_back = (Button) findViewById(R.id.set_back);
		set_logout = (Button) findViewById(R.id.set_logout);
		set_update = (Button) findViewById(R.id.set_update);
		set_integral = (Button) findViewById(R.id.set_integral);
		set_edit_vin = (Button) findViewById(R.id.set_edit_vin);
		set_car_info = (Button) findViewById(R.id.set_car_info);
		set_about = (Button) findViewById(R.id.set_about);
		set_help = (Button) findViewById(R.id.set_help);
		set_propose = (Button) findViewById(R.id.set_propose);
        set_btn_collision = (Button) findViewById(R.id.set_btn_collision);
		//网络开关相关的控价
		set_ll_network_locate_network = (LinearLayout) findViewById(R.id.set_ll_network_locate_network);
		set_cb_network_locate_network = (CheckBox) findViewById(R.id.set_cb_network_locate_network);
		//自动连接的控件
		set_ll_auto_connect = (LinearLayout) findViewById(R.id.set_ll_auto_connect);
		set_ll_auto_connectType = (LinearLayout) findViewById(R.id.set_ll_auto_connectType);
		set_cb_auto_connect = (CheckBox) findViewById(R.id.set_cb_auto_connect);
		set_cb_only_wifi_upload = (CheckBox) findViewById(R.id.set_cb_only_wifi_upload);
		set_tv_auto_connectType = (TextView) findViewById(R.id.set_tv_auto_connectType);
		set_iv_auto_connectType = (ImageView) findViewById(R.id.set_iv_auto_connectType);
        
        set_iv_collision = (ImageView) findViewById(R.id.set_iv_collision);

		// 设置监听器
		set_version.setOnClickListener(myClickListener);
		set_weibo.setOnClickListener(myClickListener);
		set_back.setOnClickListener(myClickListener);
        set_btn_collision.setOnClickListener(myClickListener);
		set_cb_auto_connect.setOnClickListener(myClickListener);
		set_cb_network_locate_network.setOnClickListener(myClickListener);
		set_cb_only_wifi_upload.setOnClickListener(myClickListener);

		set_ll_auto_connectType.setOnClickListener(myClickListener);
		set_iv_auto_connectType.setOnClickListener(myClickListener);
        set_iv_collision.setOnClickListener(myClickListener);
		
		
		set_update.setOnClickListener(myClickListener);
		set_about.setOnClickListener(myClickListener);
		set_help.setOnClickListener(myClickListener);
		set_user.setOnClickListener(myClickListener);
		set_propose.setOnClickListener(myClickListener);
		set_logout.setOnClickListener(myClickListener);
		set_edit_vin.setOnClickListener(myClickListener);
		set_car_info.setOnClickListener(myClickListener);

		// 获取开关的在xml中保存的值，并且进行相关赋值
		initSetting(context);
		initUiSettting();

		log("auto_connect_bluetooth:" + isBlueAutoConnect + ",located_by_network:" + isUsedNetWorkLocated
				+ ",only_wifi_upload:" + isOnlyWifiUpload);

		// The version label comes from parsing the bundled res/xml/version resource rather than
		// from the package info.
		SoftwareUpdateHelper suh = new SoftwareUpdateHelper();
		Version localVersion = suh.parseXml(getResources().getXml(R.xml.version));
		set_version.setText("版本：" + localVersion.getVersionNum());
		set_user.setText("用户：" + User.getInstance().getUserName());
		set_integral.setText("积分：" + User.getInstance().getIntegral());

	}

	/**
	 * 静态初始化设置，读取保存的开关配置，并初始化碰撞报警的状态
	 * 
	 * @param context
	 */
	public static void initSetting(Context context) {
		// Being static, this can run from any Context. Missing keys fall back to false for network
		// location, true for auto connect, true for WIFI-only upload and BLUETOOTH for the OBD
		// type.
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIGURE_FILE_NAME, Context.MODE_PRIVATE);
		isUsedNetWorkLocated = preferences.getBoolean(
				CONFIGURE_LOCATED_BY_NETWORT, false);
		isBlueAutoConnect = preferences.getBoolean(
				CONFIGURE_AUTO_CONNECT_BLUE, true);
		isOnlyWifiUpload = preferences.getBoolean(CONFIGURE_ONLY_WIFI_UPLOAD,
				true);
		obdConnectType = preferences.getString(CONFIGURE_OBD_CONNECT_TYPE,
				OBD_TYPE_BLUETOOTH);
        
        // Only the first Type 1 row is read. If none exists, one is inserted with IsUse 0,
        // XmlValue.msg2 as content and the current time, so updateCollisionDb and the collision
        // toggle later find a row to work on.
        Cursor cursor = BaseActivity.db.rawQuery("Select * from t_remind where Type is 1",null);
            if(cursor.getCount()>0){
                cursor.moveToNext();
                //IsUse
                int isUse=cursor.getInt(cursor.getColumnIndex("IsUse"));
                // Example: IsUse 2 also counts as enabled, since only 0 maps to false.
                if (isUse==0) {
					isCollision=false;
				}else {
					isCollision=true;
				}
            }else {
            	ContentValues cv = new ContentValues();
			    cv.put("Type", 1);
			    cv.put("IsUse", 0);
			    cv.put("Content", XmlValue.msg2);
			    cv.put("Time",DateTime.getTimeString());
			    BaseActivity.db.insert("t_remind", null, cv);
			    isCollision=false;
			}
	}

	/**
	 * UI展现初始化
	 */
	public void initUiSettting() {

		// Each checkbox shows its static field directly; no listener fires from setChecked here
		// because only click listeners are attached.
		set_cb_auto_connect.setChecked(isBlueAutoConnect);// 自动连接设备的开关的显示
		set_cb_network_locate_network.setChecked(isUsedNetWorkLocated); // 网络定位开关，系统设置
		set_cb_only_wifi_upload.setChecked(isOnlyWifiUpload);// 是否仅WIFI情况下才上传开关

		if (obdConnectType.equals(SetActivity.OBD_TYPE_BLUETOOTH)) {
			set_tv_auto_connectType.setText("(蓝牙)");
			set_iv_auto_connectType.setImageResource(R.drawable.switch_blue);
		} else {
			set_tv_auto_connectType.setText("WIFI");
			set_iv_auto_connectType.setImageResource(R.drawable.switch_wifi);
		}
        
        // With the alarm on, impact detection is initialised each time this runs, that is, each
        // time the screen is created.
        if (isCollision) {
			set_iv_collision.setImageResource(R.drawable.on);
			SensorsService.vehicleImpactInit();
		}else {
			set_iv_collision.setImageResource(R.drawable.off);
		}

	}

	
	
	/**
	 * 更改碰撞报警的数据库状态
	 * @param iscollision 是否开启碰撞报警的状态
	 */
	public void updateCollisionDb(boolean iscollision){
		// Writes IsUse 1 or 0 to every t_remind row with Type 1; with no such row nothing changes,
		// which is why initSetting inserts one.
		ContentValues cv = new ContentValues();
		if (iscollision) {
			 cv.put("IsUse", 1);			
		}else {
			cv.put("IsUse", 0);	
		}
	    BaseActivity.db.update("t_remind", cv, "Type is ?", new String[]{"1"}); 
	}
	
	
	
	/**
	 * 功能描述：按键的点击事件监听器，通过ID获取点击的按键，并进行相应的处理
	 */
	int pressIndex = 0;
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// 连续点击版本按钮多次进入到调试页面
			if (id == R.id.set_version) {
				User.getInstance().getUserName();
				pressIndex++;
				if (pressIndex > 10) {
					pressIndex = 0;
					Intent it = new Intent(SetActivity.this,
							DebugActivity.class);
					startActivity(it);
				}

			} else if (id == R.id.set_user) {
				pressIndex++;
				if (pressIndex > 20) {
					pressIndex = 0;
					Intent it = new Intent(SetActivity.this,
							DebugActivity.class);
					startActivity(it);
				}
			} else if (id == R.id.set_weibo) {
				Intent it = new Intent(SetActivity.this, SetWeiboActivity.class);
				startActivity(it);
			} else if (id == R.id.set_back) {
				finish();
			} 
            else if(id==R.id.set_iv_collision)
            {
                // The flag is flipped first. When turning on, the Phone column of the Type 1 row
                // decides: a non-empty number shows the on image and starts impact detection. A
                // null or empty number flips the flag back, asks for a number and opens
                // CollisionActivity.
                isCollision=!isCollision;
				if (isCollision) {
					 Cursor cursor = BaseActivity.db.rawQuery("select * from t_remind where Type is 1", null);
	                    if(cursor.getCount()>0){
	                        cursor.moveToNext();
	                        String phone=cursor.getString(cursor.getColumnIndex("Phone"));
	                        if (phone!=null&&phone.length()>0) {
								 set_iv_collision.setImageResource(R.drawable.on);
								 SensorsService.vehicleImpactInit();
							}else {//未设置手机号码
								isCollision=!isCollision;
								GeneralHelper.toastShort(context, "请先设置手机号码！");
								Intent it = new Intent(context, CollisionActivity.class);
								startActivity(it);
							}
	                    }
				}else {
					set_iv_collision.setImageResource(R.drawable.off);
				}
				
				// Stores the flag as it ends up after the branch above, so a toggle refused for
				// lack of a phone number stores IsUse 0.
				updateCollisionDb(isCollision); 
            }

            else if (id == R.id.set_cb_network_locate_network) {// 改变网络定位的开关
				// By the time onClick runs, the click has already toggled the checkbox, so
				// isChecked() is the state the user asked for.
				set_cb_network_locate_network
						.setChecked(set_cb_network_locate_network.isChecked());
				boolean isChecked = set_cb_network_locate_network.isChecked();
				if (isChecked) {
					// Enabling asks for confirmation: "开启" stores true and checks the box, "取消"
					// stores false and unchecks it, so preference, field and checkbox stay in
					// step.
					AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this)
							.setTitle("是否启用网络定位？")
							.setMessage(
									"当手机GPS搜索不到时,可启用网络定位辅助记录行程.\n提示:通过网络定位记录行程可能会出现打点偏移的现象！\n该功能需要耗费流量！");
					builder.setPositiveButton("开启",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									GeneralUtils.toastLong(SetActivity.this,
											"网络辅助定位已开启！");
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									preferences
											.edit()
											.putBoolean(
													CONFIGURE_LOCATED_BY_NETWORT,
													true).commit();
									SetActivity.isUsedNetWorkLocated = true;
									set_cb_network_locate_network
											.setChecked(true);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									preferences
											.edit()
											.putBoolean(
													CONFIGURE_LOCATED_BY_NETWORT,
													false).commit();
									SetActivity.isUsedNetWorkLocated = false;
									set_cb_network_locate_network
											.setChecked(false);
								}

							});
					builder.show();
				} else {
					// Disabling needs no confirmation; preference, static field and checkbox are
					// all set to false at once.
					SharedPreferences preferences = getSharedPreferences(
							CONFIGURE_FILE_NAME, Context.MODE_PRIVATE);
					preferences.edit()
							.putBoolean(CONFIGURE_LOCATED_BY_NETWORT, false)
							.commit();
					SetActivity.isUsedNetWorkLocated = false;
					set_cb_network_locate_network.setChecked(false);
					GeneralUtils.toastLong(SetActivity.this, "通过网络定位记录行程已经取消！");
				}
			} else if (id == R.id.set_cb_auto_connect) {
				// Both directions of the auto-connect switch are confirmed by a dialog whose
				// buttons set the preference, the static field and the checkbox together.
				set_cb_auto_connect.setChecked(set_cb_auto_connect.isChecked());
				boolean isChecked = set_cb_auto_connect.isChecked();
				if (isChecked) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SetActivity.this)
							.setTitle("是否启用自动连接？")
							.setMessage("启动后软件会自动搜索并连接OBD设备。(建议开启！)");
					builder.setPositiveButton("开启",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putBoolean(
											CONFIGURE_AUTO_CONNECT_BLUE, true);
									editor.commit();
									SetActivity.isBlueAutoConnect = true;
									set_cb_auto_connect.setChecked(true);
									// Confirming auto connect sends the "startAllThread" broadcast
									// so that connecting can begin without leaving this screen.
									Intent it = new Intent("startAllThread");
									sendBroadcast(it);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putBoolean(
											CONFIGURE_AUTO_CONNECT_BLUE, false);
									editor.commit();
									SetActivity.isBlueAutoConnect = false;
									GeneralUtils
											.toastLong(SetActivity.this,
													"自动连接OBD设备,未启用！软件将无法自动连接OBD设备！");
									set_cb_auto_connect.setChecked(false);
								}

							});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SetActivity.this)
							.setTitle("是否取消自动连接?")
							.setMessage(
									"取消后软件将无法自动搜索并连接OBD设备，将导致部分功能的无法正常使用！");
					builder.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putBoolean(
											CONFIGURE_AUTO_CONNECT_BLUE, false);
									editor.commit();
									SetActivity.isBlueAutoConnect = false;
									set_cb_auto_connect.setChecked(false);
									GeneralUtils
											.toastLong(SetActivity.this,
													"自动连接OBD设备,未启用！软件将无法自动连接OBD设备！");
								}
							});
					// Refusing to disable writes true back and rechecks the box, undoing the
					// toggle the click already made.
					builder.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											CONFIGURE_FILE_NAME,
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putBoolean(
											CONFIGURE_AUTO_CONNECT_BLUE, true);
									editor.commit();
									SetActivity.isBlueAutoConnect = true;
									set_cb_auto_connect.setChecked(true);
									dialog.dismiss();
								}

							});
					builder.show();
				}
			}else if(id==R.id.set_iv_auto_connectType){
				// Tapping the image always requests the type opposite to the current
				// obdConnectType.
				if(obdConnectType.equals(OBD_TYPE_BLUETOOTH)){
					switchConnectType(OBD_TYPE_WIFI);
				}else{
					switchConnectType(OBD_TYPE_BLUETOOTH);
				}
			}
			// 软件更新
			else if (id == R.id.set_update) {
				// Checks connectivity with MyNet first. The update check uses the helper held by
				// DownloadSoftThread and compares against the bundled version resource;
				// WifiUpdateActivity opens only when an update exists.
				MyNet myNet = new MyNet();
				if (myNet.checkNet()) {
					SoftwareUpdateHelper software = DownloadSoftThread
							.getSoftwareUpdateHelper();
					boolean isOk = software
							.isExistUpdate(context.getResources().getXml(
									R.xml.version));
					if (isOk) {
						Activity context = SetActivity.this;
						Intent intent = new Intent(context, WifiUpdateActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(SetActivity.this, "当前版本已经是最新的啦!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SetActivity.this, "没有网络，请检查网络!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.set_about) {
				Activity context = SetActivity.this;
				Intent it = new Intent(context, AboutActivity.class);
				startActivity(it);
			} else if (id == R.id.set_help) {
				Activity context = SetActivity.this;
				Intent it = new Intent(context, HelpActivity.class);
				startActivity(it);
			} else if (id == R.id.set_propose) {
				Activity context = SetActivity.this;
				Intent it = new Intent(context, FeedBackActivity.class);
				startActivity(it);
			}
            // This switch runs after the if-chain on every click. Its case ids are not handled
            // above, so each click acts in only one place.
            switch (id) {
            case R.id.set_btn_collision:
            Activity context = SetActivity.this;
            Intent it = new Intent(SetActivity.this, CollisionActivity.class);
            startActivity(it); 
            break;
            
            case R.id.set_logout:// 退出账号
                AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this)
                    .setTitle("退出当前账号？");
                builder.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                            int which) {
					    // Logout sets the stop flag for Bluetooth connecting and changes IsLogin
					    // from "0" to "1" on every matching t_user row. It then sets the two
					    // MainActivity flags before closing this screen.
					    BaseActivity.isStopConnectBluetooth = true;
					    ContentValues cv = new ContentValues();
					    cv.put("IsLogin", "1");
					    BaseActivity.db.update("t_user", cv, "IsLogin=?", new String[] { "0" });
					    MainActivity.isLogout = true;// 退出登录了
					    MainActivity.is_logout_r = true;
					    finish();
                        }
                    });
                builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                            int which) {
                        }
                    });
                builder.show();
                break;

            case R.id.set_car_info:
                Intent carIt = new Intent(SetActivity.this,
                    SetCarInfoActivity.class);
                startActivity(carIt);
                break;
            case R.id.set_edit_vin:
                Intent vinIt = new Intent(SetActivity.this,
                    ChangeVinActivity.class);
                startActivity(vinIt);
                break;

            case R.id.set_cb_only_wifi_upload:// 仅WIFI环境上传数据的开关处理
                // The WIFI-only switch has no confirmation: the toggled state goes straight into
                // the static field and the preference, followed by a toast naming the new mode.
                set_cb_only_wifi_upload
                    .setChecked(set_cb_only_wifi_upload
                        .isChecked());
                boolean isChecked = set_cb_only_wifi_upload
                    .isChecked();
                SetActivity.isOnlyWifiUpload = isChecked;
                SharedPreferences preferences = getSharedPreferences(
                    CONFIGURE_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(CONFIGURE_ONLY_WIFI_UPLOAD,
                    isChecked);
                editor.commit();
                if (isChecked) {
                    GeneralUtils.toastLong(SetActivity.this,
                        "仅WIFI环境上传数据已开启！");
                } else {
                    GeneralUtils.toastLong(SetActivity.this,
                        "2G/3G环境上传数据已启用！");
                }
                break;
            }
		}
	};
	
	/**
	 * Created on the UI thread, so handleMessage runs there. That lets the end of a
	 * DisconnectThread show a toast and clear disconnectThread, which allows the next type switch.
	 * The message's what value is not read.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GeneralHelper.toastShort(context, "切换成功！");
			disconnectThread = null;
		}
	};

	/**
	 * Non-null from the start of a type switch until myHandler receives the thread's message;
	 * while it is set, further switch requests only show a "please wait" toast.
	 */
	Thread disconnectThread;

	/**
	 * 切换车载蓝牙与WIFI连接状况
	 * obdType:"BLUETOOTH" 或 "WIFI"
	 */
	private void switchConnectType(String obdType) {

		// While the Bluetooth service is connected or in its protocol stage, the user must confirm
		// because the link will drop. Otherwise the switch runs at once.
		log(obdType);
		// 蓝牙服务状态为2或4时，需用户确认后才切换
		if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED
				|| BluetoothService.getState() == BluetoothService.STATE_PROTOCOLING) {
			showDisconnectDialog(obdType);
		} else {
			if (disconnectThread == null) {
				GeneralHelper.toastShort(context, "正在切换中,请稍候...");
				// The thread starts before closeBluetooth, so its one-second wait overlaps the
				// close. The image and the stored type change right away, without waiting for the
				// thread.
				disconnectThread = new DisconnectThread();
				disconnectThread.start();
				BluetoothService.closeBluetooth();
				switchImg(obdType);
				obdConnectType = obdType;
				SharedPreferences pre = getSharedPreferences(
						CONFIGURE_FILE_NAME, Context.MODE_PRIVATE);
				pre.edit().putString(CONFIGURE_OBD_CONNECT_TYPE, obdConnectType)
						.commit();
			} else {
				GeneralHelper.toastShort(context, "正在切换,请稍候...");
			}
		}
	}

	/**
	 * 断开连接的线程：停止蓝牙连接，休眠1秒，开启了自动连接时再通知重新连接
	 */
	class DisconnectThread extends Thread{
		/**
		 * Sets BaseActivity.isStopConnectBluetooth and does not clear it. After a 1000 ms pause it
		 * broadcasts "startAllThread" only when auto connect is on, then notifies myHandler. An
		 * interrupt only cuts the pause short.
		 */
		public void run() {
			BaseActivity.isStopConnectBluetooth = true;
			try {
				//等待1秒，确保连接关闭
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(isBlueAutoConnect){
				Intent idx = new Intent("startAllThread");
				sendBroadcast(idx);
			}
			myHandler.sendEmptyMessage(1);
		}
	}
	
	
	
	/***
	 * 
	 * @param obdType "BLUETOOTH"|"WIFI"
	 */
	private void showDisconnectDialog(final String obdType) {
		 // "切换" repeats the steps of the unconnected path in switchConnectType, including the
		 // disconnectThread guard. "取消" only cancels the dialog, so obdConnectType and the stored
		 // type stay as they were.
		 new AlertDialog.Builder(context).setTitle("切换OBD类型")
         .setMessage("切换OBD类型会中断当前连接，是否切换?")
         .setPositiveButton("切换", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
					if (disconnectThread == null) {
						GeneralHelper.toastShort(context, "正在切换中,请稍候...");
						disconnectThread = new DisconnectThread();
						disconnectThread.start();
						BluetoothService.closeBluetooth();
						switchImg(obdType);
						// 保存OBD设备的连接类型
						obdConnectType = obdType;
						SharedPreferences pre = getSharedPreferences(
								CONFIGURE_FILE_NAME, Context.MODE_PRIVATE);
						pre.edit()
								.putString(CONFIGURE_OBD_CONNECT_TYPE,
										obdConnectType).commit();
					} else {
						GeneralHelper.toastShort(context, "正在切换,请稍候...");
					}
                     
                 }
         })
         .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                	 dialog.cancel();
                 }
         })
         .create().show();
	}
	
	
	/**
	 * 切出连接Obd类型的图片
	 */
	private void switchImg(String obdType){
		// The constant comes first in equals, so a null obdType selects the WIFI image without
		// throwing.
		if(OBD_TYPE_BLUETOOTH.equals(obdType)){
			set_iv_auto_connectType.setImageResource(R.drawable.switch_blue);
		}else{
			set_iv_auto_connectType.setImageResource(R.drawable.switch_wifi);
		}
	}

	public void newDialog() {

	}



	/**
	 * Every message is logged at info level under the tag "override SetActivity", prefixed with a
	 * colon.
	 */
	public void log(String text) {
		Log.i("override SetActivity", ":" + text);

	}
}

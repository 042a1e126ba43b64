/*
 * Backs up the app's SQLite database to external storage, restores it, and moves the live database
 * between internal and external storage. All button clicks go to one shared listener. It routes
 * them to backupData_v2 (encrypt into a timestamped file, then rename it to a fixed name),
 * insertData_v2 (delete the current database file, then decrypt the backup into its place) or the
 * storage-move flow. The move flow saves the chosen location in the set_configure preferences and
 * copies the file. It checks that the copy opens and has a t_user row, and only then switches
 * DbUtils to it and offers to delete the source. The isBackupSuccess field carries a backup's
 * result back to the click handler, which uses it to decide whether to show the success dialog.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auto.utils.DateTime;
import com.auto.utils.DbPassword;
import com.auto.utils.DbUtils;
import com.auto.utils.FileUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class BackupDbActivity extends Activity {

	Button btn_support_back;
	Button btn_backup_leading_in;
	Button btn_backup_backup_to_sd;
	Button btn_backup_change_db_store;//更改数据保存位置
	TextView tv_backup_backup_to_sd_path;//备份完成显示的备份路径
	TextView iv_backup_instrution;
	Context context;
	/**
	 * Fallback database location. The restore methods build their own default from the data field
	 * and packageName, and only DB_NAME is reused by them and by getDbFile.
	 */
	String DB_PATH ="/data/data/com.auto.activity/databases/";
	String DB_NAME = "auto_king_db";
	/**
	 * Fixed file name of the latest backup inside SD_BACKUP_DIR on external storage. Each backup
	 * is first written under this name plus a timestamp and then renamed to it.
	 */
	String SD_BACKUP_NAME = "auto_data_backup";
	String SD_BACKUP_DIR = "qcwp";
	String packageName = "com.auto.activity";

	/**
	 * Root of the device data partition. It is joined with "/data/<package>/databases/" to rebuild
	 * the app's database folder when the real path cannot be read.
	 */
	File data = Environment.getDataDirectory();
	/**
	 * Written by backupData_v2 and read right after it returns. It is reset to false at the start
	 * of each call, so a true left by an earlier backup never shows the success dialog.
	 */
	boolean isBackupSuccess = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		// Kept so the anonymous listeners and dialogs below can reach the activity.
		context = this;
		// Registered with MyApplication here and removed again in onDestroy, so the two calls must
		// stay paired.
		MyApplication.getInstance().addActivity(this);
		btn_support_back = (Button)findViewById(R.id.btn_support_back);
		btn_backup_leading_in = (Button)findViewById(R.id.btn_backup_leading_in);
		btn_backup_backup_to_sd = (Button)findViewById(R.id.btn_backup_backup_to_sd);
		tv_backup_backup_to_sd_path = (TextView)findViewById(R.id.tv_backup_backup_to_sd_path);
		iv_backup_instrution = (TextView)findViewById(R.id.iv_backup_instrution);
		btn_backup_change_db_store = (Button)findViewById(R.id.btn_backup_change_db_store);
		
		btn_support_back.setOnClickListener(myClickListener);
		btn_backup_leading_in.setOnClickListener(myClickListener);
		btn_backup_backup_to_sd.setOnClickListener(myClickListener);
		iv_backup_instrution.setOnClickListener(myClickListener);
		btn_backup_change_db_store.setOnClickListener(myClickListener);
		
		// Must run after the views are found above, because it sets the text and visibility of the
		// backup path label.
		initUI();
	}

	private void initUI() {
		// Only the fixed backup name is checked, so the label appears whenever any earlier backup
		// is present, including one made in a previous session.
		File backup_path = new File(Environment.getExternalStorageDirectory()+"/"+SD_BACKUP_DIR+"/"+SD_BACKUP_NAME);
		if(backup_path.exists())
		{
			tv_backup_backup_to_sd_path.setText(getResources().getString(R.string.str_back_up_path)+"SD卡下 "
							+"/"+SD_BACKUP_DIR+"/"+SD_BACKUP_NAME);
			tv_backup_backup_to_sd_path.setVisibility(View.VISIBLE);
		}else
		{
			tv_backup_backup_to_sd_path.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * One listener serves all five clickable views, and the branch is chosen by view id.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if(id == R.id.btn_backup_backup_to_sd)
			{//备份到SD卡
				File backup_path = new File(Environment.getExternalStorageDirectory()+"/"+SD_BACKUP_DIR+"/"+SD_BACKUP_NAME);
				// An existing backup will be overwritten, so the user must confirm first. Without
				// one, the backup runs at once.
				if(backup_path.exists())
				{
					new AlertDialog.Builder(context).setTitle(
							getResources().getString(R.string.str_is_backup))
					.setMessage(getResources().getString(R.string.str_detect_backup_file_exist))
					.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton(getResources().getString(R.string.str_backup), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// backupData_v2 runs synchronously on the UI thread, so
							// isBackupSuccess already holds this attempt's result on the next
							// line.
							backupData_v2();
							if(isBackupSuccess)
							{
								showDialog();
							}
							dialog.cancel();
						}
					}).create().show();
				}
				else
				{
					backupData_v2();
					if(isBackupSuccess)
					{
						showDialog();
					}
				}
			}
			else if(id == R.id.btn_backup_leading_in)
			{//导入数据
				new AlertDialog.Builder(context).setTitle(
						getResources().getString(R.string.str_is_leading_in))
				.setMessage(getResources().getString(R.string.str_is_leading_in_prompt)+"\n\n"
						+getResources().getString(R.string.str_prompt)+"\n"
						+getResources().getString(R.string.str_leading_in_guide))
				.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton(getResources().getString(R.string.str_leading_in), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The restore replaces the live database file with no further prompt, so
						// this dialog is the user's only chance to back out.
						insertData_v2();
						dialog.cancel();
					}
				}).create().show();

			}
			else if(id == R.id.btn_support_back)
			{//返回
				finish();
				// Uses the same slide-out animation as onBackPressed.
				overridePendingTransition(R.anim.push_to_right_in, R.anim.push_to_right_out);
			}
			else if(id == R.id.iv_backup_instrution)
			{//提示信息
				new AlertDialog.Builder(context).setTitle(
						getResources().getString(R.string.str_prompt))
				.setMessage(getResources().getString(R.string.str_backup_instruction))
				.setNegativeButton(getResources().getString(R.string.str_sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
			}else if(id == R.id.btn_backup_change_db_store)
			{//更改数据保存位置
				showChangeDbDialog();

			}
		}
	};
	/**
	 * Storage-location codes saved under CONFIGURE_DB_STORE: 1 means the database lives in system
	 * storage, 2 means external storage.
	 */
	int TRANSPOST_DB_FROM_SD_TO_SYS = 1;
	int TRANSPOST_DB_FROM_SYS_TO_SD = 2;
	/***
	 * 从SD卡导入数据
	 */
	public void insertData()
	{
		// Plain, unencrypted restore. It resolves the live database path, deletes that file,
		// byte-copies the external backup into its place, then opens the result and logs the first
		// t_user id.
		String DB_PATH = "";
		String DB_NAME = "";
		// Splits the path at the last slash. For example, "/data/data/pkg/databases/auto_king_db"
		// gives DB_PATH "/data/data/pkg/databases/" and DB_NAME "auto_king_db". A path whose only
		// slash is at index 0 leaves both empty.
		String dbPath = DbUtils.getDb(context).getPath();
		if(dbPath == null || dbPath.length()<=0)
		{

		}else
		{
			int index = dbPath.lastIndexOf("/");
			if(index>0)
			{
				DB_PATH = dbPath.substring(0, index+1);
				DB_NAME = dbPath.substring(index+1, dbPath.length());
			}
		}

		// An empty result from either branch above falls back to the default folder under the data
		// partition and the field DB_NAME.
		if(DB_PATH == null || DB_PATH.length() == 0 || DB_NAME == null || DB_NAME.length() == 0)
		{//未取得数据库路径时使用默认路径
			DB_PATH =data+"/data/"+packageName+"/databases/" ;
			DB_NAME = this.DB_NAME;
		}
		File olddb = new File(DB_PATH+DB_NAME);

		if(olddb.exists())
		{
			Log.v("override", "删除："+DB_PATH+DB_NAME);
			olddb.delete();
			Log.v("override BackupDbActivity", "删除成功！");
		}
		olddb = new File(DB_PATH+DB_NAME);
		// Checked again after the delete. If the delete failed, the file still exists, the copy is
		// skipped and the else branch only shows a toast.
		if(!olddb.exists())
		{
			File dirFile = new File(DB_PATH);
			if(!dirFile.exists())
			{
				// mkdir creates only the last folder level, so this succeeds only when the parent
				// folders already exist.
				dirFile.mkdir();  
			}
			try{  
				String sdDbFile = Environment.getExternalStorageDirectory()+File.separator+SD_BACKUP_DIR+File.separator+SD_BACKUP_NAME;
				log(sdDbFile);
				File sdFile = new File(sdDbFile);
				if(!sdFile.exists())
				{//SD卡查询不到备份的数据库文件。
					GeneralHelper.toastLong(context,getResources().getString(R.string.str_leading_in_file_no_exist)+"SD卡下："+sdDbFile.replace(Environment.getExternalStorageDirectory().toString(), ""));
					return;
				}
				InputStream is=new FileInputStream(sdFile);  
				OutputStream fos=new FileOutputStream(DB_PATH+DB_NAME);  
				byte[] buffer = new byte[1024];  
				int length;  
				// Copies in 1 KB chunks until read returns -1 at end of file.
				while((length=is.read(buffer))>0){  
					fos.write(buffer, 0, length);  
				}  
				fos.flush();  
				fos.close();  
				is.close(); 
			}catch(Exception e){  
				e.printStackTrace();  
			}  
		}else
		{
			GeneralHelper.toastShort(context,"原数据库存在！");
		}

		// Opens the restored file and queries t_user. rawQuery throws if the table is missing,
		// which would end the method before the success toast.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_NAME, null);
		Cursor cursor = db.rawQuery("select * from t_user", null);
		Log.v("override", "查看数据是否导入成功...");
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			String id =cursor.getString(cursor.getColumnIndex("id"));

			log("导入文件的id："+id);

		}
		cursor.close();
		Log.v("override MainActivity", "文件方式导入数据库成功！");
		GeneralHelper.toastShort(context,"恢复成功，返回主页看看吧！");
	}
	/***
	 * 从SD卡导入加密的备份数据
	 */
	public void insertData_v2()
	{
		// The encrypted restore used by the import button. The backup's existence is checked
		// before anything is deleted, so a missing backup leaves the live database untouched.
		String sdBackupFile = Environment.getExternalStorageDirectory()+File.separator+SD_BACKUP_DIR+File.separator+SD_BACKUP_NAME;
		if(!new File(sdBackupFile).exists())
		{//SD卡查询不到备份的数据库文件。
			GeneralHelper.toastLong(context,getResources().getString(R.string.str_leading_in_file_no_exist)+"SD卡下："+sdBackupFile.replace(Environment.getExternalStorageDirectory().toString(), ""));
			return;
		}
		String DB_PATH = "";
		String DB_NAME = "";
		// Path resolution and the default fallback work exactly as in insertData.
		String dbPath = DbUtils.getDb(context).getPath();
		if(dbPath == null || dbPath.length()<=0)
		{

		}else
		{
			int index = dbPath.lastIndexOf("/");
			if(index>0)
			{
				DB_PATH = dbPath.substring(0, index+1);
				DB_NAME = dbPath.substring(index+1, dbPath.length());
			}
		}

		if(DB_PATH == null || DB_PATH.length() == 0 || DB_NAME == null || DB_NAME.length() == 0)
		{//未取得数据库路径时使用默认路径
			DB_PATH =data+"/data/"+packageName+"/databases/" ;
			DB_NAME = this.DB_NAME;
		}
		File olddb = new File(DB_PATH+DB_NAME);

		if(olddb.exists())
		{
			Log.v("override", "删除："+DB_PATH+DB_NAME);
			olddb.delete();
			Log.v("override BackupDbActivity", "删除成功！");
		}
		olddb = new File(DB_PATH+DB_NAME);
		// Checked again after the delete, as in insertData. If the old file could not be removed,
		// decryption is skipped.
		if(!olddb.exists())
		{
			File dirFile = new File(DB_PATH);
			if(!dirFile.exists())
			{
				dirFile.mkdir();  
			}
			try{  
				// StringUtils.decryptFile writes the decrypted backup under DB_PATH and DB_NAME,
				// using the key from DbPassword.
				String sdfile = Environment.getExternalStorageDirectory()+File.separator+SD_BACKUP_DIR+File.separator+SD_BACKUP_NAME;
				//解密文件并复制
				StringUtils.decryptFile(sdfile, DbPassword.getPassword(), DB_PATH, DB_NAME);
				log(sdfile);
			}catch(Exception e){  
				e.printStackTrace();  
				// On failure the method returns before the success toast. The old database file
				// was already deleted above.
				GeneralHelper.toastShort(context,"恢复失败！");
				return;
			}  
		}else
		{
			GeneralHelper.toastShort(context,"原数据库存在！");
		}

		Log.v("override MainActivity", "文件方式导入数据库成功！");
		GeneralHelper.toastShort(context,"恢复成功，返回主页看看吧！");
	}
	private void showChangeDbDialog() {
		SharedPreferences sp = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
		// Defaults to 1, system storage, when nothing has been saved yet.
		int place = sp.getInt("CONFIGURE_DB_STORE", TRANSPOST_DB_FROM_SD_TO_SYS);
		String str = "系统存储";
		// Any other stored value keeps the "system storage" label set just above.
		if(place == TRANSPOST_DB_FROM_SD_TO_SYS){
			str = "系统存储";
		}else if(place == TRANSPOST_DB_FROM_SYS_TO_SD){
			str = "外部存储";
		}
		new AlertDialog.Builder(context).setTitle("更改数据库")
		.setMessage("您可以通过以下方式更改数据保存位置。\n当前为："+str)
		.setPositiveButton("系统存储", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The choice is committed before the copy runs, so the saved value changes even if
				// changeDbStore then stops on a missing file or lack of space.
				sp.edit().putInt("CONFIGURE_DB_STORE",TRANSPOST_DB_FROM_SD_TO_SYS).commit();
				changeDbStore(TRANSPOST_DB_FROM_SD_TO_SYS);
			}
		})
		.setNegativeButton("外部存储", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp.edit().putInt("CONFIGURE_DB_STORE",TRANSPOST_DB_FROM_SYS_TO_SD).commit();
				changeDbStore(TRANSPOST_DB_FROM_SYS_TO_SD);
			}
		}).create().show();
	}
	/***
	 * 改变数据库存储位置
	 * @param place
	 */
	private void changeDbStore(int place) {
		// Each direction checks that the source file exists and that the target has room. If the
		// target already holds a file, the user is asked before it is overwritten. Otherwise it
		// copies and verifies at once.
		if(place == TRANSPOST_DB_FROM_SD_TO_SYS)
		{//复制外部存储数据库到系统
			File sdDbFile = new File(GeneralHelper.getSdDbPath());
			File sysDbFile = new File(GeneralHelper.getSystemDbPath(getPackageName()));
			if(!sdDbFile.exists())
			{
				GeneralHelper.toastShort(context, "外部数据库不存在，请将其到：/SD/qcwp/db/目录下！");
			}else
			{//存储系统空间是否够用
				// The file size is converted to whole MB with truncating division, so a 900 KB
				// file counts as 0 and passes whenever more than 0 is reported free.
				if(FileUtils.getSysFreeSize() > sdDbFile.length()/1024/1024)
				{
					if(sysDbFile.exists())
					{
						showOverrideDbDialog("系统储存",sdDbFile.getPath(),sysDbFile.getPath());
					}else
					{
						trancpostDbAndCheck(context, sdDbFile.getPath(), sysDbFile.getPath());
					}
				}else
				{
					GeneralHelper.toastShort(context, "系统存储空间不足，请稍候再试！");
				}
			}
		}else if(place == TRANSPOST_DB_FROM_SYS_TO_SD)
		{//复制系统数据库到外部存储
			File sysDbFile = new File(GeneralHelper.getSystemDbPath(getPackageName()));
			File sdDbFile = new File(GeneralHelper.getSdDbPath());
			if(!sysDbFile.exists())
			{
				GeneralHelper.toastShort(context, "系统数据库不存在，请稍候再试！");
			}else
			{
				File sd_path = Environment.getExternalStorageDirectory();
				// Writability is checked only for the external root, not for the target folder.
				if(!sd_path.canWrite())
				{
					GeneralHelper.toastShort(context, "外部存储无法写入，请先去除写入限制再尝试！");
				}else
				{//存储系统空间是否够用
					// Uses the same whole-MB comparison as the system branch, against FileUtils'
					// figure for external free space.
					if(FileUtils.getSDFreeSize() > sysDbFile.length()/1024/1024)
					{
						if(sdDbFile.exists())
						{
							showOverrideDbDialog("外部储存",sysDbFile.getPath(),sdDbFile.getPath());
						}else
						{
							trancpostDbAndCheck(context, sysDbFile.getPath(), sdDbFile.getPath());
						}
					}else
					{
						GeneralHelper.toastShort(context, "外部存储空间不足，请稍候再试！");
					}
				}

			}
		}
	}
	/**
	 * from and des are final so the button listener can capture them. Confirming runs the same
	 * copy-and-verify step as the no-conflict path.
	 */
	private void showOverrideDbDialog(String str,final String from,final String des) {
		new AlertDialog.Builder(context).setTitle("提示")
		.setMessage("检测到"+str+"有数据文件，是否覆盖?")
		.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				trancpostDbAndCheck(context, from, des);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}
	private void trancpostDbAndCheck(Context context,String from,String des) {
		// Copies first, then verifies by opening des. Only a verified copy makes DbUtils switch to
		// the new location and offers to delete the source.
		GeneralHelper.transpostDb(context, from, des);

		if(isChageDbSuccee(des))
		{
			DbUtils.setDb(context);// 以后读写新位置的数据库
			showIsDeleteOrginDb(from);
			GeneralHelper.toastShort(context, "修改成功！");
		}
	}

	/***
	 * 查看是否数据库更改成功。
	 * @return
	 */
	private boolean isChageDbSuccee(String DbPath) {

		boolean isChangeSuccee = false;
		// openOrCreateDatabase creates an empty file if des is missing, and rawQuery throws when
		// t_user is absent. A failed copy therefore shows up either as an exception or as zero
		// rows.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DbPath, null);
		Cursor cursor = db.rawQuery("select * from t_user", null);
		Log.v("override", "查看数据是否导入成功...");
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			String id =cursor.getString(cursor.getColumnIndex("Id"));
			// One row is enough to count as success. The id is read only for the log.
			isChangeSuccee = true;
			log("导入文件的id："+id);

		}else
		{
			cursor.close();
			// With zero rows the result stays false, so the caller skips its own switch and the
			// delete prompt.
			DbUtils.setDb(context);
		}
		return isChangeSuccee;
	}

	private void showIsDeleteOrginDb(final String from) {
		new AlertDialog.Builder(context).setTitle("提示")
		.setMessage("数据库更改成功，是否删除原数据文件？")
		.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// from is the source of the copy that was just verified, so deleting it leaves
				// only the new copy.
				File file = new File(from);
				if(file.exists())
				{
					file.delete();
					GeneralHelper.toastShort(context, "删除成功！");
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
	/**
	 * 显示对话框，提示备份成功
	 */
	public void showDialog() {
		new AlertDialog.Builder(context).setTitle(
				getResources().getString(R.string.str_prompt))
		.setMessage(getResources().getString(R.string.str_backup_success_prompt))
		.setPositiveButton(getResources().getString(R.string.str_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	/***
	 * 备份数据（加密）
	 */
	public void backupData_v2()
	{
		// Each failed check below ends in a toast and leaves the flag false.
		isBackupSuccess = false;
		if(isSdExist())
		{
			if(isSdCanWrite())
			{
				long freeSize = getSDFreeSize();
				// The path reported by DbUtils is tried first. getDbFile, which may return null,
				// is the fallback.
				File dbFile =new File(DbUtils.getDb(context).getPath());

				if(!dbFile.exists())
				{
					//数据库文件不存在时，到默认目录下查找
					dbFile = getDbFile();
				}
				if(dbFile != null && dbFile.exists())
				{
					// Converts bytes to whole MB with truncation. For example, 5,500,000 bytes
					// gives 5.
					long fileSize = dbFile.length()/1024/1024;
					log("freeSize"+freeSize+",fileSize:"+fileSize);
					// The comparison is strict, so 5 MB free against a 5 MB file is refused.
					if(getSDFreeSize()>fileSize)
					{
						try {
							File backup = backupDbFileToLocal_v2(dbFile);
							// Set only when backupDbFileToLocal_v2 returns without throwing.
							isBackupSuccess = true;
							// Strips the external-storage root so the label shows a relative path,
							// for example "/qcwp/auto_data_backup".
							String path = backup.getPath().replace(Environment.getExternalStorageDirectory().toString(), "");
							tv_backup_backup_to_sd_path.setText(getResources().getString(R.string.str_back_up_path)+"SD卡下 "
											+path);
							tv_backup_backup_to_sd_path.setVisibility(View.VISIBLE);

							GeneralHelper.toastShort(context, getResources().getString(R.string.str_back_up_success));
						} catch (Exception e) {
							GeneralHelper.toastShort(context, getResources().getString(R.string.str_back_up_fail));
							DbUtils.exceptionHandler(e);
						}
					}else
					{
						GeneralHelper.toastShort(context, getResources().getString(R.string.str_space_no_enough));
					}
				}else
				{
					GeneralHelper.toastShort(context, getResources().getString(R.string.str_read_db_error));
				}
			}else
			{
				GeneralHelper.toastShort(context, getResources().getString(R.string.str_sd_cannot_write));
			}
		}else
		{
			GeneralHelper.toastShort(context, getResources().getString(R.string.str_no_detect_sd));
		}
	}	
	/***
	 * 备份数据
	 */
	public void backupData()
	{
		// Unencrypted variant of backupData_v2 with the same checks and label update. It does not
		// touch isBackupSuccess.
		if(isSdExist())
		{
			if(isSdCanWrite())
			{
				long freeSize = getSDFreeSize();
				File dbFile =new File(DbUtils.getDb(context).getPath());

				if(!dbFile.exists())
				{
					//数据库文件不存在时，到默认目录下查找
					dbFile = getDbFile();
				}
				if(dbFile != null && dbFile.exists())
				{
					long fileSize = dbFile.length()/1024/1024;
					log("freeSize"+freeSize+",fileSize:"+fileSize);
					if(getSDFreeSize()>fileSize)
					{
						try {
							File backup = backupDbFileToLocal(dbFile);
							String path = backup.getPath().replace(Environment.getExternalStorageDirectory().toString(), "");
							tv_backup_backup_to_sd_path.setText(getResources().getString(R.string.str_back_up_path)+"SD卡下 "
											+path);
							tv_backup_backup_to_sd_path.setVisibility(View.VISIBLE);

							GeneralHelper.toastShort(context, getResources().getString(R.string.str_back_up_success));
						} catch (Exception e) {
							GeneralHelper.toastShort(context, getResources().getString(R.string.str_back_up_fail));
							DbUtils.exceptionHandler(e);
						}
					}else
					{
						GeneralHelper.toastShort(context, getResources().getString(R.string.str_space_no_enough));
					}
				}else
				{
					GeneralHelper.toastShort(context, getResources().getString(R.string.str_read_db_error));
				}
			}else
			{
				GeneralHelper.toastShort(context, getResources().getString(R.string.str_sd_cannot_write));
			}
		}else
		{
			GeneralHelper.toastShort(context, getResources().getString(R.string.str_no_detect_sd));
		}
	}


	/**
	 * 备份文件
	 * @param srcfile
	 * @throws Exception
	 */
	private File backupDbFileToLocal(File srcfile) throws Exception {

		// Writes a timestamped raw copy first, then deletes the old fixed-name backup and renames
		// the copy over it. The previous backup therefore survives until the new copy has been
		// written.
		String desFilePath = Environment.getExternalStorageDirectory()+File.separator+SD_BACKUP_DIR;
		File path = new File(desFilePath);
		if(!path.exists())
		{
			path.mkdirs();
		}

		File fileDst = new File(path.getPath(),SD_BACKUP_NAME+DateTime.getTimeString2());
		FileChannel src=new FileInputStream(srcfile.getAbsolutePath()).getChannel();
		FileChannel dst=new FileOutputStream(fileDst.getAbsolutePath()).getChannel();
		// Transfers src.size() bytes into dst starting at position 0.
		dst.transferFrom(src, 0, src.size());
		log("备份成功"+fileDst.getPath());

		File file = new File(path.getPath(),SD_BACKUP_NAME);
		if(file.exists())
		{
			file.delete();
			log("备份成功,删除这前备份文件："+file.getPath());
		}
		// The rename's boolean result is not checked. The returned File always points at the fixed
		// name.
		fileDst.renameTo(file);
		log("备份成功,改名成功："+file.getPath());
		return file;

	}

	
	/**
	 * 加密备份文件
	 * @param srcfile
	 * @throws Exception
	 */
	private File backupDbFileToLocal_v2(File srcfile) throws Exception {

		// Encrypts into a timestamped file in SD_BACKUP_DIR and confirms that it exists, throwing
		// if not so the caller reports failure. It then replaces the old fixed-name backup with
		// the new file.
		String desFilePath = Environment.getExternalStorageDirectory()+File.separator+SD_BACKUP_DIR;
		String desFileName = SD_BACKUP_NAME+DateTime.getTimeString2();
		StringUtils.encryptFile(srcfile.getPath(), DbPassword.getPassword(), desFilePath, desFileName);
		log("备份成功"+desFilePath+desFileName);

		// desFilePath has no trailing separator, so one is added here. The log line above
		// concatenates the two parts without it.
		if(!new File(desFilePath+File.separator+desFileName).exists())
		{
			log("备份失败！！");
			throw new Exception("backup file not created");
		}
		File file = new File(desFilePath,SD_BACKUP_NAME);
		if(file.exists())
		{
			file.delete();
			log("备份成功,删除这前备份文件："+file.getPath());
		}
		File file2 = new File(desFilePath+File.separator+desFileName);
		if(file2.exists())
		{
			file2.renameTo(file);
			log("备份成功,改名成功："+file.getPath());
		}else
		{
			log("备份失败！！");
		}
		return file;

	}
	/**
	 * Rebuilds "<data>/data/<package>/databases/" plus DB_NAME, using the package name from
	 * PackageManager and falling back to packageName. Returns null when that file is absent, and
	 * the callers test for null.
	 */
	private File getDbFile(){
		
		String sourDbPath = "";//包名
		PackageManager manager =null;//包管理
		manager=this.getPackageManager();//获取包管理器
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			if(info.packageName!=null){
				sourDbPath = info.packageName;  
				log(sourDbPath);
			}
		}

		catch (PackageManager.NameNotFoundException e) {
			sourDbPath = packageName;
			DbUtils.exceptionHandler(e);
		}
		if(sourDbPath == null || sourDbPath.length() == 0)
		{
			sourDbPath =packageName; 
		}
		File sourDbfile = new File(data+"/data/"+sourDbPath+"/databases/"+DB_NAME);
		if(!sourDbfile.exists())
		{
			sourDbfile = null;
		}
		return sourDbfile;
	}
	
	/**
	 * 是否检测到sd卡
	 * @return
	 */
	public boolean isSdExist()
	{
		  // True only for the MEDIA_MOUNTED state. A read-only mount counts as absent.
		  return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ;
	}
	/**
	 * sd卡能否写入
	 * @return
	 */
	public boolean isSdCanWrite()
	{
		// Tests only the external storage root directory.
		File sd_path = Environment.getExternalStorageDirectory();
		if(!sd_path.canWrite())
	    {
			return false;
	    }
		return true;
	}

	/***
	 * 获得sd卡空闲容量
	 * @return
	 */
	public long getSDFreeSize()
	{
		//取得sd卡文件路径  
		File path = Environment.getExternalStorageDirectory();   
		// Free bytes available to the app, reduced to whole MB. For example, 250,000 blocks of
		// 4096 bytes is 1,024,000,000 bytes, reported as 976. The long multiplication keeps large
		// cards from overflowing.
		StatFs sf = new StatFs(path.getPath());   
		//获取单个数据块的大小（Byte）   
		long blockSize = sf.getBlockSize();   
		//空闲的数据块的数量   
		long freeBlocks = sf.getAvailableBlocks();   
		//返回SD卡空闲大小  
		return freeBlocks * blockSize/1024/1024;  //单位MB
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate.
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes explicitly so the custom slide animation below is applied on back as well.
		finish();
		overridePendingTransition(R.anim.push_to_right_in, R.anim.push_to_right_out);
	}
	private static void log(String log) 
	{
		// All of this class's info logs share one tag, with a colon prefix on the message.
		Log.i("override BackupDb",":"+log);
	}
}

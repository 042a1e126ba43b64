/*
 * Shows the profile held by the shared User singleton in a form and saves validated edits back to
 * the t_user table. On creation the singleton is loaded from the database if absent, then initUI
 * copies its fields into the views. myOnClick dispatches by view id: save runs isHadNewMessage,
 * back finishes, and the medal button opens MedalActivity. A successful save writes the row,
 * reloads the singleton from the database, and may start a background upload thread before closing
 * the screen.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.thread.UploadUserInfoThread;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;

public class UserActivity extends Activity {

    private TextView tv_user_name; // 用户名
    private TextView tv_user_integral; // 用户积分
    private TextView et_user_realName; // 真实姓名
    private RadioGroup rg_user_gender; // 性别
    private RadioButton rb_user_male; // 性别男
    private TextView tv_user_birthDay; // 年龄
    private EditText et_user_email; // 邮箱
    private EditText et_user_qq; // qq
    private EditText et_user_phone; // 手机号
    private Button btn_user_save; // 保存按钮
    private Button btn_user_back; // 返回按钮
    private Button btn_goto_medal;   //  获取软件勋章

    private LinearLayout set_ll_auto_connectType; // 手机连接设备方式
    private int gender = 0;  // 性别

    private Activity context ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        context = this;
        MyApplication.getInstance().addActivity(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_integral = (TextView) findViewById(R.id.tv_user_integral);
        et_user_realName = (TextView) findViewById(R.id.et_user_realName);
        tv_user_birthDay = (TextView) findViewById(R.id.tv_user_birthDay);
        et_user_email = (EditText) findViewById(R.id.et_user_email);
        et_user_qq = (EditText) findViewById(R.id.et_user_qq);
        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        btn_user_save = (Button) findViewById(R.id.btn_user_save);
        btn_user_back = (Button) findViewById(R.id.btn_user_back);
        rg_user_gender = (RadioGroup) findViewById(R.id.rg_user_gender);
        rb_user_male = (RadioButton) findViewById(R.id.rb_user_male);
        btn_goto_medal = (Button) findViewById(R.id.btn_goto_medal);
        // initUI dereferences the singleton without a null check, so it must be loaded from the
        // database first.
        if (User.getInstance()==null){
            DbUtils.initUser(context);
        }
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().delActivity(this);
    }

    // 初始化
    private void initUI() {
        User user = User.getInstance();
        // A stored text value of "null" is treated like a missing name, so both show as an empty
        // field.
        tv_user_name.setText(user.getUserName() != null && !user.getUserName().equals("null") ? user.getUserName() : "");
        tv_user_integral.setText(user.getIntegral() + "");
        et_user_realName.setText(user.getRealName() != null && !user.getRealName().equals("null") ? user.getRealName() : "");
        int sex = user.getSex();
        // Only 1 and 2 select a button; any other value leaves the group unchecked.
        if (sex == 1) {
            rg_user_gender.check(R.id.rb_user_male);
        } else if (sex == 2) {
            rg_user_gender.check(R.id.rb_user_female);
        }
        // The age number is shown in the birthday view and is read back from it as an integer on
        // save.
        tv_user_birthDay.setText(user.getAge() + "");
        et_user_email.setText(user.getEmail() != null && !user.getEmail().equals("null") ? user.getEmail() : "");
        et_user_qq.setText(user.getQq() != null && !user.getQq().equals("null") ? user.getQq() : "");
        et_user_phone.setText(user.getMobilePhone() != null && !user.getMobilePhone().equals("null") ? user.getMobilePhone() : "");
    }

    ;


    /**
     * 初始化监听
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int nID = v.getId();
            if (nID == R.id.set_version) {
                // 用户名
                String username = User.getInstance().getUserName();
            }
        }
    };

    /**
     * 界面组件特定事件处理
     */
    public void myOnClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_user_save) {  // 保存
            isHadNewMessage();
        } else if (viewId == R.id.btn_user_back) { // 退出
            finish();
        } else if (viewId == R.id.btn_goto_medal){
            Intent intent = new Intent(this,MedalActivity.class);
            startActivity(intent);
        }
    }

    /**
     * //个人信息的修改，数据库的更新
     */
    private void isHadNewMessage() {
        String realName = et_user_realName.getText().toString();
        int age;
        int check = rg_user_gender.getCheckedRadioButtonId();

        int gender;
        // Any checked id other than the male button, including -1 when nothing is checked, saves
        // gender 2.
        if (R.id.rb_user_male == check) {
            gender = 1;
        } else {
            gender = 2;
        }
        String ageStr = tv_user_birthDay.getText().toString();
        String email = et_user_email.getText().toString();
        String qq = et_user_qq.getText().toString();
        String phone = et_user_phone.getText().toString();
        log("phone:" + phone + ",qq:" + qq + ",email" + email + ",age:" + ageStr + ",gender:" + gender + "realName" + realName);
        // Blank text saves age 0; for example "25" passes, while "180" is over 170 and stops the
        // save with a toast.
        if (ageStr != null && !ageStr.trim().equals("")) {
            age = Integer.parseInt(ageStr.trim());
            if (age > 170) {
                GeneralUtils.toastShort(context, "请输入正确的年龄!");
                return;
            }
        } else {
            age = 0;
        }
        // The trimmed phone must be 11 digits, starting with 1 and then a digit from 3 to 8;
        // "13812345678" passes and "12812345678" fails.
        if (phone == null || phone.trim().equals("") || !phone.trim().matches("^[1][3-8]\\d{9}$")) {
            GeneralUtils.toastShort(context, "请输入正确的手机!");
            return;
        }
        if (email == null || email.trim().equals("") || !email.trim().matches("(?:\\w[-._\\w]*\\w@\\w[-._\\w]*\\w\\.\\w{2,3}$)")) {
            GeneralUtils.toastShort(context, "请输入正确的邮箱!");
            return;
        }
        // An empty QQ passes, as do digit strings with at least one nonzero digit; "0123" passes
        // and "000" fails. Only this branch writes anything.
        if (qq == null || qq.trim().equals("") || qq.trim().matches("^[0-9]*[1-9][0-9]*$")) {

            ContentValues values = new ContentValues();
            values.put("RealName", realName);

            values.put("Age", age);
            values.put("Sex", gender);
            values.put("MobilePhone", phone.trim());
            values.put("Email", email.trim());
            values.put("Qq", qq.trim());
            values.put("Time", DateTime.getTimeString());
            // The edit time and the isChange flag are stored together with the edited fields.
            values.put("isChange", 1);
            DbUtils.getDb(context).update("t_user", values, " Id is " + User.getInstance().getId(), null);
            // 重新初始化人员对象
            DbUtils.initUser(context);
            // The upload is skipped only when the user name equals this one literal; it runs on a
            // new thread, off the UI thread.
            if(!User.getInstance().getUserName().equals("王牌试用")){
                UploadUserInfoThread uploadUserInfoThread = new UploadUserInfoThread(context);
                new Thread(uploadUserInfoThread).start();
            }
            finish();
            // The toast takes the activity as context and is requested after finish().
            GeneralUtils.toastShort(context, "保存成功！");

        } else {
            GeneralUtils.toastShort(context, "请输入正确的QQ!");
        }

    }


    /**
     * 当碰撞开启变动时更改提醒表中对应记录的启用状态. 碰撞开启对应的类型Type为1.
     *
     * @param iscollision
     */
    public void updateCollisionDb(boolean iscollision) {
        ContentValues values = new ContentValues();
        if (iscollision)
            values.put("IsUse", 1);
        else
            values.put("IsUse", 0);
        // This writes through BaseActivity's shared database handle rather than DbUtils, and
        // changes every t_remind row whose Type is 1.
        BaseActivity.db.update("t_remind", values, "Type is ?", new String[]{"1"});
    }

    public void newDialog() {
    }

    /**
     * Every message gets the same toast, whatever its content.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GeneralHelper.toastShort(context, "切换成功！");
        }
    };

    public void log(String str) {
        // Every log line uses the same info-level tag, prefixed with a colon.
        Log.i("override SetActivity", ":" + str);
    }
}

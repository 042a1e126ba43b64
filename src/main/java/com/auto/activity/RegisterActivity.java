/*
 * Collects registration details, checks them on the UI thread, and posts them as a form to the
 * registration endpoint on a worker thread. A click on the register button copies the fields into
 * the class's fields, validates them in a fixed order and starts RegRunnable, which reads those
 * same fields, sends the request and parses the JSON reply. The worker cannot touch views, so
 * every message it wants shown goes through sendMsg to the handler, which toasts on the main
 * thread. On success the activity returns result code 1 with the user name and plain password as
 * extras and closes. The back button and the back key both go through isBack.
 */
package com.auto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.utils.GeneralHelper;
import com.auto.utils.Md5;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText reg_et_username,reg_et_phonenumber,reg_et_password,reg_et_email;
    private Button reg_btn_reg,reg_btn_back;
    private CheckBox reg_cb_treaty;
    private TextView reg_tv_treaty;
    Context context;


    /**
     * These three are static, so they belong to the class rather than the instance and keep their
     * last values across instances of this activity; phonenumber is per instance. RegRunnable
     * reads all four at send time, so they must be set before the thread starts.
     */
    static String userName = "";
    String phonenumber = "";
    static String password = "";
    static String email = "";

    Thread RegThread = null;
    /**
     * Keeps a second registration thread from being started. It is set true when the runnable
     * begins and back to false on every outcome, exceptions included, so a failed attempt can be
     * retried.
     */
    boolean isReging = false;
    Runnable RegRunnable = new Runnable() {
        @Override
        public void run() {
            isReging = true;
            try {
                sendMsg("正在注册中...");
                String httpUrl = "http://api.example/json/doUser.action?";
                HttpPost request = new HttpPost(httpUrl);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("par", "request-post"));
                params.add(new BasicNameValuePair("action","mobilephoneregister"));
                params.add(new BasicNameValuePair("userName",userName));
                // Only the MD5 digest of the password is sent; the plain password is kept for the
                // result intent below.
                params.add(new BasicNameValuePair("password", Md5.toMd5(password)));
                params.add(new BasicNameValuePair("mobilePhone", phonenumber));
                params.add(new BasicNameValuePair("email", email));
                HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                // Any status other than 200 is reported as a network problem without reading the
                // body.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String str = EntityUtils.toString(response.getEntity());
                    log(str);
                    JSONObject root_Json = new JSONObject(str);
                    String msg = root_Json.getString("msg").toString();
                    // The status is read as a string and parsed, so a missing or non-numeric value
                    // throws and lands in the catch block, which shows the generic failure toast.
                    int status = Integer.parseInt(root_Json.getString("status").toString());
                    if (status == 1) {
                        sendMsg("恭喜，注册成功！");
                        Intent it = new Intent();
                        it.putExtra("userName", userName);
                        it.putExtra("password", password);
                        // Result code 1 hands the user name and plain password back to whichever
                        // activity started this one for a result.
                        RegisterActivity.this.setResult(1, it);
                        // The 700 ms pause gives the success toast, posted just above, time to
                        // appear before finish().
                        Thread.sleep(700);
                        RegisterActivity.this.finish();
                        isReging = false;
                    } else if (status == 0) {
                        isReging = false;
                        sendMsg(msg);
                    } else {
                        // Any status other than 0 or 1 is logged, and the server's msg is still
                        // shown.
                        isReging = false;
                        Log.i("RegisterActivity", "无信息返回");
                        sendMsg(msg);
                    }
                } else {
                    log("请求错误");
                    isReging = false;
                    sendMsg("网络异常，请检查网络连接！");
                }
            } catch (Exception e) {
                Log.i("RegisterActivity", "错误信息如下" + e.toString());
                e.printStackTrace();
                isReging = false;
                sendMsg("注册失败，请稍候尝试！");
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // Setup runs inside a try, so a failure while inflating or finding views goes to
            // exceptionHandler instead of propagating out of onCreate.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.register_2);
            // Registered with MyApplication here and removed again in onDestroy; the two calls
            // must stay paired.
            MyApplication.getInstance().addActivity(this);
            context = this;
            reg_et_username = (EditText) findViewById(R.id.reg_et_username);
            reg_et_phonenumber = (EditText) findViewById(R.id.reg_et_phonenumber);
            reg_et_password = (EditText) findViewById(R.id.reg_et_password);
            reg_et_email = (EditText) findViewById(R.id.reg_et_email);
            reg_btn_reg = (Button) findViewById(R.id.reg_btn_register);
            reg_btn_back = (Button) findViewById(R.id.reg_btn_back);
            reg_cb_treaty = (CheckBox) findViewById(R.id.reg_cb_treaty);
            reg_tv_treaty = (TextView) findViewById(R.id.reg_tv_treaty);
            reg_btn_reg.setOnClickListener(new RegOnClickListener());
            reg_btn_back.setOnClickListener(new BackOnClickListerner());
            reg_tv_treaty.setOnClickListener(new ShowTreatyOnClickListerner());

        }catch (Exception e){
            exceptionHandler(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().delActivity(this);
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * the main thread. This is what lets sendMsg be called from RegThread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GeneralHelper.toastShort(RegisterActivity.this,msg.getData().getString("msg"));
        }
    };

    /**
     * Wraps the text in a Bundle under the key msg, which handleMessage reads back. It is callable
     * from the worker thread.
     */
    public void sendMsg(String msg) {
        Message sendMsg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("msg", msg);
        sendMsg.setData(data);
        handler.sendMessage(sendMsg);
    }

    @Override
    public void onBackPressed() {
        isBack();
    }

    // Asks for confirmation before leaving if any field has been filled in
    private void isBack() {
        // Email is not read here, so a form with only the email filled in still closes without
        // asking. These assignments overwrite the same fields the register click sets.
        userName = reg_et_username.getText().toString();
        phonenumber = reg_et_phonenumber.getText().toString();
        password = reg_et_password.getText().toString();
        if (userName.length()>0|| phonenumber.length()>0|| password.length()>0){
            showConfireDialog();
        }else {
            finish();
        }
    }

    private void showConfireDialog() {
        // The positive button leaves and discards the entered data; the negative button only
        // dismisses the dialog and keeps the form.
        new AlertDialog.Builder(context)
                .setTitle("是否返回？").setMessage("返回将丢失填写信息，请确认！")
                .setPositiveButton("退出注册", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton("继续注册", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }
    private class ShowTreatyOnClickListerner implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens the terms screen; the checkbox is not ticked on return.
            Intent it = new Intent(RegisterActivity.this, TreatyActivity.class);
            startActivity(it);
        }
    }

    private class RegOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            userName = reg_et_username.getText().toString();
            phonenumber = reg_et_phonenumber.getText().toString();
            password = reg_et_password.getText().toString();
            email = reg_et_email.getText().toString();



            // With no network the click does nothing at all, not even a toast.
            if (NetUtils.isNetworkAvailable(context)) {
                // A value equal to the field's hint text is treated as empty, as is the empty
                // string.
                if (userName != null && !userName.equals("") && !userName.equals("帐号(4-20位字符)")) {
                    if (phonenumber != null && !phonenumber.equals("") && !phonenumber.equals("请输入手机号码")) {
                        if (password != null && !password.equals("") && !password.equals("密码(6-16位字母或数字)")) {
                            // Length checks use the trimmed value, while the untrimmed value is
                            // what gets sent. For example, a three-character name padded with
                            // spaces passes.
                            if (userName.trim().length()<2||userName.trim().length()>20){
                                toast("用户名应为2-20位字母、数字或文字！");
                            }else if (password.trim().length()<6||password.trim().length()>16){
                                toast("密码应是6-16位字母或数字！");
                            }else if (!phonenumber.matches("^[1][3-8]\\d{9}$")){
                                toast("请输入手机正确号码！");
                            }else if (email == null || email.trim().length() == 0 ){
                                toast("邮箱不能为空！");
                            }else if (!email.matches("(?:\\w[-._\\w]*\\w@\\w[-._\\w]*\\w\\.\\w{2,3}$)")){
                                toast("邮箱格式不正确！");
                            }else if (!reg_cb_treaty.isChecked()){
                                toast("请阅读汽车网评服务条款！");
                            }else {
                                // A click while a request is in flight only shows a wait toast
                                // instead of starting another thread.
                                if (!isReging) {
                                    RegThread = new Thread(RegRunnable);
                                    RegThread.start();
                                } else {
                                    toast("注册中,请稍候...");
                                }
                            }
                        }else {toast("密码不能为空！");}
                    }else {toast("请输入手机号码！");}
                }else {toast("用户名不能为空！");}
            }
        }
    }

    private class BackOnClickListerner implements View.OnClickListener {
        public void onClick(View v) {
            isBack();
        }
    }
    @Override
    public void log(String str) {
        // Replaces the inherited log so every line here carries the same tag and class prefix.
        Log.i("override", "RegisterACtivy" + str);
    }

    /**
     * Toasts directly, so it is for the UI thread only; the worker uses sendMsg instead.
     */
    private void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

}

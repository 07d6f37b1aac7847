/*
 * Lets a user either register an account or reset a password with a phone number and an SMS code,
 * with the mode taken from the "isRegister" intent extra. onCreate binds the views, sets the
 * submit label and wires the password-visibility toggle. The get-code action posts the phone
 * number with type "regist" or "reset". An "OK" reply disables that button and starts a 60-second
 * countdown that ticks on a Timer thread and updates the button through a Handler created with the
 * activity. Submitting runs validateForm, posts phone, code and password to the signup or reset
 * endpoint, and closes the screen on success. onDestroy stops the countdown so the timer does not
 * outlive the activity.
 */
package cn.evnonex.keyu.activites;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.callback.ResponseCallback;
import cn.evnonex.keyu.utils.DensityUtils;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/找回密码界面
 */
public class RegisterOrForgetActivity extends BaseActivity{
    /**
     * These four views are looked up in bindViews rather than injected, so they stay null until
     * onCreate calls it.
     */
    private EditText etPhone;
    private EditText etPhoneCode;
    private EditText etPassword;
    private Button btnGetPhoneCode;
    /**
     * No assignment to this field appears in the class, so updateSubmitButton relies on
     * injectViews having filled it first.
     */
    @BindView(id=R.id.btn_confirm)
    private Button btnConfirm;
    @BindView(id=R.id.cb_yan)
    private CheckBox cbShowPassword;//切换显示明文密码的checkbox

    //是否是注册模式
    private boolean isRegisterMode;
    // 倒计数
    private int secondsLeft;
    /**
     * Timer and task are null together when no countdown runs; stopCountdown tests only
     * countdownTimer and then cancels and clears both.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Built during construction, so posted Runnables run on the thread that created the activity;
     * handleMessage is empty, and the handler is used only through post().
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_forget);
        // Must run before updateSubmitButton and setupListeners, which use the injected btnConfirm
        // and cbShowPassword.
        ViewInjector.injectViews(this,getWindow().getDecorView());
        isRegisterMode=getIntent().getBooleanExtra("isRegister",false);

        // bindViews has to come before setupListeners, which uses etPhone and etPassword.
        bindViews();
        updateSubmitButton();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer before the activity is torn down, so no further ticks post label
        // updates to its button.
        stopCountdown();
        super.onDestroy();
    }

    public void registerorforgetClickFinish(View view) {
        finish();
    }

    /**
     * 初始化监听器
     */
    private void setupListeners(){
        DensityUtils.setPhoneInputRules(etPhone);
        /**
         * 是否以明文显示
         */
        cbShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbShowPassword.isChecked()) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                String text=etPassword.getText().toString().trim();
                // 移动光标至文尾，防止是明文展示的时候光标定位到了text的头部
                etPassword.setSelection(text.length());
            }
        });
    }
    /**
     * 设置提交按钮的文本
     */
    private void updateSubmitButton() {
        if (isRegisterMode) {
            btnConfirm.setText("注册");
        } else {
            btnConfirm.setText("保存");
        }
    }
    private void bindViews(){
        btnGetPhoneCode=this.findViewById(R.id.btn_getphonecode);
        etPhone=this.findViewById(R.id.et_phone);
        etPhoneCode=this.findViewById(R.id.et_phonecode);
        etPassword=this.findViewById(R.id.et_password);
    }
    public void registerorforgetClickGetPhonecode(View view) {
        sendPhoneCode();
    }
    /**
     * The same button submits in both modes; isRegisterMode picks the endpoint, and both paths
     * begin with validateForm.
     */
    public void registerorforgetClickSubmit(View view) {
        if (isRegisterMode) {
            submitRegister();
        } else {
            submitResetPassword();
        }
    }
    /**
     * 获取手机验证码
     */
    private void sendPhoneCode(){
        String phone=DensityUtils.getPhoneText(etPhone);
        // The same phone check as validateForm, so no code is requested for a number the form
        // would later reject.
        if (!DensityUtils.isValidPhone(phone)) {
            Toast.makeText(this,"请输入正确的电话号码",Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in both onError and onResponse, so it closes whichever way the
        // request ends.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "验证码获取中,请稍候...");
        String url= "https://app-server.example/api/send_sms_code";
        PostFormBuilder builder=  OkHttpUtils.post().url(url).addParams("phone",phone);
        // The server is told which flow the code is for: "regist" in register mode, "reset"
        // otherwise.
        if(isRegisterMode){
            builder.addParams("type","regist");
        }else{
            builder.addParams("type","reset");
        }
        builder.build().execute(new ResponseCallback(){
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                super.onError(call, e, id);
                Toast.makeText(RegisterOrForgetActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // Every response closes the dialog. Only an exact "OK" disables the button and
                // starts the countdown. The rate-limit text is shown verbatim. Any other result,
                // or unparsable JSON, reports the failure and leaves the button enabled.
                progressDialog.dismiss();
                super.onResponse(response, id);
                // A null response only dismisses the dialog; no toast is shown.
                if(response!=null){
                    try {
                        JSONObject object=new JSONObject(response);
                        if(object.has("result")){
                            String res=object.getString("result");
                            if(res!=null){
                                if("OK".equals(res)){
                                    Toast.makeText(RegisterOrForgetActivity.this,"验证码已发送请及时查收",Toast.LENGTH_SHORT).show();
                                    // The button is disabled here and is enabled again only by the
                                    // countdown once secondsLeft drops below zero.
                                    btnGetPhoneCode.setEnabled(false);
                                    startCountdown();
                                }else if("您发送短信太频繁了，请明天再尝试".equals(res)){
                                    Toast.makeText(RegisterOrForgetActivity.this,res,Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(RegisterOrForgetActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                                }

                            }
                        }else{
                            Toast.makeText(RegisterOrForgetActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterOrForgetActivity.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 验证表单 1.电话 2.验证码 3.密码
     *
     * @return 验证通过的字符串数组合集 [phone,code,password];
     */
    private String[] validateForm(){
        // Checks run in order phone, code, password; the first failure shows its toast and returns
        // null, and each caller returns on null. For example, a valid phone with a code of "  "
        // trims to "" and stops with "请输入验证码".
        String phone=DensityUtils.getPhoneText(etPhone);
        if (!DensityUtils.isValidPhone(phone)) {
            Toast.makeText(this,"请输入正确的电话号码",Toast.LENGTH_SHORT).show();
            return null;
        }
        String phoneCode=etPhoneCode.getText().toString().trim();
        if("".equals(phoneCode)){
            Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            return null;
        }
        String password=etPassword.getText().toString().trim();
        if(!DensityUtils.isValidPassword(password)){
            Toast.makeText(this,"请输入6到16位的密码",Toast.LENGTH_SHORT).show();
            return null;
        }
        // Callers read this fixed order as form[0] phone, form[1] code and form[2] password.
        return new String[]{phone,phoneCode,password};
    }

    /**
     * 提交修改密码
     */
    private void submitResetPassword(){
        String[] form=validateForm();
        if(form==null){
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "密码修改中,请稍候...");
        OkHttpUtils.post()
                .url("https://app-server.example/api/reset_passwd")
                .addParams("phone",form[0])
                .addParams("code",form[1])
                .addParams("passwd",form[2])
                .build().execute(new ResponseCallback(){
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                super.onError(call, e, id);
                Toast.makeText(RegisterOrForgetActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                super.onResponse(response, id);
                // Only "result":"OK" closes the screen; any other body is a failed reset.
                String result=null;
                if(response!=null){
                    try {
                        // optString gives "" when "result" is absent, and a parse failure leaves
                        // result null; both fall to the failure toast below, as does a null
                        // response.
                        result=new JSONObject(response).optString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if("OK".equals(result)){
                    Toast.makeText(RegisterOrForgetActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(RegisterOrForgetActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提交注册
     */
    private void submitRegister(){
        String[] form=validateForm();
        if(form==null){
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "用户信息注册中,请稍候...");
        OkHttpUtils.post()
                .url("https://app-server.example/api/signup/")
                .addParams("phone",form[0])
                .addParams("code",form[1])
                .addParams("passwd",form[2])
                .addParams("source","Android")
                .build().execute(new ResponseCallback(){
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                super.onError(call, e, id);
                Toast.makeText(RegisterOrForgetActivity.this,"注册失败,该号码可能已被注册，请尝试登录",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                super.onResponse(response, id);
                // As with the SMS request, a null body dismisses the dialog and shows nothing.
                if(response!=null){
                    try {
                        JSONObject object=new JSONObject(response);
                        // Success means the JSON has a "token" key; its value is not stored here.
                        // A body without it leaves the screen open and reports the failure.
                        if(object.has("token")){
                            Toast.makeText(RegisterOrForgetActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(RegisterOrForgetActivity.this,"注册失败",Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterOrForgetActivity.this,"注册失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * 开始倒计数
     */
    private void startCountdown() {
        // Clearing any running countdown first means a second "OK" cannot leave two timers
        // ticking. It also nulls countdownTask, so the check below always creates a fresh Timer
        // and TimerTask, which matters because a cancelled TimerTask cannot be scheduled again.
        stopCountdown();
        secondsLeft = 60;
        if (countdownTask == null) {
            countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // The first run fires at once and takes 60 to 59, so "59s" shows immediately;
                    // the 60th run shows "0s", and the 61st makes it -1 and restores the label and
                    // enables the button.
                    secondsLeft--;
                    if (secondsLeft < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnGetPhoneCode.setText("获取验证码");
                                btnGetPhoneCode.setEnabled(true);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The Runnable reads secondsLeft when it runs on the UI thread,
                                // not when it was posted.
                                btnGetPhoneCode.setText(secondsLeft + "s");
                            }
                        });
                    }
                }
            };
        }
        // Zero delay and a 1000 ms period give one tick per second, starting now.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 结束倒计数
     */
    private void stopCountdown() {
        // Does nothing when no countdown is running, so onDestroy can call it at any time.
        if (countdownTimer != null) {
            countdownTask.cancel();
            countdownTimer.cancel();
            countdownTask = null;
            countdownTimer = null;
        }
    }
}

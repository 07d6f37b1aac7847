/*
 * Signs a user in with a phone number plus either an SMS code or a password, then loads that
 * user's profile before closing. The radio group sets isCodeLogin and swaps the visible input
 * layouts, and the submit handler sends the matching sign-in request. Both sign-in callbacks pass
 * the raw response body to the handler as message 1. The handler stores the token on the
 * application and calls fetchUserInfo, which stores the user and finishes with result 1.
 * Requesting a code disables its button and runs a 60-second Timer countdown whose UI updates are
 * posted through the same handler.
 */
package cn.evnonex.keyu.activites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.callback.ResponseCallback;
import cn.evnonex.keyu.utils.DensityUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhoneActivity extends BaseActivity {

    private RadioGroup loginTypeGroup;
    private EditText phoneEdit;
    private View phoneCodeLayout;
    private EditText phoneCodeEdit;
    private View passwordLayout;
    private EditText passwordEdit;
    private View registerLayout;

    private Button getCodeButton;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the code button; decremented on the Timer thread and read later inside
     * runnables posted to the main thread.
     */
    private int countdown;

    /**
     * Chooses which sign-in request the submit handler sends; it starts in SMS-code mode.
     */
    private boolean isCodeLogin = true;
    //登录成功后保存token并获取用户信息
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                String data = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.has("token")){
                        String token = jsonObject.getString("token");
                        KeyuApplication application = (KeyuApplication) getApplication();
                        // The token is stored before the profile request so other code can use it
                        // even if that request fails.
                        application.requestToken = token;
                        fetchUserInfo(token);
                    }else if(jsonObject.has("err")){
                        String err = jsonObject.getString("err");
                        Toast.makeText(LoginByPhoneActivity.this , err , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }
    };

    /**
     * Must run after bindViews, because it uses phoneEdit and loginTypeGroup.
     */
    private void initListeners() {
        //手机号码的输入要求
        DensityUtils.setPhoneInputRules(phoneEdit);
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Converts the checked button id to its position in the group. Only positions 0
                // (code mode) and 2 (password mode) change state; any other position leaves the
                // current mode and layouts unchanged.
                int childIndex = loginTypeGroup.indexOfChild(group.findViewById(checkedId));
                switch (childIndex) {
                    case 0:
                        isCodeLogin = true;
                        //显示验证码登录
                        passwordLayout.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.GONE);
                        phoneCodeLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        isCodeLogin = false;
                        //密码登录
                        passwordLayout.setVisibility(View.VISIBLE);
                        registerLayout.setVisibility(View.VISIBLE);
                        phoneCodeLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Requests the current user with the token in the X-REQUEST-TOKEN header. On a body with a
     * "user" object, Gson maps that object to UserBean and stores it on the application, then
     * result 1 is set and the screen closes. Without "user", or on bad JSON, the dialog closes and
     * the screen stays open.
     */
    private void fetchUserInfo(String token) {
        final ProgressDialog dialog = ProgressDialog.show(this , null , "用户信息加载中,请稍候...");
        OkHttpUtils.get().url("https://app.example/api/users/me").addHeader("X-REQUEST-TOKEN",token).build().execute(new ResponseCallback(this){
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                super.onError(call, e, id);
                Toast.makeText(LoginByPhoneActivity.this , "获取用户信息失败" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                super.onResponse(response, id);
                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("user")){
                            JSONObject userJson = jsonObject.getJSONObject("user");
                            KeyuApplication application = (KeyuApplication) getApplication();
                            UserBean user = new Gson().fromJson(userJson.toString() , UserBean.class);
                            application.user = user;
                            setResult(1);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Requires setContentView to have run first, otherwise every lookup finds nothing.
     */
    private void bindViews() {
        phoneCodeLayout = findViewById(R.id.ll_phonecode);
        passwordLayout = findViewById(R.id.ll_password);
        registerLayout = findViewById(R.id.ll_register);

        loginTypeGroup = findViewById(R.id.rg_phonelogin);

        phoneEdit = findViewById(R.id.et_phone);
        phoneCodeEdit = findViewById(R.id.et_phonecode);
        passwordEdit = findViewById(R.id.et_password);
        getCodeButton = findViewById(R.id.btn_getphonecode);
    }

    /**
     * The click handlers below are public and take a View, which is the signature an
     * android:onClick attribute needs; nothing in this class calls them.
     */
    public void loginbyphoneClickFinish(View view) {
        finish();
    }

    public void loginbyphoneClickGetPhonecode(View view) {
        sendSmsCode();
    }

    /**
     * The mode set by the radio group decides which request is sent; the fields of the hidden
     * layout are not read.
     */
    public void loginbyphoneClickSubmit(View view) {
        if (isCodeLogin) {
            loginWithCode();
        } else {
            loginWithPassword();
        }
    }

    /**
     * Stops with a toast if the phone number is invalid or the trimmed code is empty; otherwise
     * posts phone and code. The callback does no parsing and hands the body to the handler.
     */
    private void loginWithCode() {
        String phone = getValidPhone();
        if (phone != null) {
            String phoneCode = phoneCodeEdit.getText().toString().trim();
            if ("".equals(phoneCode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                final ProgressDialog dialog = ProgressDialog.show(this, null, "开足马力登录中,请稍候...");
                OkHttpUtils.post().url("https://app.example/api/signin").addParams("phone", phone).addParams("code", phoneCode).build().execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        super.onError(call, e, id);
                        Toast.makeText(LoginByPhoneActivity.this, "手机号或验证码错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        super.onResponse(response, id);
                        if (response != null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = response;
                            message.sendToTarget();
                        }

                    }
                });
            }
        }
    }

    /**
     * Returns null after showing a toast when the number fails validation, so callers must check
     * for null before sending.
     */
    private String getValidPhone() {
        String phone = DensityUtils.getPhoneText(phoneEdit);
        if (!DensityUtils.isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
            return null;
        }
        return phone;
    }

    /**
     * Same flow as loginWithCode, except the password is checked by isValidPassword and sent as
     * "passwd"; the error text describes a 6-to-16-character password.
     */
    private void loginWithPassword() {
        String phone = getValidPhone();
        if (phone != null) {
            String password = passwordEdit.getText().toString().trim();
            if (!DensityUtils.isValidPassword(password)) {
                Toast.makeText(this, "请输入6至16位的密码", Toast.LENGTH_SHORT).show();
            } else {
                final ProgressDialog dialog = ProgressDialog.show(this, null, "开足马力登录中,请稍候...");
                OkHttpUtils.post().url("https://app.example/api/signin").addParams("phone", phone).addParams("passwd", password).build().execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        super.onError(call, e, id);
                        Toast.makeText(LoginByPhoneActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        super.onResponse(response, id);
                        if (response != null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = response;
                            message.sendToTarget();
                        }
                    }
                });
            }
        }
    }

    /**
     * Validates the number inline rather than through getValidPhone, then requests a login-type
     * SMS code.
     */
    private void sendSmsCode() {
        String phone = DensityUtils.getPhoneText(phoneEdit);
        if (!DensityUtils.isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog dialog = ProgressDialog.show(this, null, "验证码获取中,请稍候...");
            OkHttpUtils.post().url("https://app.example/api/send_sms_code")
                    .addParams("phone", phone)
                    .addParams("type", "login")
                    .build().execute(new ResponseCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    super.onError(call, e, id);
                    Toast.makeText(LoginByPhoneActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    dialog.dismiss();
                    super.onResponse(response, id);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a result of exactly "OK" disables the button and starts the
                            // countdown. One specific rate-limit text is shown as a toast, and any
                            // other result is silently ignored.
                            if (jsonObject.has("result")) {
                                String result = jsonObject.getString("result");
                                if (result != null) {
                                    if ("OK".equals(result)) {
                                        Toast.makeText(LoginByPhoneActivity.this, "验证码已发送请及时查收", Toast.LENGTH_SHORT).show();
                                        //倒计时
                                        getCodeButton.setEnabled(false);
                                        startCountdown();
                                    } else if ("您发送短信太频繁了，请明天再尝试".equals(result)) {
                                        Toast.makeText(LoginByPhoneActivity.this, result, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Cancels any earlier countdown first, so a fresh Timer is always created. The first tick runs
     * at once. Trace: 60 becomes 59 and shows "59s"; the sixtieth tick shows "0s"; the sixty-first
     * brings it to -1 and restores the button's text and enabled state.
     */
    private void startCountdown() {
        stopCountdown();
        countdown = 60;
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    countdown--;
                    if (countdown < 0) {
                        //倒计时结束,恢复按钮
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setEnabled(true);
                            }
                        });
                    } else {//更新倒计时
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getCodeButton.setText(countdown + "s");
                            }
                        });

                    }
                }
            };
            // A delay of 0 and a period of 1000 ms give one tick per second starting immediately.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both references are cleared so
     * that the next startCountdown creates new ones.
     */
    private void stopCountdown() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);
        bindViews();
        initListeners();
    }

    /**
     * Both this handler and the register handler open the same screen; the boolean "isRegister"
     * extra (false here) selects the mode.
     */
    public void loginbyphoneClickFotget(View view) {
        Intent intent = new Intent(LoginByPhoneActivity.this, RegisterOrForgetActivity.class);
        intent.putExtra("isRegister", false);
        startActivity(intent);
    }

    public void loginbyphoneClickRegister(View view) {
        Intent intent = new Intent(LoginByPhoneActivity.this, RegisterOrForgetActivity.class);
        intent.putExtra("isRegister", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it does not keep posting updates to this screen's button after
        // destruction.
        stopCountdown();
    }
}

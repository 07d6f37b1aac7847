/*
 * Lets a signed-in user change their password. Both fields are trimmed and checked with
 * DensityUtils.isValidPassword; a request is sent only when both pass and the application holds a
 * request token. A "result" of "OK" shows a success toast and closes the screen, and a network or
 * HTTP error shows a failure toast. Any other reply leaves the screen open with no message. The
 * check box switches only the new-password field between plain and masked text.
 */
package cn.evnonex.keyu.activites.mycenter.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.inject.BindView;
import cn.evnonex.keyu.inject.ViewInjector;
import cn.evnonex.keyu.callback.ResponseCallback;
import cn.evnonex.keyu.utils.DensityUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity{
    @BindView(id = R.id.et_passwordold)
    private EditText oldPasswordEdit;
    @BindView(id = R.id.cb_yan1)
    private CheckBox showPasswordCheck;
    @BindView(id = R.id.et_passwordnew)
    private EditText newPasswordEdit;
    /**
     * The listener reads isChecked after the click has already flipped it, so checked means show
     * plain text.
     */
    private void initPasswordToggle(){
        showPasswordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPasswordCheck.isChecked()){//点击后
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                }
                String pswd = newPasswordEdit.getText().toString().trim();
                // Changing the transformation method moves the cursor, so it is put back at the
                // trimmed text length; with trailing spaces, as in "abc  ", it lands at 3, before
                // the spaces.
                newPasswordEdit.setSelection(pswd.length());//光标重新显示在文本末位
            }
        });
    }
    public static void start(Context context){
        context.startActivity(new Intent(context,UpdatePasswordActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        ViewInjector.injectViews(this,getWindow().getDecorView());
        initPasswordToggle();
    }

    public void updatepasswordClickBack(View view) {
        onBackPressed();
    }

    public void updatepasswordClickConfirm(View view){
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        // Both passwords must pass the check; otherwise the else branch asks for a password of 6
        // to 16 characters.
        if(DensityUtils.isValidPassword(oldPassword) && DensityUtils.isValidPassword(newPassword)){
            final KeyuApplication app = (KeyuApplication) getApplication();
            // Without a token no request is sent and the user is told to sign in first.
            if(app.requestToken==null){
                Toast.makeText(UpdatePasswordActivity.this, "请先进行登录后操作", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the old password as "passwd" and the new one as "new_passwd", with the token
            // in the X-REQUEST-TOKEN header.
            OkHttpUtils.post().url("https://app.example/api/update_passwd")
                    .addHeader("X-REQUEST-TOKEN",app.requestToken)
                    .addParams("passwd", oldPassword)
                    .addParams("new_passwd", newPassword)
                    .build()
                    .execute(new ResponseCallback(this) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            Toast.makeText(UpdatePasswordActivity.this, "修改密码错误,请检查原密码是否正确，或稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            // Success needs a JSON object whose "result" is exactly "OK"; a
                            // missing key, another value or non-JSON text (the exception is
                            // printed) keeps the screen open with no toast.
                            if(response!=null){
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    if(jo.has("result")){
                                        if("OK".equals(jo.getString("result"))){
                                            Toast.makeText(UpdatePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            Toast.makeText(this, "请输入6至16位密码", Toast.LENGTH_SHORT).show();
        }
    }
}

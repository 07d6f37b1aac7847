/*
 * Lets the user edit the nickname held in the application's shared user record and send it to the
 * server. onCreate finds the views, fills the field from app.user, and then attaches the text
 * watcher. The submit handler trims the input and posts it with the request token. When the reply
 * parses to a user, that user is stored in the application and the screen closes. A progress
 * dialog covers the request, and both the error and the response callbacks dismiss it first.
 */
package cn.evnonex.keyu.activites.mycenter.updateuser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.BaseActivity;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.utils.UserHelper;
import cn.evnonex.keyu.callback.ResponseCallback;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class UpdateNickNameActivity extends BaseActivity {

    private EditText nicknameEdit;
    private Button submitButton;

    /**
     * Leaves the field as laid out when the user has no extra record or no nickname.
     */
    private void loadNickname() {
        final KeyuApplication app = (KeyuApplication) getApplication();
        // app.user must already be set before this screen opens; calling getExtra on a null user
        // would throw.
        UserBean.ExtraBean extra = app.user.getExtra();
        if (extra != null) {
            String nickname = extra.getNickname();
            if (nickname != null) {
                nicknameEdit.setText(nickname);
            }
        }
    }

    private void bindListeners() {
        // Added after loadNickname, so filling the field from the saved nickname does not enable
        // submit. Any later edit does, even one that restores the old text.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateNickNameActivity.this.submitButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Puts the cursor at the trimmed length, so "Tom" gives position 3. The trimmed length
        // never exceeds the text length, so the index stays in range.
        String str = nicknameEdit.getText().toString().trim();
        nicknameEdit.setSelection(str.length());

    }

    private void initViews() {
        nicknameEdit = findViewById(R.id.et_nickname);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick_name);
        // The views must exist before loadNickname writes to the field and before bindListeners
        // attaches to it.
        initViews();
        loadNickname();
        bindListeners();
    }

    public void updatenicknameClickBack(View view) {
        onBackPressed();
    }

    public void updatenicknameClickSubmit(View view) {
        String nickname = nicknameEdit.getText().toString().trim();
        // Trimming comes first, so input of only spaces, such as "   ", counts as empty and no
        // request is sent.
        if ("".equals(nickname)) {
            Toast.makeText(UpdateNickNameActivity.this, "没有输入昵称，请重新填写",
                    Toast.LENGTH_SHORT).show();
        } else {
            final KeyuApplication app = (KeyuApplication) getApplication();
            // Declared final so that both callbacks below can dismiss it.
            final ProgressDialog progressDialog = ProgressDialog.show(UpdateNickNameActivity.this, null,
                    "修改昵称中,请稍候...");
            // The token comes from the application object, and the nickname goes as a form
            // parameter.
            OkHttpUtils.post().url("https://app.example/api/update_profile")
                    .addHeader("X-REQUEST-TOKEN", app.requestToken)
                    .addParams("nickname", nickname)
                    .build().execute(new ResponseCallback(this) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    progressDialog.dismiss();
                    super.onError(call, e, id);
                    Toast.makeText(UpdateNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    super.onResponse(response, id);
                    UserBean user = UserHelper.parseUser(response);
                    // Only a reply that carries the user record replaces app.user and closes the
                    // screen; any other reply is a failed update.
                    if (user != null) {
                        app.user = user;
                        Toast.makeText(UpdateNickNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(UpdateNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
}

/*
 * Signs the user in by phone, through a separate screen started for a result, or through QQ, Sina
 * Weibo or WeChat authorization via ShareSDK. A third-party login clears any saved account on that
 * platform and asks it for user info. On success it posts the platform's token and user id to the
 * sign-in endpoint, and uses the token returned to fetch the current user. That user and token are
 * stored on KeyuApplication, where GameH5Activity reads the token, and the activity finishes.
 * ShareSDK callbacks are moved onto the main thread through the shared handler before any dialog
 * or UI work.
 */
package cn.evnonex.keyu.activites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.UserBean;
import cn.evnonex.keyu.callback.ResponseCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements PlatformActionListener {

    private ProgressDialog progressDialog;
    /**
     * Created on the main thread, so posted runnables run on the main looper; messages themselves
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loginClickFinish(View v) {
        finish();
    }

    public void loginClickPhone(View v) {
        Intent intent = new Intent(this, LoginByPhoneActivity.class);
        startActivityForResult(intent, 1);
    }

    //QQ登录
    public void loginClickQQ(View v) {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Clearing the stored account first means the user is asked to authorize again rather than
        // reusing a saved session.
        qq.removeAccount(true);
        authorize(qq);
    }

    //新浪微博登录
    public void loginClickWeiBo(View v) {
        Platform qq = ShareSDK.getPlatform(SinaWeibo.NAME);
        qq.removeAccount(true);
        authorize(qq);
    }

    //微信登录
    public void loginClickWeiChat(View v) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.removeAccount(true);
        authorize(platform);
    }

    private void authorize(Platform plat) {
        // One dialog is reused across attempts; onResume dismisses it when the user comes back
        // from the platform's app or page.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "第三方请求登录中,请稍候...");
        } else {
            progressDialog.show();
        }
        // If the platform is already authorized with a known user id, no request is made and the
        // dialog is left for onResume to close.
        if (plat != null && (!plat.isAuthValid() || plat.getDb().getUserId() == null)) {
            plat.setPlatformActionListener(this);
            plat.showUser(null);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        dispatchPlatformLogin(hashMap, platform);
        if (i == 8) {
            platform.getDb();
        }
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable) {
        // Called off the main thread: the failure is shown there and the waiting dialog closed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "第三方登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    private void dispatchPlatformLogin(final HashMap<String, Object> hashMap, final Platform platform) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String name = platform.getName();
                // Maps ShareSDK platform names to the server's type codes, for example "Wechat" is
                // sent as "WX"; any other name falls through and no request is sent.
                switch (name) {
                    case "Wechat":
                        thirdPartyLogin("WX", platform.getDb());
                        break;
                    case "QQ":
                        thirdPartyLogin("QQ", platform.getDb());
                        break;
                    case "SinaWeibo":
                        thirdPartyLogin("WB", platform.getDb());
                        break;
                }
            }
        });
    }

    private void thirdPartyLogin(String type, PlatformDb db) {
        // A second dialog covers the server round trip; both callbacks dismiss it before the base
        // class handles the result.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "第三方登录中，请稍候...");
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://app.example/api/thirdPartySign")
                .addParams("type", type)
                .addParams("access_token", db.getToken())
                .addParams("source", "Android");
        // The platform's user id is sent as openid alongside its access token.
        postFormBuilder.addParams("openid", db.getUserId());

        postFormBuilder.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                super.onResponse(response, id);
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body with "token" continues to the profile fetch and one with "err" shows
                    // that text. A body with neither ends silently, and unparseable JSON is only
                    // logged.
                    if (jsonObject.has("token")) {
                        String token = jsonObject.getString("token");
                        fetchUserInfo(token);
                    }else if(jsonObject.has("err")){
                        String err=jsonObject.getString("err");
                        Toast.makeText(LoginActivity.this,err,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchUserInfo(final String token) {
        // The token goes in the X-REQUEST-TOKEN header. It is saved on the application only after
        // the user object parses, so a failed fetch leaves the previous login state untouched.
        OkHttpUtils.get().url("https://app.example/api/users/me").addHeader("X-REQUEST-TOKEN", token).build().execute(new ResponseCallback(this) {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("user")) {
                            KeyuApplication app = (KeyuApplication) LoginActivity.this.getApplication();
                            final JSONObject object = jsonObject.getJSONObject("user");
                            app.user = new Gson().fromJson(object.toString(), UserBean.class);
                            // Both values are stored before finish(), so the screen that returns
                            // to view already sees the logged-in user and token.
                            app.requestToken = token;
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 comes from loginClickPhone. A result code of 1 from the phone screen
            // closes this screen too; any other result leaves it open.
            case 1:
                if (resultCode == 1) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a platform's app resumes this activity, so the waiting dialog is cleared
        // here even if the login callback has not arrived yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}

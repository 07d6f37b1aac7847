/*
 * Drives the login screens under Robolectric against the test server from AppTest: QQ login
 * through ShareSDK, phone login by SMS code or by password, register and reset, and the code
 * button's countdown. Each test builds its activities, fills fields with type(), and calls the
 * click handlers directly with a null view. It then checks toasts, whether the screen is
 * finishing, and the user held on KeyuApplication. Replies from the server arrive later, so checks
 * that depend on them wait behind waitFor. Field checks that fail before any request are asserted
 * at once.
 */
package cn.evnonex.keyu.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.app.KeyuApplication;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Finds the field under the given root view and sets its text; the cast throws if the id is
     * not an EditText.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void thirdPartyLoginNeedsTheServiceToAuthorizeThenHoldsTheUser() {
        // Before ShareSDK holds any account, the QQ attempt must leave no user, even after
        // settle(300).
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.loginClickQQ(null);
        settle(300);
        KeyuApplication application = (KeyuApplication) app();
        assertNull(application.user);

        // Once ShareSDK holds an open id and an access token, the same click logs in, sets the
        // nickname QQ用户 and finishes the login screen.
        ShareSDK.giveAccount(QQ.NAME, "qq-open-1", "qq-access-1");
        activity.loginClickQQ(null);
        waitFor(() -> application.user != null);
        assertEquals("QQ用户", application.user.getExtra().getNickname());
        assertTrue(activity.isFinishing());

        // A fresh screen checks the phone route: it starts LoginByPhoneActivity for a result, and
        // a result code of 1 finishes the caller.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.loginClickPhone(null);
        Intent phone = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(LoginByPhoneActivity.class.getName(), phone.getComponent().getClassName());
        shadowOf(again).receiveResult(phone, 1, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void phoneLoginChecksItsFieldsSendsACodeAndLogsInWithIt() {
        LoginByPhoneActivity activity = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        RadioGroup mode = activity.findViewById(R.id.rg_phonelogin);
        // Clicking the third radio child and then the first switches to password mode and back, so
        // the asserts check that code mode restores its layout.
        mode.getChildAt(2).performClick();
        mode.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_phonecode).getVisibility());
        // Seven digits fail the local check, so the toast appears with no request sent;
        // 13900000002 below has eleven digits.
        type(screen, R.id.et_phone, "1380000");
        activity.loginbyphoneClickGetPhonecode(null);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_phone, "13900000002");
        activity.loginbyphoneClickGetPhonecode(null);
        Button getCode = activity.findViewById(R.id.btn_getphonecode);
        // The disabled button marks the send, and its label then counts down, ending in s.
        waitFor(() -> !getCode.isEnabled());
        assertEquals("验证码已发送请及时查收", ShadowToast.getTextOfLatestToast());
        waitFor(() -> getCode.getText().toString().endsWith("s"));

        // An empty code field is refused locally; lastCode then supplies the code the server
        // issued for this number with the purpose login.
        activity.loginbyphoneClickSubmit(null);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_phonecode, server.lastCode("13900000002", "login"));
        activity.loginbyphoneClickSubmit(null);
        KeyuApplication application = (KeyuApplication) app();
        waitFor(activity::isFinishing);
        // Result code 1 is what LoginActivity acts on, and a new phone user gets the number as
        // nickname.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("13900000002", application.user.getExtra().getNickname());

        // A second send for the same number is refused by the server as too frequent, and the
        // button stays enabled because no countdown starts.
        LoginByPhoneActivity again = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        type(again.getWindow().getDecorView(), R.id.et_phone, "13900000002");
        again.loginbyphoneClickGetPhonecode(null);
        waitFor(() -> "您发送短信太频繁了，请明天再尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.btn_getphonecode).isEnabled());
    }

    @Test
    public void passwordModeChecksTheLengthAndReportsAWrongPassword() {
        LoginByPhoneActivity activity = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        RadioGroup mode = activity.findViewById(R.id.rg_phonelogin);
        mode.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_phonecode).getVisibility());

        type(screen, R.id.et_phone, "13900000003");
        // Five characters is under the 6 to 16 range, and the 17-character password below is over
        // it; it adds the second toast without a request.
        type(screen, R.id.et_password, "12345");
        activity.loginbyphoneClickSubmit(null);
        assertEquals("请输入6至16位的密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password, "12345678901234567");
        activity.loginbyphoneClickSubmit(null);
        assertEquals(2, ShadowToast.shownToastCount());
        // Six characters pass the length check, so the server decides, and the screen stays open
        // on its error.
        type(screen, R.id.et_password, "123456");
        activity.loginbyphoneClickSubmit(null);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerThenResetThePasswordThenLogInWithIt() {
        // With isRegister true the button reads 注册; the forget screen below, built without the
        // extra, shows 保存.
        RegisterOrForgetActivity register = Robolectric.buildActivity(RegisterOrForgetActivity.class,
                new Intent(app(), RegisterOrForgetActivity.class).putExtra("isRegister", true)).setup().get();
        View screen = register.getWindow().getDecorView();
        assertEquals("注册", ((Button) register.findViewById(R.id.btn_confirm)).getText().toString());
        type(screen, R.id.et_phone, "13900000004");
        register.registerorforgetClickGetPhonecode(null);
        // Codes are kept per number and purpose: regist here, and reset for the forget screen.
        waitFor(() -> server.lastCode("13900000004", "regist") != null);
        type(screen, R.id.et_phonecode, server.lastCode("13900000004", "regist"));
        type(screen, R.id.et_password, "first-pass");
        register.registerorforgetClickSubmit(null);
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        RegisterOrForgetActivity forget = Robolectric.buildActivity(RegisterOrForgetActivity.class).setup().get();
        screen = forget.getWindow().getDecorView();
        assertEquals("保存", ((Button) forget.findViewById(R.id.btn_confirm)).getText().toString());
        type(screen, R.id.et_phone, "13900000004");
        forget.registerorforgetClickGetPhonecode(null);
        waitFor(() -> server.lastCode("13900000004", "reset") != null);
        type(screen, R.id.et_phonecode, server.lastCode("13900000004", "reset"));
        type(screen, R.id.et_password, "second-pass");
        // The client is saved before answer() swaps in an error for the reset reply, and it is put
        // back before the retry so the retry does not get the canned error.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        answer("/api/reset_passwd", "{\"err\":\"验证码错误\"}");
        forget.registerorforgetClickSubmit(null);
        waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        OkHttpUtils.initClient(client);
        forget.registerorforgetClickSubmit(null);
        waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with second-pass shows that the reset took effect.
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.rg_phonelogin)).getChildAt(2).performClick();
        type(login.getWindow().getDecorView(), R.id.et_phone, "13900000004");
        type(login.getWindow().getDecorView(), R.id.et_password, "second-pass");
        login.loginbyphoneClickSubmit(null);
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    @Test
    public void theCodeButtonComesBackWhenTheCountdownEnds() {
        RegisterOrForgetActivity activity = Robolectric.buildActivity(RegisterOrForgetActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.et_phone, "13900000005");
        activity.registerorforgetClickGetPhonecode(null);
        Button getCode = activity.findViewById(R.id.btn_getphonecode);
        waitFor(() -> !getCode.isEnabled());
        // After 55 seconds the button is still disabled, so the countdown runs longer than that;
        // waitFor then sees it come back with its first label.
        settle(55_000);
        assertFalse(getCode.isEnabled());
        waitFor(getCode::isEnabled);
        assertEquals("获取验证码", getCode.getText().toString());
    }
}

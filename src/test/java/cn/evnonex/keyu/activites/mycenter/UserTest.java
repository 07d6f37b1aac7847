/*
 * Exercises the user-centre tab of MainActivity and the profile, nickname and password screens
 * against the AppTest server. Tests log in through the AppTest helper or register directly. They
 * then check both the screen and the user or token held on KeyuApplication, using waitFor for
 * server round trips. Some steps read the server back through post to confirm what was stored.
 */
package cn.evnonex.keyu.activites.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.ChePiaoH5Activity;
import cn.evnonex.keyu.activites.LoginActivity;
import cn.evnonex.keyu.activites.MainActivity;
import cn.evnonex.keyu.activites.mycenter.settings.UpdatePasswordActivity;
import cn.evnonex.keyu.activites.mycenter.updateuser.UpdateNickNameActivity;
import cn.evnonex.keyu.app.KeyuApplication;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTest {

    /**
     * Casts the shared application once so tests can read user and requestToken.
     */
    private static KeyuApplication application() {
        return (KeyuApplication) app();
    }

    /**
     * Clicks the entry and returns the class name of the activity it started, or null when none
     * was started, so a blocked entry can be told apart from a working one.
     */
    private static String opened(View entry) {
        entry.performClick();
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void userCentreShowsLoggedOutThenLoggedInEntries() throws Exception {
        assertEquals(2131689745, R.id.ll_chepiao);
        assertEquals(2131689746, R.id.ll_myjifen);
        assertEquals(2131689747, R.id.ll_bindzhanghao);
        assertEquals(2131689750, R.id.view_unlogin);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(3).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_unlogin).getVisibility());
        assertEquals("点击登录", ((Button) main.findViewById(R.id.btn_name)).getText().toString());
        assertEquals(LoginActivity.class.getName(), opened(main.findViewById(R.id.btn_name)));
        assertEquals(LoginActivity.class.getName(), opened(main.findViewById(R.id.view_unlogin)));
        // While logged out, the points entry starts nothing and shows a toast, and the avatar
        // starts nothing either; the ticket, binding, contact and settings entries work without a
        // login.
        assertEquals(null, opened(main.findViewById(R.id.ll_myjifen)));
        assertEquals("您还未登录，请先进行登录操作", ShadowToast.getTextOfLatestToast());
        assertEquals(null, opened(main.findViewById(R.id.riv_avatar)));
        assertEquals(ChePiaoH5Activity.class.getName(), opened(main.findViewById(R.id.ll_chepiao)));
        assertEquals(ZhangHaoBindActivity.class.getName(), opened(main.findViewById(R.id.ll_bindzhanghao)));
        assertEquals(ContactusActivity.class.getName(), opened(main.findViewById(R.id.ll_contactus)));
        assertEquals(SettingActivity.class.getName(), opened(main.findViewById(R.id.ll_setting)));

        login("13700000001");
        // The page picks up the new login only when it resumes, which is why the controller is
        // paused and resumed.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.view_unlogin).getVisibility());
        assertEquals("13700000001", ((Button) main.findViewById(R.id.btn_name)).getText().toString());
        // Once logged in, the name button shows the phone number and is disabled, so it no longer
        // leads to login.
        assertFalse(main.findViewById(R.id.btn_name).isEnabled());
        assertEquals(UserInfoActivity.class.getName(), opened(main.findViewById(R.id.riv_avatar)));
        assertEquals(MyJiFenActivity.class.getName(), opened(main.findViewById(R.id.ll_myjifen)));
    }

    @Test
    public void profileEditsSexBirthdayAreaAndAvatarOnTheServer() throws Exception {
        login("13700000002");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A new account's nickname starts out as its phone number.
        assertEquals("13700000002", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());

        // The first call opens the gender panel and a choice hides it; the choice is saved on the
        // server and only later appears on the application's user, hence the wait.
        activity.userinfoClickGender(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_changeGender).getVisibility());
        activity.userinfoClickGenderBoy(null);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_changeGender).getVisibility());
        waitFor(() -> "男".equals(application().user.getExtra().getSex()));

        activity.userinfoClickBirthDay(null);
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(birthday).getView()).updateDate(1990, 2, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-03-05", ((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString());
        waitFor(() -> "1990-03-05".equals(application().user.getExtra().getBirthday()));

        activity.userinfoClickAddress(null);
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        // The area dialog's view holds three NumberPicker columns, whose names are joined with
        // hyphens.
        ViewGroup columns = (ViewGroup) shadowOf(area).getView();
        ((NumberPicker) columns.getChildAt(0)).setValue(1);
        // setValue does not fire the change listener, so the test calls it by hand after each of
        // the first two columns so the columns after them reload; the last column needs no such
        // call.
        shadowOf((NumberPicker) columns.getChildAt(0)).getOnValueChangeListener()
                .onValueChange((NumberPicker) columns.getChildAt(0), 0, 1);
        ((NumberPicker) columns.getChildAt(1)).setValue(1);
        shadowOf((NumberPicker) columns.getChildAt(1)).getOnValueChangeListener()
                .onValueChange((NumberPicker) columns.getChildAt(1), 0, 1);
        ((NumberPicker) columns.getChildAt(2)).setValue(2);
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("广东省-深圳市-宝安区", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
        waitFor(() -> "广东省-深圳市-宝安区".equals(application().user.getExtra().getArea()));

        activity.userinfoClickAvatar(null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Choosing the album option starts an ACTION_PICK for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // Returning a file URI as the result makes the activity upload the photo; the wait ends
        // when the application's user holds an avatar.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> application().user.getExtra().getAvatar() != null);
        // Fetching the stored upload by its file key gives back four characters, matching the four
        // bytes written.
        assertEquals(4, post("/upload/" + application().user.getExtra().getAvatar().getFile_key() + ".jpg", null, null).length());
    }

    @Test
    public void nicknameNeedsTextAndIsSavedOnTheServer() throws Exception {
        // login returns the token that is used at the end to read the profile straight from the
        // server.
        String token = login("13700000003");
        UpdateNickNameActivity activity = Robolectric.buildActivity(UpdateNickNameActivity.class).setup().get();
        EditText nickname = activity.findViewById(R.id.et_nickname);
        assertEquals("13700000003", nickname.getText().toString());
        // Submit stays disabled while the field still holds the current nickname, and turns on for
        // any change, even two spaces.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        nickname.setText("  ");
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        // Input made only of spaces is rejected on the device, with the empty-nickname toast.
        activity.updatenicknameClickSubmit(null);
        assertEquals("没有输入昵称，请重新填写", ShadowToast.getTextOfLatestToast());
        nickname.setText("小鱼");
        // The client is saved so it can be put back after each scripted reply.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // An error object and a page that is not JSON both give the failure toast and leave the
        // stored nickname as it was.
        for (String reply : new String[]{"{\"err\":\"请先登录\"}", "<html>busy</html>"}) {
            answer("/api/update_profile", reply);
            // Counting toasts lets the wait notice a new toast even when its text repeats the last
            // one.
            int toasts = ShadowToast.shownToastCount();
            activity.updatenicknameClickSubmit(null);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
            assertEquals("13700000003", application().user.getExtra().getNickname());
            OkHttpUtils.initClient(client);
        }
        // With the normal replies back, the save succeeds, finishes the screen and updates both
        // the application's user and the server profile.
        activity.updatenicknameClickSubmit(null);
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小鱼", application().user.getExtra().getNickname());
        assertEquals("小鱼", new JSONObject(post("/api/users/me", null, token)).getJSONObject("user")
                .getJSONObject("extra").getString("nickname"));
    }

    @Test
    public void passwordChangeChecksLengthLoginAndTheOldPassword() throws Exception {
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        EditText old = activity.findViewById(R.id.et_passwordold);
        EditText fresh = activity.findViewById(R.id.et_passwordnew);
        // The old password "12345" has five characters and fails the 6 to 16 length check, even
        // though the new "abcdef" has six; "old-pass" has eight and gets through to the login
        // check.
        old.setText("12345");
        fresh.setText("abcdef");
        activity.updatepasswordClickConfirm(null);
        assertEquals("请输入6至16位密码", ShadowToast.getTextOfLatestToast());
        old.setText("old-pass");
        activity.updatepasswordClickConfirm(null);
        assertEquals("请先进行登录后操作", ShadowToast.getTextOfLatestToast());

        // Registers with an SMS code and signup, then sets requestToken directly instead of
        // calling login, so this screen is reached with just a token.
        post("/api/send_sms_code", "phone=13700000004&type=regist", null);
        String token = new JSONObject(post("/api/signup/", "phone=13700000004&passwd=old-pass&code="
                + server.lastCode("13700000004", "regist"), null)).getString("token");
        application().requestToken = token;
        old.setText("wrong-pass");
        // A wrong old password gets the error toast from the server reply, and the screen stays
        // open.
        activity.updatepasswordClickConfirm(null);
        waitFor(() -> "修改密码错误,请检查原密码是否正确，或稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("old-pass");
        activity.updatepasswordClickConfirm(null);
        waitFor(activity::isFinishing);
        // A sign-in with the new password that returns a body shows the change was stored.
        assertNotNull(post("/api/signin", "phone=13700000004&passwd=abcdef", null));
    }
}

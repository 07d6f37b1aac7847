/*
 * Drives the settings and contact screens under Robolectric against the test server that AppTest
 * shares. It covers the cache size and its clearing, the update offer with its failed and refused
 * downloads, the about, rating, password and logout entries, feedback submission, and the phone
 * and QQ contact actions. Each test builds its activity with setup(), then acts through click
 * handlers called with a null view or through performClick. The waitFor, settle and idle helpers
 * from AppTest let asynchronous work finish before anything is checked.
 */
package cn.evnonex.keyu.activites.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.evnonex.keyu.AppTest;
import cn.evnonex.keyu.R;
import cn.evnonex.keyu.activites.mycenter.settings.AboutOurActivity;
import cn.evnonex.keyu.activites.mycenter.settings.UpdatePasswordActivity;
import cn.evnonex.keyu.app.KeyuApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        File cached = new File(app().getCacheDir(), "page.cache");
        // 2048 zero bytes are exactly 2 KiB, and the size label shows that with two decimals as
        // 2.00K.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00K", text(activity, R.id.tv_TotalCacheSize));
        // The file is gone as soon as the handler returns, but the label is checked only after
        // settle(900), so the label refresh happens after the delete.
        activity.settingClickDataClean(null);
        assertFalse(cached.exists());
        settle(900);
        // An empty cache shows 0K, with no decimals.
        assertEquals("0K", text(activity, R.id.tv_TotalCacheSize));
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndTheSignatureCheckRefusesIt() {
        grantAll();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View isNew = activity.findViewById(R.id.tv_new);
        // The version check runs by itself when the screen starts, so the new-version marker must
        // be visible before the update entry can offer a download.
        waitFor(() -> isNew.getVisibility() == View.VISIBLE);
        File apk = new File(app().getFilesDir(), "keyu-1.0.1.apk");
        // A directory sitting at the package path makes the first download fail to write. mkdirs
        // returns true only if it created the directory, so this line also checks the setup.
        assertTrue("a folder in the way fails the download", apk.mkdirs());
        // Attempt 0 runs into the directory and fails. apk.delete() then removes that empty
        // directory, so attempt 1 writes a real file, yet the same failure toast appears because
        // the signature check refuses the package.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Clears older toasts so the wait below can only match a toast raised by this attempt.
            ShadowToast.reset();
            activity.findViewById(R.id.ll_updateVersion).performClick();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets the positive click open the progress dialog before it is read as the
            // latest dialog.
            idle();
            AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // On both failure paths the progress dialog has been dismissed by the time the toast
            // shows.
            assertFalse(progress.isShowing());
            assertEquals("the retry downloads the package", attempt == 1, apk.isFile() && apk.length() > 0);
            apk.delete();
        }
        // No install screen is started for the refused package.
        assertNull("nothing unsigned is installed", nextStarted());
    }

    @Test
    public void aboutRatePasswordAndLogout() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.settingClickAboutOur(null);
        Intent about = nextStarted();
        // The captured intent is passed into a built AboutOurActivity so its version label can be
        // read.
        AboutOurActivity aboutScreen = Robolectric.buildActivity(AboutOurActivity.class, about).setup().get();
        assertEquals("V1.0.0", text(aboutScreen, R.id.tv_version));

        activity.settingClickScore(null);
        // Rating opens the market URI for the app's package id.
        assertEquals("market://details?id=cn.evnonex.keyu", nextStarted().getDataString());

        // Without a login the password entry only shows a toast and starts nothing; after login it
        // opens UpdatePasswordActivity.
        activity.settingClickUpdatePassword(null);
        assertEquals("请登录后进行以下操作", ShadowToast.getTextOfLatestToast());
        login("13600000001");
        activity.settingClickUpdatePassword(null);
        assertEquals(UpdatePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logout clears both the user and the request token held on the application.
        activity.settingClickLoginout(null);
        assertNull(((KeyuApplication) app()).user);
        assertNull(((KeyuApplication) app()).requestToken);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsTextAndALoginThenReachesTheServer() throws Exception {
        ContactusActivity activity = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        EditText feedback = activity.findViewById(R.id.et_feedback);
        // Empty text is rejected before the login check; once text is entered, the same button is
        // rejected because there is no login.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入你的建议信息", ShadowToast.getTextOfLatestToast());
        feedback.setText("希望增加夜间模式");
        // The counter shows the number of characters: the eight Chinese characters just typed give
        // 8.
        assertEquals("8", text(activity, R.id.tv_textcount));
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先登录后操作", ShadowToast.getTextOfLatestToast());

        login("13600000002");
        activity.findViewById(R.id.btn_confirm).performClick();
        // On success the screen finishes, and the server record confirms that the exact text
        // arrived.
        waitFor(activity::isFinishing);
        assertEquals("感谢您的反馈，我们正在处理您的反馈消息", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records.contains("feedback content=希望增加夜间模式"));
    }

    @Test
    public void callDialogDialsAndQqIsCopied() {
        ContactusActivity activity = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        // The phone entry asks first; only the positive button sends an ACTION_DIAL intent, which
        // opens the dialer with the number instead of placing the call.
        activity.findViewById(R.id.tv_kfphone).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8000", dial.getDataString());

        // Tapping the QQ entry copies the number to the clipboard.
        activity.findViewById(R.id.tv_kfqq).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000", clipboard.getText().toString());
        // Exactly one toast is shown across the dial and copy steps together.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

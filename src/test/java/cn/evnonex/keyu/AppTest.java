package cn.evnonex.keyu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evnonex.keyu.app.KeyuApplication;
import cn.evnonex.keyu.beans.MyGaoDeSDK;
import cn.evnonex.keyu.beans.UserBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import java.util.concurrent.Callable;

import keyuserver.KeyuServer;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the replacement server up and the keyu.server setting pointing at it,
 * helpers to wait for replies and to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static KeyuServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new KeyuServer().start();
            System.setProperty("keyu.server", server.url());
        }
    }

    /**
     * Each test makes a new app, and each app installs its own Picasso, which the library takes
     * only once a process: the test's own is let go. It is not shut down, as that would close
     * the app's HTTP cache under requests still on their way.
     */
    @After
    public void dropPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void grantAll() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until condition holds; fails
     * after 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                step();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for millis of real and main-looper time. */
    protected static void settle(long millis) {
        long start = SystemClock.uptimeMillis();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            step();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, millis - (SystemClock.uptimeMillis() - start))));
    }

    private static void step() {
        long start = System.currentTimeMillis();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - start));
    }

    /**
     * Hands a location fix in city to the listener the app registered with the location SDK, as
     * the device would once it has one; a null city reports that it has none (error 12).
     */
    protected static void handFix(String city) throws Exception {
        waitFor(() -> locationListeners() != null && !locationListeners().isEmpty());
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity(city);
        fix.setErrorCode(city == null ? 12 : 0);
        ((AMapLocationListener) locationListeners().get(0)).onLocationChanged(fix);
    }

    private static List<?> locationListeners() throws Exception {
        Field client = MyGaoDeSDK.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        Object sdkClient = client.get(null);
        if (sdkClient == null) {
            return null;
        }
        Field manager = AMapLocationClient.class.getDeclaredField("b");
        manager.setAccessible(true);
        Object sdkManager = manager.get(sdkClient);
        Field listeners = sdkManager.getClass().getDeclaredField("e");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(sdkManager);
    }

    /** Signs phone in on the server as a user would with an SMS code, and holds it as the app does. */
    protected static String login(String phone) throws Exception {
        post("/api/send_sms_code", "phone=" + phone + "&type=login", null);
        String reply = post("/api/signin", "phone=" + phone + "&code=" + server.lastCode(phone, "login"), null);
        String token = new JSONObject(reply).getString("token");
        KeyuApplication application = (KeyuApplication) app();
        application.requestToken = token;
        application.user = new Gson().fromJson(new JSONObject(post("/api/users/me", null, token))
                .getJSONObject("user").toString(), UserBean.class);
        return token;
    }

    /** A request to the server outside the app: a POST with form, else a GET. */
    protected static String post(String path, String form, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (token != null) {
            connection.setRequestProperty("X-REQUEST-TOKEN", token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** From now on the app's requests to path get body back with status 200, as a faulty server's. */
    protected static void answer(String path, String body) {
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain ->
                !chain.request().url().encodedPath().equals(path) ? chain.proceed(chain.request())
                        : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .message("OK").body(ResponseBody.create(MediaType.get("application/json"), body)).build())
                .build());
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected static Intent waitStarted() {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** The first view under root showing text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}

package cn.evnonex.keyu.beans;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.evnonex.keyu.callback.ResponseCallback;

import com.google.gson.Gson;
import com.xiaosu.lib.permission.OnRequestPermissionsCallBack;
import com.xiaosu.lib.permission.PermissionCompat;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MyWeatherSDK {
    private Context mContext;

    /**
     * HmacSHA1签名，结果为Base64字符串
     */
    public static String hmacSha1(String value, String key) {
        String type = "HmacSHA1";
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            byte[] bytes = key.getBytes("UTF-8");
            SecretKeySpec secret = new SecretKeySpec(bytes, type);
            // 生成一个指定 Mac 算法 的 Mac 对象
            Mac mac = Mac.getInstance(type);
            // 用给定密钥初始化 Mac 对象
            mac.init(secret);

            byte[] text = value.getBytes("UTF-8");
            // 完成 Mac 操作
            byte[] digest = mac.doFinal(text);
            return Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface WeatherResultListener {
        void onResponse(String response);
    }

    private WeatherResultListener mWeatherResultListener;

    public MyWeatherSDK(Context context, WeatherResultListener weatherResultListener) {
        this.mContext = context;
        this.mWeatherResultListener = weatherResultListener;
    }

    /**
     * 解析天气SDK返回的数据
     */
    public static WeatherBean weatherShiToBean(String response) {
        // A null reply gives null; otherwise Gson maps the JSON fields onto a WeatherBean.
        if (response != null) {
            Gson gson = new Gson();
            WeatherBean weatherBean = gson.fromJson(response, WeatherBean.class);
            return weatherBean;
        }
        return null;
    }

    /**
     * 获取用户MAC地址，用于获取天气信息
     */
    private String getMacAddress() {
        String strMacAddr = null;
        try {
            StringBuffer buf = new StringBuffer();
            // Tries eth1 first and wlan0 second. The fixed fallback string is returned when
            // neither exists, when there is no hardware address, or on a SocketException.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "02:00:00:00:00:02";
            }
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon, and the last colon is
                // then removed: bytes 0x0A and 0xFF give "0A:FF".
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            strMacAddr = buf.toString();
        } catch (SocketException e) {

            e.printStackTrace();
            strMacAddr = "02:00:00:00:00:02";
        }
        return strMacAddr;
    }

    /**
     * 获取用户时间,用于获取天气信息
     */
    private String getTime() {
        // Whole seconds since the epoch; the division drops the milliseconds, so 12,345 ms gives
        // "12".
        long sysTime = System.currentTimeMillis() / 1000;
        return String.valueOf(sysTime);
    }

    /**
     * 访问获取天气
     */
    private void httpGetTianQi(Map<String, String> map, String url) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String requestKey = entry.getKey();
            String requestValue = entry.getValue();
            // Null values are skipped, so a missing value is left out of the request; the other
            // values are trimmed.
            if (requestValue != null) {
                builder.addParams(requestKey, requestValue.trim().toString());

            }
        }
        builder.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    if (mWeatherResultListener != null) {
                        mWeatherResultListener.onResponse(response);
                    }
                }
            }
        });
    }

    /**
     * 填充所有Url信息
     */
    private void todoTianQi(SortModel sortModel, String url) {
        // A null model, or a model without an id, makes no request, so the listener is not called.
        if (sortModel != null) {
            if (sortModel.getId() != null) {
                String android_id = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
                String phoneReleases = Build.VERSION.RELEASE;
                String phoneBrand = Build.BRAND;
                String phoneModel = Build.MODEL;
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Needs READ_PHONE_STATE, and getWeatherInfo runs this method only after that
                // permission is granted.
                String device_id = tm.getDeviceId();//获取智能设备唯一编号
                String macAddress = getMacAddress();
                String androidTimeString = getTime();
                String areaid = sortModel.getId();
                // os is always sent as "2".
                int os = 2;
                // The sorted map fixes the order of values in the signed string: areaid, device,
                // did, e, imei, mac, manufacturer, os, osver.
                Map<String, String> requestHeadMap = new TreeMap<>(
                        new Comparator<String>() {
                            public int compare(String obj1, String obj2) {
                                return obj1.compareTo(obj2);
                            }
                        });
                requestHeadMap.put("areaid", areaid);
                requestHeadMap.put("device", phoneModel);
                requestHeadMap.put("did", android_id);
                requestHeadMap.put("e", androidTimeString);
                requestHeadMap.put("imei", device_id);
                requestHeadMap.put("mac", macAddress);
                requestHeadMap.put("manufacturer", phoneBrand);
                requestHeadMap.put("os", os + "");
                requestHeadMap.put("osver", phoneReleases);
                StringBuffer sb = new StringBuffer(1024);
                // Only the values are joined, without keys or separators; for example, areaid
                // "101" and device "M" start the string as "101M".
                for (Map.Entry<String, String> entry : requestHeadMap.entrySet()) {
                    String string = entry.getValue();
                    sb.append(string);
                }
                String s = sb.toString();
                sb.reverse();//字符串翻转
                // "key" is added after the string is built, so the signature is not part of what
                // it signs; it is sent as one more param.
                requestHeadMap.put("key", hmacSha1(s, "YOUR_WEATHER_KEY"));
                httpGetTianQi(requestHeadMap, url);
            }
        }
    }

    public void getWeatherInfo(final SortModel sortModel, final String url) {
        PermissionCompat.create(mContext)
                .permissions("android.permission.READ_PHONE_STATE")
                .explain("获取天气信息需要手机权限！").retry(true).callBack(new OnRequestPermissionsCallBack() {
            @Override
            public void onDenied(String permission, boolean retry) {
                Toast.makeText(mContext, "天气需获取手机权限，授权失败，请手动获取", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGrant() {
                // Passes the model and url on unchanged. A denial only shows a toast, and the
                // listener gets no call.
                todoTianQi(sortModel, url);
            }
        }).build().request();

    }
}

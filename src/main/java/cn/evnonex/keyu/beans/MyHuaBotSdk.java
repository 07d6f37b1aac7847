/*
 * Signs and sends GET requests to the Huabot gateway in two steps. startGetHuabotServer fetches a
 * nonce, secret and timestamp for the given app and path from the app's own server. postHuabot
 * then builds a key-sorted string from the path, app key, timestamp and caller params and signs it
 * with HMAC-SHA256 under the fetched secret. The signature, timestamp, key and nonce go out as
 * headers. The gateway's non-null reply goes to the single ResultListener, if one is set.
 */
package cn.evnonex.keyu.beans;

import android.util.Log;

import cn.evnonex.keyu.callback.ResponseCallback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHuaBotSdk {
    /**
     * Returns the MAC as uppercase hex, which is 64 characters for SHA-256's 32 bytes. Any
     * exception is printed and null is returned.
     */
    public static String HMACSHA256(byte[] data, byte[] key)
    {
        String result=null;
        try {

            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return byte2hex(mac.doFinal(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Masking with 0xFF turns a negative byte into 0..255 before conversion, and single digits get
     * a leading zero. So -1 becomes "FF" and 10 becomes "0A"; a null or empty array gives "".
     */
    public static String byte2hex(byte[] b) { // 二进制转十六进制字符串
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int n = 0; b != null && n < b.length; n++) {
            tmp = Integer.toHexString(b[n] & 0XFF);
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }
    /**
     * Huabot服务器返回数据的回调
     */
    public interface ResultListener {
        void onResponse(String response);
    }

    private ResultListener mResultListener;

    public void setmResultListener(ResultListener mResultListener) {
        this.mResultListener = mResultListener;
    }

    /**
     * 先获取签名所需的密钥，再请求Huabot接口
     *
     * @param pathname 路径
     */
    public void startGetHuabotServer(String token, final String appId, final String pathname, final Map<String, String> params1) {
        // appId here is the selector passed on to postHuabot ("cart" or "article"), not the key
        // used in signing.
        final String url = "https://app.example/api/apps/" + appId + "/secret/";
        // With a null token nothing is sent, and the listener never hears back.
        if (token != null)
            OkHttpUtils.get().url(url)
                    .addParams("pathname", pathname)
                    .addParams("method", "GET")
                    .addHeader("X-REQUEST-TOKEN", token).build().execute(new ResponseCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply with an "err" field stops the flow. A reply that is not a
                            // JSON object only prints the parse error and still goes on to Gson.
                            if (object.has("err")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        HuaBotBean huaBotBean = gson.fromJson(response, HuaBotBean.class);
                        postHuabot(huaBotBean, pathname, params1, appId);
                    }
                }
            });
    }

    /**
     * 发送Huabot的请求
     *
     * @param pathname
     * @param params     其他参数
     * @param appIds     决定使用哪个应用key，未知值不发送请求
     */
    private void postHuabot(HuaBotBean huaBotBean, String pathname, Map<String, String> params, String appIds) {
        String appId = null;
        // Only "cart" and "article" select a key; any other selector returns before signing, so no
        // request is sent.
        switch (appIds) {
            case "cart":
                appId = "YOUR_CART_APP_KEY";//购物车
                break;
            case "article":
                appId = "YOUR_ARTICLE_APP_KEY";//文章
                break;
            default:
                return;
        }
        String signString = signString(huaBotBean, pathname, params, appId);
        Log.e("data", signString);
        // Both the string and the secret become bytes through the platform default charset.
        String sign = HMACSHA256(signString.getBytes(), huaBotBean.getSecret().getBytes());
        Log.e("签名", sign);
        String url = "https://gw.huabot.com" + pathname;
        // The timestamp and key headers carry the same values that signString received.
        GetBuilder builder = OkHttpUtils.get().url(url)
                .addHeader("X-REQUEST-TYPE", "JSAPI")
                .addHeader("X-REQUEST-SIGNATURE", sign)
                .addHeader("X-REQUEST-TIME", huaBotBean.getTimestamp() + "")
                .addHeader("X-REQUEST-KEY", appId).addHeader("X-REQUEST-NONCE", huaBotBean.getNonce());
        // The same params are both signed and sent as request params, so both steps read the same
        // map.
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue());
            }
        builder.build().execute(new ResponseCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (response != null) {
                    if (mResultListener != null) {
                        mResultListener.onResponse(response);
                    }
                }
            }
        });
    }

    /**
     * 生成待签名的字符串
     */
    private String signString(HuaBotBean huaBotBean, String pathname, Map<String, String> params, String appId) {
        // Orders keys by String.compareTo, so the signed string does not depend on the caller
        // map's iteration order.
        Map<String, String> signMap = new TreeMap<>(
                new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
        signMap.put("sign_path", pathname);
        signMap.put("key", appId);
        signMap.put("timestamp", huaBotBean.getTimestamp() + "");
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Caller params are put last, so a param named "key", "sign_path" or "timestamp"
                // replaces the fixed value in the signed string.
                signMap.put(entry.getKey(), entry.getValue());
            }


        StringBuffer sb = new StringBuffer(1024);
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Keys and values are joined with no separators. For example, params {a=1}, path "/p",
            // key "K" and timestamp 100 give "a1keyKsign_path/ptimestamp100".
            sb.append(key).append(value);
        }
        String s = sb.toString();
        sb.reverse();//字符串翻转
        return s;
    }
}

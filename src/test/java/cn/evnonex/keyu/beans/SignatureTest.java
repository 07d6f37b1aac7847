/*
 * Checks the signing helpers against fixed expected digests, then makes a signed call through
 * MyHuaBotSdk to the test server, where only a known app name gets a reply.
 */
package cn.evnonex.keyu.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.evnonex.keyu.AppTest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class SignatureTest extends AppTest {

    @Test
    public void signaturesMatchValuesComputedByHand() {
        // HMAC-SHA1("abc", key "key") in Base64, with the line break Base64.DEFAULT ends with.
        assertEquals("T9CyFSdu8S8rPkyOysKBFJi2Vvw=\n", MyWeatherSDK.hmacSha1("abc", "key"));
        // An empty message yields an empty string instead of a digest.
        assertEquals("", MyWeatherSDK.hmacSha1("", "key"));
        // HMAC-SHA256("abc", key "key") in uppercase hex.
        assertEquals("9C196E32DC0175F86F4B1CB89289D6619DE6BEE699E4C378E68309ED97A1A6AB",
                MyHuaBotSdk.HMACSHA256("abc".getBytes(), "key".getBytes()));
        // Each byte becomes two uppercase hex digits: -1 becomes FF, and 10 is padded to 0A.
        assertEquals("FF0A", MyHuaBotSdk.byte2hex(new byte[]{-1, 10}));
    }

    @Test
    public void huabotCallIsSignedAndAnsweredOnlyForAKnownApp() throws Exception {
        String token = login("13400000001");
        // A one-element array lets the listener lambda store the reply.
        String[] reply = {null};
        MyHuaBotSdk sdk = new MyHuaBotSdk();
        sdk.setmResultListener(response -> reply[0] = response);
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("city", "北京");
        sdk.startGetHuabotServer(token, "cart", "/v1/cart/items", params);
        waitFor(() -> reply[0] != null);
        JSONObject answer = new JSONObject(reply[0]);
        assertEquals("/v1/cart/items", answer.getString("pathname"));
        assertEquals("北京", answer.getJSONObject("params").getString("city"));

        reply[0] = null;
        // With an app name the server does not know, the listener has still not been called after
        // 500 ms.
        sdk.startGetHuabotServer(token, "unknown", "/v1/cart/items", params);
        settle(500);
        assertNull(reply[0]);
    }
}

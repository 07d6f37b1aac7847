package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the sign-in service: one Platform per name, and no accounts unless a test
 * gives one through giveAccount.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    static final Map<String, String[]> accounts = new HashMap<>();

    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** For tests only: the service will authorize this account on the named platform. */
    public static void giveAccount(String name, String userId, String token) {
        accounts.put(name, new String[]{userId, token});
    }
}

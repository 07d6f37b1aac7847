package cn.sharesdk.framework;

/**
 * Stand-in: the account a platform holds after sign-in.
 */
public class PlatformDb {
    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}

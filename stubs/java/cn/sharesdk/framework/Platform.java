package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Plain stand-in for a sign-in platform. It authorizes no one: showUser reports onError, unless
 * ShareSDK.giveAccount has given this platform an account, then onComplete with it.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.token != null;
    }

    /**
     * removeCookie is ignored in this stub; in the library a true value also clears the platform's
     * web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.token = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String[] given = ShareSDK.accounts.get(name);
        if (given == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("not authorized"));
            return;
        }
        db.userId = given[0];
        db.token = given[1];
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", given[0]);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}

package cn.evnonex.keyu.utils;

import cn.evnonex.keyu.beans.UserBean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class UserHelper {
    /** The uploaded avatar's URL, else the third-party avatar URL, else null. */
    public static String getAvatarUrl(UserBean user) {
        if (user == null || user.getExtra() == null) {
            return null;
        }
        UserBean.ExtraBean extra = user.getExtra();
        if (extra.getAvatar() != null) {
            return "https://app-server.example/upload/" + extra.getAvatar().getFile_key() + ".jpg";
        }
        return extra.getAvatarurl();
    }

    public static String getNickname(UserBean user) {
        return user == null || user.getExtra() == null ? null : user.getExtra().getNickname();
    }

    /** The user record in a reply, or null when the reply holds none (not JSON, or an error). */
    public static UserBean parseUser(String response) {
        try {
            UserBean user = new Gson().fromJson(response, UserBean.class);
            return user == null || user.getName() == null ? null : user;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}

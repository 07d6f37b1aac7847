package cn.evnonex.keyu.utils;

import cn.evnonex.keyu.beans.UserBean;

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
}

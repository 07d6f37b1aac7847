package cn.sharesdk.wechat.friends;

/**
 * Stand-in: the sign-in service's name for this platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}

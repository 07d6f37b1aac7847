package cn.sharesdk.sina.weibo;

/**
 * Stand-in: the sign-in service's name for this platform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}

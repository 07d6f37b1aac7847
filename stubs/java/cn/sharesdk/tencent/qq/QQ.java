package cn.sharesdk.tencent.qq;

/**
 * Stand-in: the sign-in service's name for this platform.
 */
public class QQ {
    public static final String NAME = "QQ";
}

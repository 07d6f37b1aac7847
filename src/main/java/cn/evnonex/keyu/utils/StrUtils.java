package cn.evnonex.keyu.utils;

public class StrUtils {
    /** Whether two tokens differ, a null differing from any text. */
    public static boolean isDifferent(String a, String b) {
        return a == null ? b != null : !a.equals(b);
    }
}

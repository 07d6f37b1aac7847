package cn.evnonex.keyu.utils;

public class StringUtil {
    /** How many times part occurs in text, without overlaps. */
    public static int countOccurrences(String text, String part) {
        int count = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }
}

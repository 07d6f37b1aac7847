/*
 * Turns a JSON array of articles into a list of ZixunBean with Gson; the anonymous TypeToken keeps
 * the element type.
 */
package cn.evnonex.keyu.utils;

import cn.evnonex.keyu.beans.ZixunBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ZixunParser {
    /** The articles of a JSON array. */
    public static List<ZixunBean> parseList(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ZixunBean>>() {
        }.getType());
    }
}

package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Stand-in for the player's logger.
 */
public class Debuger {
    public static void printfError(String text) {
        Log.e("GSYVideo", text);
    }
}

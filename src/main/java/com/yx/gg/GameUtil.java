package com.yx.gg;

import android.app.Activity;

import com.AlsaRex.extend.YxTool;

public class GameUtil {
    /** The game's session cookie, sent with the pay server's posts. */
    public static String cookie = "";

    public static void init(Activity activity) {
        YxTool.setDeftContext(activity);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

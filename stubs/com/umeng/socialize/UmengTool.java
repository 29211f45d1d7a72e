// Stand-in for Umeng social's setup checker (com.umeng.socialize.UmengTool), written from the
// project's callers (LoginActivity, PreviewActivity2), which only log the returned text.
package com.umeng.socialize;

import android.app.Activity;

public class UmengTool {

    /**
     * Checks nothing and returns fixed text, unlike Umeng's UmengTool.
     */
    public static String checkSinaBySelf(Activity activity) {
        return "stand-in: no Sina SDK";
    }

    public static String checkWxBySelf(Activity activity) {
        return "stand-in: no WeChat share SDK";
    }
}

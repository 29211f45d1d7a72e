// Stand-in for Umeng's repackaged QQ SDK (com.umeng.qq.tencent.Tencent), written from the
// project's caller (LiveApplication), which only creates and keeps the instance.
package com.umeng.qq.tencent;

import android.content.Context;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Keeps only appId and ignores context, unlike the QQ SDK.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }
}

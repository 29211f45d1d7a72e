// Stand-in for Umeng social's platform keys (com.umeng.socialize.PlatformConfig), written from the
// project's caller (ShareHelper). No platform is contacted, so the keys are not kept.
package com.umeng.socialize;

public class PlatformConfig {

    /**
     * The keys are dropped here; Umeng's PlatformConfig stores them for later use.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}

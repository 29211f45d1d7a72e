// Stand-in for Umeng social's entry point (com.umeng.socialize.UMShareAPI), written from the
// project's callers (LoginActivity, SetActivity). No third-party sign-in service is available, so
// getPlatformInfo reports an error and deleteOauth has nothing to revoke.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    /**
     * Always reports an error, unlike Umeng's UMShareAPI, which fetches the user's profile from
     * the platform.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new IllegalStateException(platform + " 登录不可用"));
    }
}

// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure), written from the
// project's callers (LiveApplication). The analytics service is not rebuilt; these calls do nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Does nothing here, whereas Umeng's UMConfigure.init starts the SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}

// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI),
// written from the project's callers (LiveApplication, SetActivity). The feedback service is not
// rebuilt; openFeedbackActivity only records that it was asked for, in feedbackOpened.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

    public static boolean feedbackOpened;

    public static void init(Application application, String appKey, String appSecret) {
    }

    /**
     * Opens no feedback screen, unlike the Alibaba SDK; it only sets feedbackOpened.
     */
    public static void openFeedbackActivity() {
        feedbackOpened = true;
    }
}

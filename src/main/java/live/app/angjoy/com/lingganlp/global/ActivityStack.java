/*
 * Tracks open activities in a static list, with the newest at the end as the top. getInstance
 * creates the singleton and the list lazily, so it must run before push, remove or the finish
 * methods, which use the list directly.
 */
package live.app.angjoy.com.lingganlp.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import live.app.angjoy.com.lingganlp.util.Logger;

public class ActivityStack {
    private static List<Activity> activities;
    private static ActivityStack instance;

    private static final String TAG = "ActivityManager";

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        return instance;
    }

    /**
     * Checks whether the top activity of the most recent task is in the fixed package named here;
     * no task gives false.
     */
    protected static boolean isTopActivityInApp(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.size() > 0) {
            Logger.logDebug("---------------包名-----------"
                    + taskInfo.get(0).topActivity.getPackageName());
            if ("com.angjoy.app.linggan.ui"
                    .equals(taskInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public Activity getTopActivity() {
        if (activities == null || activities.size() == 0) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    /**
     * Index 0, the first pushed, stays open; finished entries remain in the list.
     */
    public void finishOthers() {
        int i = 1;
        while (i < activities.size()) {
            activities.get(i).finish();
            i++;
        }
    }

    /**
     * j is fixed at size - 1 and each pass finishes and drops index 0, so with 3 entries two
     * passes leave only the top.
     */
    public void finishBelowTop() {
        for (int i = 0, j = activities.size() - 1; i < j; i++) {
            activities.get(0).finish();
            activities.remove(0);
        }
    }

    /**
     * Afterwards the list is null until the next getInstance; an empty list is left unchanged.
     */
    public void finishAll() {
        if (activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
            activities = null;
        }
    }
}

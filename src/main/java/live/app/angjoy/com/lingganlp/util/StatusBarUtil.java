/*
 * Draws a coloured strip the height of the system status bar at the top of a LinearLayout. For
 * white or transparent colours it also asks for dark status bar icons through hidden MIUI window
 * flags reached by reflection. setStatusBarColor drives the flow: check the config, resolve the
 * colour, insert the strip, then request dark icons. A separate Meizu variant flips a private flag
 * field in the window attributes. Reflection failures are swallowed, so devices without these
 * fields keep their default icon colours.
 */
package live.app.angjoy.com.lingganlp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     */
    @TargetApi(21)
    public static void setStatusBarColor(Activity activity, LinearLayout parent, StatusBarConfig config) {
        //启用状态栏传入 true
        if (config.enabled) {
            if (Build.VERSION.SDK_INT >= 19) { //判断系统是否不低于 4.4 (4.4以下无法实现)
                // colorRes must be a colour resource id; a plain ARGB value would throw
                // Resources.NotFoundException here.
                int color = activity.getResources().getColor(config.colorRes);
                // Index 0 puts the strip above every existing child, so parent is expected to be
                // the top-level vertical layout.
                parent.addView(createStatusBarView(activity, color),0);

                //如果是白色或透明状态栏，将字体图标变黑色
                applyDarkIconsIfWhite(activity, config);
            }
        }
    }

    /**
     * 如果是白色或透明状态栏，将字体图标变黑色
     */
    private static void applyDarkIconsIfWhite(Activity activity, StatusBarConfig config) {
        // Compares resource ids, not resolved colours, so only these two framework resources
        // trigger dark icons.
        if (config.colorRes == android.R.color.white || config.colorRes==android.R.color.transparent) {
            setMiuiStatusBarDarkMode(activity, true);
        }
    }

    /**
     * 创建模拟状态栏大小的 View
     * @return 返回 View
     */
    private static View createStatusBarView(Activity activity, int color) {
        //获取状态栏高度
        int statusBarHeight = getStatusBarHeight(activity);
        View statusBarView = new View(activity);
        // Full width, with height in pixels. If the height lookup fails it is 0 and the strip
        // takes no space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * 获取状态栏的高度
     * @return 返回状态栏高度,单位px
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name; an id of 0 means not found, and the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //MIUI 更改状态栏图标与文字颜色
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; using the flag as the mask changes only that
            // bit, setting it when darkmode is true and clearing it otherwise.
            setExtraFlags.invoke(activity.getWindow(), darkmode?darkModeFlag:0, darkModeFlag);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) { }
        }

    }

    //魅族 更改状态栏图标与文字颜色
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These fields exist only on framework builds that declare them. Elsewhere
                // NoSuchFieldException is caught and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the dark-icon bit changes. For example, with bit 0x200 and value 0x1, dark
                // gives 0x201 and light gives 0x1 again.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes object has to be set back on the window for the change to
                // apply; true is returned only after that succeeds.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
}

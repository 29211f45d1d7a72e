/*
 * Static helpers for permission checks and prompts, built around a Context that the constructor
 * stores statically. hasPermission, hasAllPermissions, requestPermission, the settings dialog and
 * openAppSettings all use that stored Context, so an instance must be constructed first.
 * requestPermission casts that Context to Activity. shouldShowPrompt decides whether a permission
 * prompt is due, using two boolean flags in the app's SharedPreferences and
 * AppDataManager.firstLaunch. Other helpers read the overlay app-op through reflection, test
 * notification listener access and open the related system settings screens.
 */
package live.app.angjoy.com.lingganlp.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.List;

import live.app.angjoy.com.lingganlp.config.AppDataManager;

public class PermissionUtils {

    public static final int TYPE_SHOW_PROMPT = 1;
    public static final int TYPE_FIRST_SET_PROMPT = 2;

    public final static String PREF_KEY_PERMISSION_SHOW = "permission_show";//是否已经显示了
    public final static String PREF_KEY_IS_FIRST_SET = "is_first_set";

    /**
     * Set by each construction, which replaces the previous value. Every static helper that takes
     * no Context argument uses it.
     */
    private static Context _context;

    public PermissionUtils(Context c) {
        PermissionUtils._context = c;
    }

    /**
     * 判断是否有悬浮窗口权限
     */
    public static boolean isOverlayAllowed(Context context) {
        boolean result = false;
        // 反射取值,判断是否有悬浮窗口权限
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return result;
            }
            Class appOpsClass = appOps.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            // checkOp is looked up by reflection with an (int, int, String) signature. A missing
            // method throws NoSuchMethodException, and the catch turns any such failure into
            // false.
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return result;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24); // 24:表示系统浮窗AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            // Binder.getCallingUid returns this process's own uid when called outside a binder
            // call, so the check applies to this app.
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int mode = ((Integer) method.invoke(appOps, args)).intValue();
            // Only MODE_ALLOWED counts. The ignored, errored and default modes all give false.
            result = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 通知栏读取权限
     */
    private boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // This setting holds the enabled listener components as one string. The test is a plain
        // substring match on the package name, and null means no listeners, which gives false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    /**
     * 跳转到通知栏读取权限设置界面
     */
    private boolean openNotificationListenerSettings(Context context) {
        // First tries the settings action by name. If no activity handles it, falls back to an
        // explicit Settings component with a fragment extra, and returns false only when both
        // launches fail. NEW_TASK is set because the Context may not be an Activity.
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 判断是否应该显示权限提示界面
     *
     * @param context 上下文
     * @param type    弹框类型
     * @return 是否应该显示
     */
    public static boolean shouldShowPrompt(Context context, int type) {
        // For example, with TYPE_FIRST_SET_PROMPT and neither key stored yet, hasShow defaults to
        // false and isFirstSet to true. The call returns true and stores is_first_set = false, so
        // every later call of that type returns false.
        boolean shouldShow = false;
        // TYPE_SHOW_PROMPT is suppressed while firstLaunch is true. Any type other than the two
        // constants returns false.
        boolean firstLaunch = AppDataManager.firstLaunch;
        if (type == TYPE_SHOW_PROMPT && !firstLaunch) {
            //在应用启动期间不显示
            boolean hasShow = getPrefBoolean(PREF_KEY_PERMISSION_SHOW, false);
            if (!hasShow) {
                shouldShow = true;
            }
        } else if (type == TYPE_FIRST_SET_PROMPT) {
            boolean hasShow = getPrefBoolean(PREF_KEY_PERMISSION_SHOW, false);
            boolean isFirstSet = getPrefBoolean(PREF_KEY_IS_FIRST_SET, true);
            if (!hasShow && isFirstSet) {
                shouldShow = true;
                putPrefBoolean(PREF_KEY_IS_FIRST_SET, false);
            }
        }
        return shouldShow;
    }

    /**
     * Both preference helpers use AppUtils.getPreferences, the same store RestartStateStore uses.
     */
    public static boolean getPrefBoolean(String key, boolean defValue) {
        return AppUtils.getPreferences().getBoolean(key, defValue);
    }

    public static void putPrefBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is stored before the method returns and the
        // one-shot rule in shouldShowPrompt holds.
        editor.commit();
    }

    /**
     * An empty list returns true. The first missing permission stops the scan.
     */
    public static boolean hasAllPermissions(List<String> perList) {
        for (String permission : perList) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether we already have the given permission.
     *
     * @param permission The permission to check
     * @return Returns {@code true} if the permission is granted.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(_context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限，需要说明时显示去设置的弹框
     *
     * @param permission
     */
    public static void requestPermission(String permission, int requestCode) {
        // The rationale flag is true after the user has denied the permission once without
        // choosing not to be asked again. In that case the dialog sends them to settings instead
        // of asking again.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) _context, permission);
        if (shouldShowRationale) {
            showGoToSettingsDialog();
        } else {
            ActivityCompat.requestPermissions(((Activity) _context), new String[]{permission}, requestCode);
        }

    }

    /**
     * Guide dialog, remind the user to go set
     */
    private static void showGoToSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        final AlertDialog dialog = builder.create();
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        // The positive button leads to openAppSettings. The message tells the user which screens
        // to pass through and how to come back.
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 打开 APP 的详情设置
     */
    public static void openAppSettings() {
        // Opens this app's details page in system settings through a package: URI built from the
        // stored Context. NEW_TASK lets the page start from a Context that is not an Activity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + _context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    /**
     * Uses the Context passed in rather than the stored one, so it works before any instance
     * exists.
     */
    public static boolean isSmsPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED);
        }
    }

}

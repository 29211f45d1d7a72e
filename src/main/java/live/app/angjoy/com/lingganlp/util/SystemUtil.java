/*
 * Static helpers over Android system services and app storage. They check whether a named service
 * is running, and trim the video cache while keeping a default file and the one saved under
 * "paperUrl". They also check whether a package is installed, read the device id and SIM operator,
 * and fill coordinate placeholders in a template string.
 */
package live.app.angjoy.com.lingganlp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;

import live.app.angjoy.com.lingganlp.config.AppDataManager;

public class SystemUtil {
    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        // Null or empty names return false before any system service is queried.
        if ("".equals(className) || className == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(300);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static long clearOldFiles(Context context) {
        return deleteOldFiles(context);
    }

    private static long deleteOldFiles(Context context) {
        File videoDir = new File(AppDataManager.videoDir);
        long size = 0;
        if (videoDir.exists() && videoDir.isDirectory()) {
            File[] files = videoDir.listFiles();
            // The saved "paperUrl" with the video directory prefix removed leaves the name of the
            // file to keep. An empty result means no file besides the default is protected.
            String exName = context.getSharedPreferences("linggan",
                    Context.MODE_MULTI_PROCESS).getString("paperUrl", "").replace(AppDataManager.videoDir, "");
            for (File item : files) {
                if (item.isFile()) {
                    if ("".equals(exName)) {
                        // Any file whose name contains "defaultring_001.mp4" is always kept.
                        if (item.getName().indexOf("defaultring_001.mp4") == -1) {
                            // The length is read before delete because a deleted file reports 0;
                            // the sum is the method's return value.
                            size += item.length();
                            item.delete();
                        }
                    } else {
                        // Matching is by substring, so any name containing exName also survives.
                        if (item.getName().indexOf("defaultring_001.mp4") == -1 && item.getName().indexOf(exName) == -1) {
                            size += item.length();
                            item.delete();
                        }
                    }
                }
            }
        }
        return size;
    }

    public static boolean isPackageInstalled(String pkgName, Context context) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // An unknown package throws NameNotFoundException, which is mapped to false.
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            //获取手机的设备ID
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing phone permission, is logged and leaves the result
            // as "".
            deviceId = telephonyManager.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static int getSimOperatorType(Context context){
        int type = 0;
        try {
            TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is compared as MCC+MNC. Any code not listed, including an empty
            // string, leaves type 0.
            String operator = telephonyManager.getSimOperator();
            if (operator!=null){
                // Two codes share type 1.
                if (operator.equals("46000") || operator.equals("46002")){
                    //china mobile
                    type = 1;
                }else if(operator.equals("46001")){
                    //china unicom
                    type = 2;
                }else if(operator.equals("46003")){
                    //china telecom
                    type = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String fillTemplateSize(String template,
             int width, int height, int downX, int downY, int upX, int upY) {

        if (template!=null){
            // The placeholders contain no regex metacharacters and the decimal numbers contain no
            // "$" or backslash, so each is replaced literally. For example, "w=__WIDTH__" with
            // width 720 becomes "w=720". A null template is returned unchanged.
            template = template.replaceAll("__WIDTH__",""+width);
            template = template.replaceAll("__HEIGHT__",""+height);
            template = template.replaceAll("__DOWN_X__",""+downX);
            template = template.replaceAll("__DOWN_Y__",""+downY);
            template = template.replaceAll("__UP_X__",""+upX);
            template = template.replaceAll("__UP_Y__",""+upY);
        }

        return template;
    }

}

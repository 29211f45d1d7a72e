/*
 * Records in the app's SharedPreferences which screen the app should return to after a restart. It
 * also saves and loads one VideoInfo as a text file on external storage, one field per line. Each
 * mark method writes its own key, but does nothing if any of the four keys already holds a
 * non-empty value. So while any key is set, the first mark made stays in place. hasRestartPending
 * is the shared test behind this. saveRestartInfo and loadRestartInfo must agree on field order,
 * since the file holds only values.
 */
package live.app.angjoy.com.lingganlp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import live.app.angjoy.com.lingganlp.model.VideoInfo;

public class RestartStateStore {
    public static void resetRestartState(Context context) {
    }


    /**
     * Stores "1" under restartPermissionSetting. hasRestartPending only checks that the value is
     * non-empty.
     */
    public static void markPermissionSettingRestart(Context context) {
        if (hasRestartPending()) {
            return;
        }
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restartPermissionSetting", "1");
        editor.commit();
    }

    public static void markSettingActivityRestart(Context context) {
        if (hasRestartPending()) {
            return;
        }
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restartSettingActivity", "1");
        editor.commit();
    }


    /**
     * Stores the caller's string itself as the value instead of "1". commit writes it before the
     * method returns.
     */
    public static void markMyRingRestart(Context context, String videoInfoString) {
        if (hasRestartPending()) {
            return;
        }
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restartMyRingActivity", videoInfoString);
        editor.commit();
    }

    public static void markPreviewRestart(Context context) {
        if (hasRestartPending()) {
            return;
        }
        SharedPreferences preferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restartPreviewActivity2", "1");
        editor.commit();
    }


    /**
     * A missing key reads as empty. With no marker set, all four values equal "" and the result is
     * false. One non-empty key is enough for true.
     */
    public static boolean hasRestartPending() {
        SharedPreferences preferences = AppUtils.getPreferences();
        String restartPermissionSetting = preferences.getString("restartPermissionSetting", "");
        String restartSettingActivity = preferences.getString("restartSettingActivity", "");
        String restartMyRingActivity = preferences.getString("restartMyRingActivity", "");
        String restartPreviewActivity2 = preferences.getString("restartPreviewActivity2", "");

        if ("".equals(restartPermissionSetting) && "".equals(restartSettingActivity)
                && "".equals(restartMyRingActivity) && "".equals(restartPreviewActivity2)) {
            Log.d("appdebug", " return false;");
            return false;
        } else {
            Log.d("appdebug", "return true;");
            return true;
        }
    }


    /**
     * 保存被重启时的VideoInfo
     */
    public static void saveRestartInfo(VideoInfo videoInfo) {
        // The file lives in vic/download under the external storage root, so writing it needs
        // external storage write access.
        String fileDown = Environment.getExternalStorageDirectory().getPath() + "/vic/download/";
        File file = new File(fileDown + "restart.txt");
        Log.d("appdebug", "开始写");
        // The old file is removed before the fields are written again, one per line, 20 entries in
        // a fixed order.
        file.delete();
        try {
            // Each value is turned into text with + "", so a null field is written as the text
            // null and read back as that string.
            FileStore.writeLine(file, videoInfo.getId() + "", true, true);
            FileStore.writeLine(file, videoInfo.getVideoName() + "", true, true);
            FileStore.writeLine(file, videoInfo.getVideoAuthor() + "", true, true);
            FileStore.writeLine(file, videoInfo.getVideoSize() + "", true, true);
            FileStore.writeLine(file, videoInfo.getVideoTime() + "", true, true);
            FileStore.writeLine(file, videoInfo.getDiyVideoPath() + "", true, true);
            FileStore.writeLine(file, videoInfo.getDiyVideoName() + "", true, true);
            FileStore.writeLine(file, videoInfo.getNetUrl() + "", true, true);
            FileStore.writeLine(file, videoInfo.getPicurl() + "", true, true);
            FileStore.writeLine(file, videoInfo.getZanCount() + "", true, true);
            FileStore.writeLine(file, videoInfo.getType() + "", true, true);
            FileStore.writeLine(file, videoInfo.getShareNum() + "", true, true);
            FileStore.writeLine(file, videoInfo.getSortIndex() + "", true, true);
            FileStore.writeLine(file, videoInfo.getPicurlBig() + "", true, true);
            // The entry at index 14 is written empty. The loader reads this position into content.
            FileStore.writeLine(file, "", true, true);
            FileStore.writeLine(file, videoInfo.getCommentCount() + "", true, true);
            FileStore.writeLine(file, videoInfo.getDownloadNum() + "", true, true);
            FileStore.writeLine(file, videoInfo.getFilesize() + "", true, true);
            FileStore.writeLine(file, videoInfo.getPraiseNum() + "", true, true);
            FileStore.writeLine(file, videoInfo.getPreviewCount() + "", true, true);
            Log.d("appdebug", "写完了");
        } catch (IOException e) {
            Log.d("appdebug", "e==" + e);
            e.printStackTrace();
        }
    }

    /**
     * 读取被重启时的VideoInfo
     */
    public static VideoInfo loadRestartInfo() {
        VideoInfo videoInfo = new VideoInfo();
        String fileDown = Environment.getExternalStorageDirectory().getPath() + "/vic/download/";
        File file = new File(fileDown + "restart.txt");
        Log.d("appdebug", "开始读");
        try {
            List<String> list = FileStore.readLines(file);
            // Indexes must match the save order. The integer fields go through Integer.parseInt,
            // so a non-numeric or missing entry throws NumberFormatException or
            // IndexOutOfBoundsException, which the IOException catch does not handle.
            videoInfo.setId(Integer.parseInt(list.get(0)));
            videoInfo.setVideoName(list.get(1));
            videoInfo.setVideoAuthor(list.get(2));
            videoInfo.setVideoSize(list.get(3));
            videoInfo.setVideoTime(list.get(4));
            videoInfo.setDiyVideoPath(list.get(5));
            videoInfo.setDiyVideoName(list.get(6));
            videoInfo.setNetUrl(list.get(7));
            videoInfo.setPicurl(list.get(8));
            videoInfo.setZanCount(Integer.parseInt(list.get(9)));
            videoInfo.setType(Integer.parseInt(list.get(10)));
            videoInfo.setShareNum(Integer.parseInt(list.get(11)));
            videoInfo.setSortIndex(Integer.parseInt(list.get(12)));
            videoInfo.setPicurlBig(list.get(13));
            videoInfo.setContent(list.get(14));
            videoInfo.setCommentCount(Integer.parseInt(list.get(15)));
            videoInfo.setDownloadNum(Integer.parseInt(list.get(16)));
            videoInfo.setFilesize(Integer.parseInt(list.get(17)));
            videoInfo.setPraiseNum(Integer.parseInt(list.get(18)));
            videoInfo.setPreviewCount(Integer.parseInt(list.get(19)));
            Log.d("appdebug", "读完了完了");
        } catch (IOException e) {
            Log.d("appdebug", "e=" + e);
            e.printStackTrace();
        }
        return videoInfo;
    }
}

/*
 * Checks runtime permissions for several features and gathers every missing one into a pending
 * list. requestPendingPermissions then asks the system for that whole list in one request with
 * REQUEST_CODE. Below API 23 each check returns true at once. From API 23 a check returns true
 * only when every permission in its group is granted, and it adds each missing one to the list.
 * Nothing in the class removes entries, so checks run in sequence share one list, and a permission
 * checked twice appears twice. The Activity is held in a static field, so every instance uses the
 * Activity from the most recent construction.
 */
package live.app.angjoy.com.lingganlp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private static Activity activity;
    /**
     * Permissions found missing by the check methods, kept in the order they were checked.
     * requestPendingPermissions reads this list.
     */
    List<String> pendingPermissions = new ArrayList<>();
    /**
     * Request code handed to ActivityCompat.requestPermissions, so the system passes it back to
     * the Activity's onRequestPermissionsResult.
     */
    public static int REQUEST_CODE = 123;
    public String statusMessage = "";


    public PermissionRequester(Activity activity) {
        this.activity = activity;
        this.pendingPermissions.clear();
    }


    /**
     * For example, on API 23+ with phone state granted and storage denied, only
     * WRITE_EXTERNAL_STORAGE is added and the result is false.
     */
    public boolean checkPhoneAndStoragePermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            // i counts the missing permissions in this group. Zero means all of them are granted.
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Does nothing when no check found a missing permission. Otherwise it asks for all pending
     * permissions at once. The user's answers arrive later in the Activity's result callback, not
     * as a return value here.
     */
    public void requestPendingPermissions() {
        if (!pendingPermissions.isEmpty()) {
            Log.d("appdebug", "permissionList=" + pendingPermissions.size());
            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[pendingPermissions.size()]), REQUEST_CODE);
        }
    }

    /**
     * 判断是否有修改设置的权限
     */
    public boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Changing system settings is a special access granted in system settings. It is read with
        // Settings.System.canWrite and never added to the pending list.
        return Settings.System.canWrite(activity);
    }

    /**
     * Covers camera, audio recording and storage. A missing storage permission is also added by
     * checkStoragePermission and checkPhoneAndStoragePermissions, so running more than one of
     * these gives repeated entries.
     */
    public boolean checkCameraAudioStoragePermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Maps a permission name to a Chinese prompt and shows it as a long toast. A name not in the
     * list is shown as given. The tests run in sequence on the reassigned variable, but no prompt
     * equals a permission name, so at most one replacement applies.
     */
    public void showPermissionToast(String permission) {

        if (permission == null) {
            return;
        }
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            permission = "请开启录音权限";
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            permission = "请开启录像权限";
        }
        if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            permission = "请开启读取联系人权限";
        }
        if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
            permission = "请开启读取通话记录权限";
        }
        if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            permission = "请开启写入联系人权限";
        }
        if (Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            permission = "请开启写入通话记录权限";
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            permission = "请开启读写手机存储权限";
        }
        if (Manifest.permission.MODIFY_PHONE_STATE.equals(permission)) {
            permission = "请开启电话权限";
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            permission = "请开启获取手机信息权限";
        }
        if (Manifest.permission.SEND_SMS.equals(permission)) {
            permission = "请开启发送短信权限";
        }
        Toast.makeText(activity, permission, Toast.LENGTH_LONG).show();
    }

    /**
     * Single-permission check. A missing MODIFY_PHONE_STATE is added to the pending list the same
     * way the grouped checks add theirs.
     */
    public boolean checkModifyPhoneStatePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.MODIFY_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.MODIFY_PHONE_STATE);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Logs the missing count, 0 or 1, before returning.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            Log.d("appdebug", "i=" + i);
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean checkReadPhoneStatePermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean checkSendSmsPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.SEND_SMS);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Covers reading and writing both contacts and the call log. Up to four entries are added, in
     * this order: read contacts, write call log, write contacts, read call log.
     */
    public boolean checkContactsAndCallLogPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int i = 0;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.WRITE_CALL_LOG);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.WRITE_CONTACTS);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                i = i + 1;
                pendingPermissions.add(Manifest.permission.READ_CALL_LOG);
            }
            if (i == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}

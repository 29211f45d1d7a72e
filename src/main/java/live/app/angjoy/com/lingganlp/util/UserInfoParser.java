/*
 * Builds a LoginUser from a login answer's JSON, installs it as AppDataManager.loginUser and saves
 * it locally on the caller's thread. It then sends the user to the server on a new thread and
 * reloads the user's data there.
 */
package live.app.angjoy.com.lingganlp.util;

import android.util.Log;

import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes a login answer into AppDataManager.loginUser. */
public class UserInfoParser {

    /**
     * The user object holds a: name, b: sex (1 male, 2 female), c: image, d: open id, e: icon URL.
     * The user is stored at once; the server copy and the user's lists follow on a worker thread.
     */
    public static void handleUserInfo(final int loginType, JSONObject json) throws JSONException {
        LoginUser user = new LoginUser();
        user.setLoginType(loginType);
        user.setLogin(true);
        // Required keys are read with getString and getInt, which throw JSONException when absent.
        // This happens before loginUser is replaced, so a bad answer leaves the previous user in
        // place.
        user.setUserName(json.getString("a"));
        user.setSex(json.getInt("b"));
        // The optional keys read through optString come back as "" when missing.
        user.setUserImg(json.optString("c"));
        user.setUid(json.getString("d"));
        user.setAvatar(json.optString("e"));
        AppDataManager.loginUser = user;
        AppDataManager.saveLoginUser();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi.getInstance().saveLoginUserInfo(AppDataManager.userId, AppDataManager.loginUser, loginType);
                } catch (JSONException e) {
                    Log.d("UserInfoParser", "saveLoginUserInfo: " + e);
                }
                // Runs even when the server save threw, so the user's data is still loaded.
                AppDataManager.initUserData();
            }
        }).start();
    }
}

package live.app.angjoy.com.lingganlp.global;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.a.a.a.a.b.c;
import com.a.a.a.b.a.g;
import com.a.a.a.b.a.h;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.qq.tencent.Tencent;

import java.util.HashMap;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.data.entity.LoginResponse;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.ShareHelper;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.Logger;

import org.json.JSONException;

/**
 * The instance is set in onCreate, so getInstance and the static logging helpers return or use
 * null before the application has been created.
 */
public class LiveApplication extends Application {

  public static LiveApplication instance;
  private IWXAPI wxApi;
  private Tencent tencent;

  public IWXAPI getWxApi() {
    return wxApi;
  }

  public Tencent getTencent() {
    return tencent;
  }

  private String processName;
  private c_2 imageOptions;
  private c_2 thumbOptions;

  public c_2 getImageOptions() {
    return imageOptions;
  }

  public c_2 getThumbOptions() {
    return thumbOptions;
  }

  public static LiveApplication getInstance() {
    return instance;
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  /**
   * True only when this pid is listed as running under the package's own name.
   */
  @RequiresApi(api = 3)
  private boolean isMainProcess() {
    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    String mainProcessName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    Logger.configureLogger();

    // Only the main process initialises the SDKs
    if (initProcessName() && isMainPackage()) {
      initSdks();
    }

    // Analytics setup runs in every process, unlike initSdks above.
    Log.d("bobowa", "umeng init!!!");
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    UMConfigure.setLogEnabled(true);
    UMConfigure.setEncryptEnabled(true);
  }

  /**
   * Called only from the main process. wxApi and tencent are created only while still null, so a
   * repeated call reuses them.
   */
  private void initSdks() {
    ShareHelper.initPlatforms();
    if (wxApi == null)
      wxApi = WXAPIFactory.createWXAPI(this,
          getResources().getString(R.string.WXAppId), false);
    wxApi.registerApp(getResources().getString(R.string.WXAppId));
    if (tencent == null)
      tencent = Tencent.createInstance(
          getResources().getString(R.string.QQAppId), this);
    imageOptions = new c_2.a()//
        .b(R.drawable.live_load_gray)
        .c(R.drawable.live_load_gray)
        .d(R.drawable.live_load_gray)
        .b(true)
        .a(Bitmap.Config.RGB_565)
        .d(true)
        .a(d.IN_SAMPLE_INT)
        .e(true)//
        .d();

    // Same settings as imageOptions, plus one extra com.a.a.b.c.d(100) entry.
    thumbOptions = new c_2.a()//
        .b(R.drawable.live_load_gray)
        .c(R.drawable.live_load_gray)
        .a(new com.a.a.b.c.d(100))
        .d(R.drawable.live_load_gray)
        .b(true)
        .a(Bitmap.Config.RGB_565)
        .d(true)
        .a(d.IN_SAMPLE_INT)
        .e(true)//
        .d();
    // This must come after the options are built, because initImageLoader passes imageOptions to
    // the builder.
    initImageLoader(getApplicationContext());
    // Device identifiers are read only when READ_PHONE_STATE is granted. Without it, no anonymous
    // login is attempted here.
    if (ContextCompat.checkSelfPermission(getApplicationContext(),
        Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      TelephonyManager telephonyManager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      final String subscriberId = telephonyManager.getSubscriberId();
      final String deviceId = telephonyManager.getDeviceId();
      // The login runs off the main thread. userId changes only when the response code is 1; a
      // null response or a JSON error leaves it as it was.
      new Thread(new Runnable() {
        @Override
        public void run() {
          LoginResponse response;
          try {
            response = ServerApi.getInstance().anonyLogin(deviceId,
                subscriberId, AppDataManager.umengChannel,
                AppDataManager.versionName);
            if (response != null && response.getCode() == 1) {
              AppDataManager.userId = response.getData().getUserId();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }).start();
    }

    //设置意见反馈入口;
    FeedbackAPI.init(instance, "YOUR_FEEDBACK_APP_KEY",
        "YOUR_FEEDBACK_APP_SECRET");
  }

  /**
   * The values passed in work out as 10 * 1024 * 1024 = 10,485,760 and 10 * 1000 = 10,000.
   */
  public void initImageLoader(Context context) {
    e_2.a builder = new e_2.a(context);
    builder.a();
    builder.b(new c());
    builder.a(10);

    builder.a(new h());

    builder.a(new g(10 * 1024 * 1024));

    builder.h(10 * 1000);
    builder.a(imageOptions);
    d_2.a().a(builder.c());

  }

  /**
   * processName must already be set. onCreate ensures this because the && skips this call when
   * initProcessName returns false.
   */
  private boolean isMainPackage() {
    return processName.equals(getPackageName());
  }

  /**
   * Returns false when no name resolves for this pid, and SDK initialisation is then skipped.
   */
  private boolean initProcessName() {

    processName = AppUtils.getProcessName(this, android.os.Process.myPid());
    if (processName == null) {
      return false;
    }
    return true;
  }

  public static void logEvent(String id) {
    MobclickAgent.onEvent(getInstance().getApplicationContext(), id);
  }

  public static void logEventWithParams(String id, HashMap<String, String> params) {
    MobclickAgent.onEvent(getInstance().getApplicationContext(), id, params);
  }
}

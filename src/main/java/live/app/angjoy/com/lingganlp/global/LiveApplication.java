/*
 * Publishes itself as a static instance and sets up the app's SDKs on creation. onCreate resolves
 * the process name and runs initSdks only when it equals the package name, while the Umeng and
 * StatsReporter setup after it runs in every process. initSdks builds the share, WeChat and QQ
 * clients, the two image display option sets and the image loader. It then logs the device in
 * anonymously on a background thread when phone-state permission is granted. The static helpers
 * rely on instance, so they work only after onCreate.
 */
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

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.qq.tencent.Tencent;

import java.util.HashMap;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.api.model.login.LoginResponse;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.ShareHelper;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.Logger;

import org.json.JSONException;

public class LiveApplication extends Application {

  public static LiveApplication instance;
  /**
   * Created in initSdks, so this and tencent stay null in processes that skip it.
   */
  private IWXAPI wxApi;
  private Tencent tencent;

  public IWXAPI getWxApi() {
    return wxApi;
  }

  public Tencent getTencent() {
    return tencent;
  }

  private String processName;
  /**
   * Both option sets are built in initSdks, so their getters return null outside the main process.
   */
  private DisplayImageOptions imageOptions;
  private DisplayImageOptions thumbOptions;

  public DisplayImageOptions getImageOptions() {
    return imageOptions;
  }

  public DisplayImageOptions getThumbOptions() {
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
   * Looks for a running process whose pid is this one and whose name is the package name.
   */
  @RequiresApi(api = 3)
  private boolean isMainProcess() {
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
    // Assigned first so getInstance and the static log helpers work for everything onCreate calls.
    instance = this;
    Logger.configureLogger();

    // Only the main process initialises the SDKs
    if (initProcessName() && isMainPackage()) {
      initSdks();
    }

    Log.d("bobowa", "umeng init!!!");
    // Umeng setup runs in every process, with logging and encryption turned on.
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    UMConfigure.setLogEnabled(true);
    UMConfigure.setEncryptEnabled(true);
    // The app's own analytics: the writer thread and the upload timer.
    StatsReporter.initAnalytics(this);
  }

  private void initSdks() {
    ShareHelper.initPlatforms();
    // Each client is created only while its field is null, so repeat calls reuse it; WeChat
    // registration uses the same id it was created with.
    if (wxApi == null)
      wxApi = WXAPIFactory.createWXAPI(this,
          getResources().getString(R.string.WXAppId), false);
    wxApi.registerApp(getResources().getString(R.string.WXAppId));
    if (tencent == null)
      tencent = Tencent.createInstance(
          getResources().getString(R.string.QQAppId), this);
    // Grey placeholder for loading, empty URI and failure; cached in memory and on disk, decoded
    // as RGB_565 at 2 bytes per pixel, subsampled by a whole-number factor and rotated by EXIF.
    imageOptions = new DisplayImageOptions.Builder()//
        .showImageOnLoading(R.drawable.live_load_gray)
        .showImageForEmptyUri(R.drawable.live_load_gray)
        .showImageOnFail(R.drawable.live_load_gray)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .considerExifParams(true)//
        .build();

    // Same settings as imageOptions, plus rounded corners of radius 100.
    thumbOptions = new DisplayImageOptions.Builder()//
        .showImageOnLoading(R.drawable.live_load_gray)
        .showImageForEmptyUri(R.drawable.live_load_gray)
        .displayer(new RoundedBitmapDisplayer(100))
        .showImageOnFail(R.drawable.live_load_gray)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .considerExifParams(true)//
        .build();
    // Must follow the imageOptions build, since the loader takes imageOptions as its default.
    initImageLoader(getApplicationContext());
    // Without READ_PHONE_STATE no ids are read and no anonymous login is made.
    if (ContextCompat.checkSelfPermission(getApplicationContext(),
        Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      TelephonyManager telephonyManager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      final String subscriberId = telephonyManager.getSubscriberId();
      final String deviceId = telephonyManager.getDeviceId();
      // The network call runs off the main thread; only a response with code 1 sets
      // AppDataManager.userId, and a JSONException is printed and dropped.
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
   * Configures the process-wide ImageLoader singleton: one cached size per image in memory, disk
   * files named by MD5 and 10 loader threads.
   */
  public void initImageLoader(Context context) {
    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
    builder.denyCacheImageMultipleSizesInMemory();
    builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    builder.threadPoolSize(10);

    builder.memoryCache(new WeakMemoryCache());

    // 10 * 1024 * 1024 = 10,485,760 bytes, this cache's size limit.
    builder.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024));

    // 10 * 1000 = at most 10,000 files in the disk cache.
    builder.diskCacheFileCount(10 * 1000);
    builder.defaultDisplayImageOptions(imageOptions);
    ImageLoader.getInstance().init(builder.build());

  }

  /**
   * Needs processName from initProcessName; onCreate's && calls this only after that returned
   * true, so the name is non-null.
   */
  private boolean isMainPackage() {
    return processName.equals(getPackageName());
  }

  /**
   * Looks up this process's name by pid into processName; false when none is found.
   */
  private boolean initProcessName() {

    processName = AppUtils.getProcessName(this, android.os.Process.myPid());
    if (processName == null) {
      return false;
    }
    return true;
  }

  /**
   * Sends an event id to Umeng analytics through the application context.
   */
  public static void logEvent(String id) {
    MobclickAgent.onEvent(getInstance().getApplicationContext(), id);
  }

  /**
   * Same as logEvent, with key/value attributes attached.
   */
  public static void logEventWithParams(String id, HashMap<String, String> params) {
    MobclickAgent.onEvent(getInstance().getApplicationContext(), id, params);
  }
}

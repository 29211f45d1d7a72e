/*
 * Splash screen that decides when to leave for MainActivity: app data must be ready, the network
 * connected and phone/storage permissions granted, and on non-first launches a 5-second ad
 * countdown runs first. When data isn't ready, onResume starts two 500 ms chains on mainHandler:
 * readyCheckRunnable waits for network and permissions and then starts loadResources once, while
 * timerRunnable advances elapsedMillis and, once the ad is done, sends MSG_NEXT. Each MSG_NEXT,
 * whether from the timer, the loader, the permission result or a click, runs timerCallback, which
 * animates the loading dots and opens MainActivity when all conditions hold, or LoadOverActivity
 * after timeoutMillis. Both handlers are cleared before the screen finishes.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppConstants;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;
import live.app.angjoy.com.lingganlp.util.PermissionRequester;
import live.app.angjoy.com.lingganlp.util.RestartStateStore;

/**
 * 启动页
 */
public class LogoActivity extends BaseActivity implements View.OnClickListener {

    private View logoView;

    // 广告页标题 布局 跳过 link
    private TextView countdownText;
    /**
     * Ad views are looked up in onResume only on non-first launches; countdownCallback uses them,
     * so the countdown must not start before that lookup.
     */
    private RelativeLayout adTimeLayout;
    private ImageView adSkipView;
    String adLink, adImageUrl;
    /**
     * Created in initViews; onRequestPermissionsResult relies on it to show denial toasts.
     */
    private PermissionRequester permissionHelper; //权限请求器

    public TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已有实例被带到前台时直接结束
        if (!RestartStateStore.hasRestartPending() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A restart pending in RestartStateStore keeps the splash running even when it was
            // brought to front.
            finish();
            Log.d("bobowa", "LogoACtivity   return");
            return;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, leaving permissionsGranted false so the readiness
        // checks keep waiting.
        if (requestCode == PermissionRequester.REQUEST_CODE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                Log.d("bobowa", "grantResults.length=" + grantResults.length);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionHelper.showPermissionToast(permissions[i]);
                } else {
                    // Counts granted entries for the comparison below, e.g. three results all
                    // granted gives 3 == 3.
                    grantedCount++;
                }
                Log.d("bobowa", "number=" + grantedCount);
            }
            if (grantedCount == grantResults.length) {
                // 这里就是权限打开之后自己要操作的逻辑
                permissionsGranted = true;
                // If the ad is already over, the readiness check runs now; otherwise the
                // countdown's end triggers it.
                if (adFinished) {
                    mainHandler.sendEmptyMessage(MSG_NEXT);
                }
            } else {
                // Any denied permission ends the splash without opening MainActivity.
                exitLogo();
            }
        }
    }

    int countdown = 5;
    Handler.Callback countdownCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Set on the first tick, which is what allows ad image clicks in onClick.
            adReady = true;
            countdownText.setText(countdown + "");
            // Trace: the first tick shows 5, reveals the ad layout and image, and drops to 4;
            // ticks one second apart show 4, 3, 2, 1; the sixth shows 0, hides the layout, marks
            // the ad finished and sends MSG_NEXT.
            if (countdown <= 0) {
                adTimeLayout.setVisibility(View.INVISIBLE);
                adFinished = true;
                mainHandler.sendEmptyMessage(MSG_NEXT);
                return true;
            } else {
                if (countdown == 5) {
                    adTimeLayout.setVisibility(View.VISIBLE);
                    adSkipView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(adImageUrl, (ImageView) findViewById(R.id.logo_img),
                        LiveApplication.getInstance().getImageOptions());
                }
                // The guard keeps the value from going below 0.
                countdown = countdown > 0 ? countdown - 1 : countdown;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return false;
        }
    };
    Handler countdownHandler = new Handler(countdownCallback);

    /**
     * timerCallback ignores msg.what, so any message on mainHandler triggers the readiness check.
     */
    private static final int MSG_NEXT = 0;
    boolean permissionsGranted = false;
    int grantedCount = 0;
    private boolean adFinished = false, adReady = false;
    /**
     * Keeps timerRunnable reposting itself; onResume sets it true again.
     */
    public boolean running = true;
    public int elapsedMillis = 0;
    /**
     * At 500 ms per timer tick, the timeout is reached after 60 ticks.
     */
    public int timeoutMillis = 30000;

    private Handler.Callback timerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            try {
                // elapsedMillis moves in 500 ms steps, so only whole seconds match: 0 shows one
                // dot, 1000 two, 2000 three, 3000 one again; half-second values leave the text
                // unchanged.
                if (elapsedMillis % 3000 == 0) {
                    loadingText.setText(".");
                } else if (elapsedMillis % 3000 == 1000) {
                    loadingText.setText("..");
                } else if (elapsedMillis % 3000 == 2000) {
                    loadingText.setText("...");
                }
                if (AppDataManager.isDataReady() && (new NetworkUtils().isConnected(LogoActivity.this)) && permissionsGranted) {
                    // Stops the timer chain so no further ticks are posted.
                    running = false;
                    Intent intent = new Intent();
                    intent.setClass(LogoActivity.this, MainActivity.class);
                    startActivity(intent);
                    exitLogo();
                    overridePendingTransition(R.anim.live_in1, R.anim.live_in2);    // 进入动画
                } else if (elapsedMillis >= timeoutMillis) {
                    Intent intent = new Intent();
                    intent.setClass(LogoActivity.this, LoadOverActivity.class);
                    startActivity(intent);
                    exitLogo();
                    overridePendingTransition(R.anim.live_in1, R.anim.live_in2);    // 进入动画
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    private Handler mainHandler = new Handler(timerCallback);

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // When running is false the chain simply ends without reposting.
            if (running) {
                if (adFinished) {
                    mainHandler.sendEmptyMessage(MSG_NEXT);
                }
                elapsedMillis += 500;
                // Reposts itself every 500 ms, adding 500 to elapsedMillis each time.
                mainHandler.postDelayed(timerRunnable, 500);
            }
        }
    };

    private Runnable readyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 500 ms until both network and permissions are present, then starts
            // loading once.
            if (new NetworkUtils().isConnected(LogoActivity.this) && permissionsGranted) {
                // Removes any other queued copy so loading isn't started twice from the same
                // chain.
                mainHandler.removeCallbacks(readyCheckRunnable);
                loadResources();
            } else {
                mainHandler.postDelayed(readyCheckRunnable, 500);
            }
        }
    };

	public void loadResources() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the class makes two load threads, such as from repeated resumes, run
				// one after another rather than together.
				synchronized (LogoActivity.class) {
					try {
						// Each log line shows the time since start, so the values are cumulative.
						long start = System.currentTimeMillis();
						AppDataManager.loadVersionInfo();
						Log.d(logTag, "version=" + (System.currentTimeMillis() - start));
						AppDataManager.loadPrefs();
						Log.d(logTag, "load=" + (System.currentTimeMillis() - start));
						// The install report gets the first-launch flag before it is cleared
						// below.
						StatsReporter.reportInstall(AppDataManager.firstLaunch);
						// The install is reported once; later launches are not the first.
						AppDataManager.firstLaunch = false;
						AppDataManager.saveUser(false);
						Log.d(logTag, "install=" + (System.currentTimeMillis() - start));
						AppDataManager.loadServerData();
						Log.d(logTag, "loadSeverBit=" + (System.currentTimeMillis() - start));
						AppDataManager.registerDevice();
						Log.d(logTag, "CountServer=" + (System.currentTimeMillis() - start));
						AppDataManager.loadingTopic = true;
						// Triggers a readiness check at once instead of waiting for the next timer
						// tick; if any step throws, this is skipped and the timer path handles
						// progress.
						mainHandler.sendEmptyMessage(MSG_NEXT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }

    @Override
    public void initViews() {
        logoView = findViewById(R.id.logo);
        // img
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.live_logo, (ImageView) findViewById(R.id.logo_img),
            LiveApplication.getInstance().getImageOptions());

        try {
            // Screen size and density are stored in AppConstants statics for the rest of the app;
            // on failure those statics are not set here.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenWidth = displayMetrics.widthPixels;
            AppConstants.screenHeight = displayMetrics.heightPixels;
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenDensity = displayMetrics.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingText = (TextView) findViewById(R.id.onload_anitxts);
        //进行权限的检测
        permissionHelper = new PermissionRequester(this);
        // Permissions already held are recorded at once; otherwise a request is made and the
        // answer arrives in onRequestPermissionsResult.
        if (permissionHelper.checkPhoneAndStoragePermissions()) {
            permissionsGranted = true;
            if (adFinished) {
                mainHandler.sendEmptyMessage(MSG_NEXT);
            }
        } else {
            permissionHelper.requestPendingPermissions();
        }

    }

    protected void onLogoShown() {

    }

    private String logTag = "LogoActivity";

    private void hideLogo() {
        logoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.logActivityStart(this);
        // The timeout restarts from zero on every resume.
        running = true;
        elapsedMillis = 0;
        // firstLaunch is read from the prefs here, before the load thread runs.
        AppDataManager.loadPrefs();
        // On first launch there is no ad, so adFinished is set at once. A later launch counts the
        // ad down; nothing assigns adImageUrl/adLink, so the slot shows the empty-image picture.
        if (!AppDataManager.firstLaunch) {
            adTimeLayout = (RelativeLayout) findViewById(R.id.ad_time);
            countdownText = (TextView) findViewById(R.id.ad_time_text);
            adSkipView = (ImageView) findViewById(R.id.ad_esc);
            adSkipView.setOnClickListener(this);
            findViewById(R.id.logo_img).setOnClickListener(this);
            // A resume continues the countdown already running instead of starting a second one.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessage(0);
        } else {
            adFinished = true;
        }
        // With data already ready the polling chains are not started, and only a finished ad
        // triggers the check here; otherwise the countdown's end sends it.
        if (AppDataManager.isDataReady()) {
            running = false;
            if (adFinished) {
                mainHandler.sendEmptyMessage(MSG_NEXT);
            }
        } else {
            // The chains of an earlier resume are dropped so only one ticks.
            mainHandler.removeCallbacks(readyCheckRunnable);
            mainHandler.removeCallbacks(timerRunnable);
            mainHandler.post(readyCheckRunnable);
            mainHandler.post(timerRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_esc: {
                // Skip ends the ad and checks readiness now; if conditions aren't met,
                // timerRunnable keeps sending MSG_NEXT since adFinished is now true.
                adFinished = true;
                mainHandler.sendEmptyMessage(MSG_NEXT);
                break;
            }
            case R.id.logo_img: {
                // Clicking the image counts only after the countdown has started and when the ad
                // has a link. NEW_TASK lets the link open outside this task while the splash
                // still continues on.
                if (adReady && adLink != null) {
                    adFinished = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(adLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.live_in1, R.anim.live_in2);    // 进入动画
                    mainHandler.sendEmptyMessage(MSG_NEXT);
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Both AppDataManager flags are cleared whenever the splash leaves the foreground,
        // including when it opens MainActivity or the ad link.
        super.onPause();
        AppDataManager.loadingTopic = false;
        AppDataManager.dataLoaded = false;
        StatsReporter.logActivityEnd(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("bobowa", "LogoACtivity   onDestroy");
        // Clears queued ticks and countdown messages so none run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Clearing both handlers before finish() stops later ticks from starting another activity.
     */
    private void exitLogo() {
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the user cannot leave the splash with the back key.
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_app_logo;
    }

    @Override
    public void initListeners() {

    }
}

/*
 * Hosts the app's five bottom tabs as fragments that are created once and then hidden or shown,
 * and turns data events from AppDataManager into message codes for a main-thread Handler. onCreate
 * builds the tabs only when AppDataManager already holds config and at least one index table
 * group. Data callbacks such as onCollectAdded only post a code. handleMessage then sets the
 * "mine" badge, the AppDataManager tip flags and the mine tab's lists. The activity also drives
 * the update dialog and an overlay action fragment, and it either opens an installed app's
 * settings page or fetches that app's APK on a worker thread.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.base.LoadCallback;
import live.app.angjoy.com.lingganlp.base.SelectCallback;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.DownloadTask;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.fragment.LiveActionFragment;
import live.app.angjoy.com.lingganlp.fragment.LiveCategoryFragment;
import live.app.angjoy.com.lingganlp.fragment.MineFragment;
import live.app.angjoy.com.lingganlp.fragment.RankFragment;
import live.app.angjoy.com.lingganlp.fragment.RecommendFragment;
import live.app.angjoy.com.lingganlp.fragment.TopicFragment;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.util.ActionDownloader;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;
import live.app.angjoy.com.lingganlp.util.RestartStateStore;
import live.app.angjoy.com.lingganlp.util.SystemUtil;
import live.app.angjoy.com.lingganlp.view.UpdateDialog;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, LoadCallback, SelectCallback, AppDataManager.MainListener {
    /**
     * Message codes for handlerCallback. Each code only has to differ from the others in this
     * Handler. MSG_DISMISS_UPDATE is public, so other code can post it to handler.
     */
    private static final int MSG_LOAD_FINISHED = 14;
    private static final int MSG_COLLECTION_ADD_EMPTY = 34;
    private static final int MSG_COLLECTION_ADDED = 11;
    private static final int MSG_DOWNLOAD_ADDED = 12;
    private static final int MSG_DOWNLOAD_ADD_EMPTY = 33;
    private static final int MSG_REFRESH_LIST = 16;
    private static final int MSG_REFRESH_PROFILE = 17;
    private static final int MSG_OPEN_TARGET_APP = 21;
    private static final int MSG_SHOW_PERMISSION_TIPS = 22;
    private static final int MSG_TOAST = 23;
    private static final int MSG_OPEN_APK = 24;
    public static final int MSG_DISMISS_UPDATE = 25;
    /**
     * Set by showActionView, either to the fragment already in R.id.action_view or to a new
     * instance. removeActionFragment reads it, so showActionView must run first.
     */
    public LiveActionFragment actionFragment ;
    private FragmentManager fragmentManager;
    private FrameLayout contentLayout;
    private RecommendFragment recommendFragment;
    private MineFragment mineFragment;
    private TopicFragment topicFragment;
    private LiveCategoryFragment categoryFragment;
    private RankFragment rankFragment;
    private ImageView recommendIcon;
    private TextView recommendText;
    private ImageView topicIcon;
    private ImageView classesIcon;
    private TextView rankText;
    private TextView topicText;
    private TextView classesText;
    private ImageView rankIcon;
    private ImageView myIcon;
    private TextView myText;
    private View myTips;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always toasts instead of exiting.
     */
    private long lastBackPressTime;
    /**
     * Created only when a network connection exists during onCreate, and null otherwise.
     */
    private ActionDownloader actionDownloader;
    /**
     * Built by showUpdateDialog and null until then, which is why MSG_DISMISS_UPDATE and the
     * no-wifi confirm button check it first.
     */
    private UpdateDialog updateDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unless config and a non-empty index table list are loaded, nothing is created here, so
        // fragmentManager, the tab fragments and myTips stay null. switchFragment, the tab clicks
        // and handleMessage all need the else branch to have run.
        if (AppDataManager.configJson == null || AppDataManager.indexTableGroups == null || AppDataManager.indexTableGroups.size() == 0) {
            Log.d("bobowa", "不go");
        } else {
            RestartStateStore.resetRestartState(this);
            fragmentManager = getSupportFragmentManager();
            // All five tab fragments are created up front and kept in fields, so switchFragment
            // can hide each one by reference and each tab keeps its view between switches.
            recommendFragment = new RecommendFragment();
            mineFragment = new MineFragment();
            topicFragment = new TopicFragment();
            categoryFragment = new LiveCategoryFragment();
            rankFragment = new RankFragment();
            // Highlights the recommend tab to match the first fragment shown. These views come
            // from initViews and must already be bound when this line runs.
            recommendIcon.setImageResource(R.drawable.live_icon_recommand_h);
            recommendText.setTextColor(getResources().getColor(R.color.white));
            switchFragment(recommendFragment);

            // Assigned only on this branch. Every handler case that touches the badge uses it.
            myTips = findViewById(R.id.my_tips);
            if (new NetworkUtils().isConnected(this)) {
                actionDownloader = new ActionDownloader(this);
            }
            // 弹出版本更新的对话框
            if (AppDataManager.hasNewVersion()) {
                showUpdateDialog();
            }
        }
    }
    /**
     * A Handler built without a Looper binds to the thread that creates it, and the activity is
     * constructed on the main thread. View and fragment calls here therefore run on the UI thread,
     * even when the callback that posted the code ran on another thread.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The four collection and download cases share one pattern. The badge is shown only
            // while the mine tab is not on screen. The tip flag is set to true when an item came
            // with the event and false when it was null. The mine tab is refreshed only if it has
            // been added. isVisible is false for a hidden fragment, so the badge appears whenever
            // another tab is in front.
            switch (msg.what) {
                case MSG_COLLECTION_ADD_EMPTY: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    AppDataManager.setCollectTips(false);
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshCollect();
                    }
                    break;
                }
                case MSG_COLLECTION_ADDED: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    AppDataManager.setCollectTips(true);
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshCollect();
                    }
                    break;
                }
                case MSG_DOWNLOAD_ADD_EMPTY: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    AppDataManager.setLocalTips(false);
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshSettings();
                    }
                    break;
                }
                case MSG_DOWNLOAD_ADDED: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    AppDataManager.setLocalTips(true);
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshSettings();
                    }
                    break;
                }
                // Posted by both onLoadFinished and onCollectRemoved. It refreshes the collection
                // list without changing any tip flag.
                case MSG_LOAD_FINISHED: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshCollect();
                    }
                    break;
                }
                // Posted by onDownloadRemoved. It refreshes the settings list only.
                case MSG_REFRESH_LIST: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshSettings();
                    }
                    break;
                }
                // Posted by onUploadLoaded.
                case MSG_REFRESH_PROFILE: {
                    if (mineFragment != null && mineFragment.isVisible()) {
                        myTips.setVisibility(View.INVISIBLE);
                    } else {
                        myTips.setVisibility(View.VISIBLE);
                    }
                    if (mineFragment != null && mineFragment.isAdded()) {
                        mineFragment.refreshProfile();
                    }
                    break;
                }
                // The first handling sets settingsOpened to true, so a second queued
                // MSG_OPEN_TARGET_APP is skipped until launchOrDownloadApp resets the flag. The
                // intent pairs the app-details settings action with an explicit component from
                // targetPackage and targetClass. Its data URI names this app's own package.
                case MSG_OPEN_TARGET_APP: {
                    if (!settingsOpened) {
                        settingsOpened = true;
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setComponent(new ComponentName(targetPackage, targetClass));
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // FLAG_ACTIVITY_NEW_TASK lets the component start in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 目标页面不存在时忽略
                        }
                    }
                    break;
                }
                case MSG_TOAST: {
                    // msg.obj must hold a String, because the cast throws for any other type.
                    Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_OPEN_APK: {
                    // apkPath is written on the download thread before the exists check or
                    // onFinish posts this code.
                    AppUtils.openApk(apkPath, MainActivity.this);
                    break;
                }
                case MSG_DISMISS_UPDATE: {
                    // Posted by onSelect.
                    if (updateDialog != null) {
                        updateDialog.update(UpdateDialog.TYPE_DISMISS);
                    }
                    break;
                }
                default:
                    break;
            }
            // Every code, known or not, is reported as handled.
            return true;
        }
    };
    /**
     * exitApp clears this queue, so no posted code runs after finish.
     */
    Handler handler = new Handler(handlerCallback);

    /**
     * Returns early when there is no version info or no newer version. On wifi the download starts
     * at once. On other networks the dialog opens in its update state.
     */
    public void showUpdateDialog() {
        if (AppDataManager.versionInfo == null) {
            Log.d("bobowa", "LingGanData.softVersionResult == null");
            return;
        }
        if (!AppDataManager.hasNewVersion()) {
            Log.d("bobowa", "!LingGanData.haveNewVersion()l");
            return;
        }
        updateDialog = new UpdateDialog();
        updateDialog.init(this, this);
        // Locks on the class object, so this wifi check and dialog start cannot interleave with
        // other code that locks MainActivity.class.
        synchronized (MainActivity.class) {
            boolean isAutoDownload = new NetworkUtils().isWifi(LiveApplication.getInstance());
            if (isAutoDownload) {
                // wifi
                Log.d("bobowa", "downloadNewVersion");
                updateDialog.startDownload();
            } else {
                Log.d("bobowa", "TYPE_UPDATE");
                updateDialog.update(UpdateDialog.TYPE_UPDATE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_main_page;
    }

    /**
     * Hides every tab fragment already added, adds fg to R.id.content the first time only, then
     * shows it, all in one transaction. Fragments are hidden rather than replaced, so their views
     * survive tab switches. Plain commit throws if the activity state was already saved. fg should
     * be one of the five tab fields, otherwise a later switch never hides it.
     */
    public void switchFragment(Fragment fg) {
        //实例化Transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //先隐藏所有fragment
        if (recommendFragment.isAdded()) {
            ft.hide(recommendFragment);
        }
        if (rankFragment.isAdded()) {
            ft.hide(rankFragment);
        }
        if (mineFragment.isAdded()) {
            ft.hide(mineFragment);
        }
        if (topicFragment.isAdded()) {
            ft.hide(topicFragment);
        }
        if (categoryFragment.isAdded()) {
            ft.hide(categoryFragment);
        }
        //如果从未添加过则添加
        if (!fg.isAdded()) {
            ft.add(R.id.content, fg);
        }
        //最后显示被点击的view
        ft.show(fg);
        ft.commit();
    }


    /**
     * Each tab clears all highlights, highlights its own icon and text, then calls switchFragment,
     * which commits its own transaction.
     */
    @Override
    public void onClick(View v) {
        //实例化Transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.recommand:
                resetTabIcons();
                recommendIcon.setImageResource(R.drawable.live_icon_recommand_h);
                recommendText.setTextColor(getResources().getColor(R.color.white));
                switchFragment(recommendFragment);
                break;
            case R.id.my:
                resetTabIcons();
                myIcon.setImageResource(R.drawable.live_icon_my_h);
                myText.setTextColor(getResources().getColor(R.color.white));
                switchFragment(mineFragment);
                break;
            case R.id.classes:
                resetTabIcons();
                classesIcon.setImageResource(R.drawable.live_icon_class_h);
                classesText.setTextColor(getResources().getColor(R.color.white));
                switchFragment(categoryFragment);
                break;
            case R.id.rank:
                resetTabIcons();
                rankIcon.setImageResource(R.drawable.live_icon_rank_h);
                rankText.setTextColor(getResources().getColor(R.color.white));
                switchFragment(rankFragment);
                break;
            case R.id.topic:
                resetTabIcons();
                topicIcon.setImageResource(R.drawable.live_icon_topic_h);
                topicText.setTextColor(getResources().getColor(R.color.white));
                switchFragment(topicFragment);
                break;
            default:
                break;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * These interface hooks are left empty: errors, empty data and retry requests cause no change
     * on this screen.
     */
    @Override
    public void onDataError() {

    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Sets all five tabs to their unselected drawable and font color, so the caller can then
     * highlight exactly one.
     */
    private void resetTabIcons() {
        recommendIcon.setImageResource(R.drawable.live_icon_recommand_q);
        myIcon.setImageResource(R.drawable.live_icon_my_q);
        topicIcon.setImageResource(R.drawable.live_icon_topic_q);
        classesIcon.setImageResource(R.drawable.live_icon_class_q);
        rankIcon.setImageResource(R.drawable.live_icon_rank_q);

        recommendText.setTextColor(getResources().getColor(R.color.font_color));
        myText.setTextColor(getResources().getColor(R.color.font_color));
        topicText.setTextColor(getResources().getColor(R.color.font_color));
        classesText.setTextColor(getResources().getColor(R.color.font_color));
        rankText.setTextColor(getResources().getColor(R.color.font_color));
    }




    /**
     * Binds the tab views. onCreate, onClick and selectTopicTab use these fields, so this must run
     * before any of them.
     */
    @Override
    public void initViews(){
        contentLayout = (FrameLayout) findViewById(R.id.content);
        recommendIcon = (ImageView) findViewById(R.id.icon_recommand_img);
        recommendText = (TextView) findViewById(R.id.icon_recommand_text);
        topicIcon = (ImageView) findViewById(R.id.icon_topic_img);
        topicText = (TextView) findViewById(R.id.icon_topic_text);
        classesIcon = (ImageView) findViewById(R.id.icon_classes_img);
        classesText = (TextView) findViewById(R.id.icon_classes_text);
        rankIcon = (ImageView) findViewById(R.id.icon_rank_img);
        rankText = (TextView) findViewById(R.id.icon_rank_text);
        myIcon = (ImageView) findViewById(R.id.icon_my_img);
        myText = (TextView) findViewById(R.id.icon_my_text);
        recommendIcon = (ImageView) findViewById(R.id.icon_recommand_img);
        recommendText = (TextView) findViewById(R.id.icon_recommand_text);
    }

    /**
     * Registers this activity as AppDataManager's main listener, which is how the data callbacks
     * below reach the handler.
     */
    @Override
    public void initListeners(){
        findViewById(R.id.my).setOnClickListener(this);
        findViewById(R.id.recommand).setOnClickListener(this);
        findViewById(R.id.classes).setOnClickListener(this);
        findViewById(R.id.topic).setOnClickListener(this);
        findViewById(R.id.rank).setOnClickListener(this);
        AppDataManager.setMainListener(this);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onSelect() {
        // Dismissal goes through the handler, so the dialog is updated on the main thread.
        handler.sendEmptyMessage(MSG_DISMISS_UPDATE);
    }

    @Override
    public void onDeselect() {
        // Shows the no-wifi prompt instead of starting a download.
        showNoWifiTips();
    }

    @Override
    public void onLoadFinished() {
        // Shares MSG_LOAD_FINISHED with onCollectRemoved.
        handler.sendEmptyMessage(MSG_LOAD_FINISHED);
    }

    @Override
    public void onLoadEnd() {

    }

    // 非wifi情况下，弹出提示，是否updates
    public void showNoWifiTips() {
        // The click listeners are set again on every call, replacing the earlier ones. Confirm
        // toasts, starts the dialog's download if the dialog exists, and hides the overlay. Cancel
        // only hides it.
        final View noWifiTips = findViewById(R.id.no_wifi_tips);
        noWifiTips.setVisibility(View.VISIBLE);
        findViewById(R.id.no_wifi_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWifiTips.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.no_wifi_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LiveApplication.getInstance(),
                        getResources().getString(R.string.update_new_version), Toast.LENGTH_SHORT).show();
                if (updateDialog != null) {
                    updateDialog.startDownload();
                }
                noWifiTips.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onCollectAdded(VideoInfo videoInfo) {
        Log.d("bobowa", "onCollectionAdd");
        // A null videoInfo selects the empty code, which clears the collect tip flag. Any non-null
        // item sets the flag.
        if (videoInfo == null) {
            handler.sendEmptyMessage(MSG_COLLECTION_ADD_EMPTY);
        } else {
            handler.sendEmptyMessage(MSG_COLLECTION_ADDED);
        }
    }

    @Override
    public void onDownloadAdded(VideoInfo videoInfo) {
        // Same rule as onCollectAdded, applied to the local download tip flag and the settings
        // list.
        if (videoInfo == null) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_ADD_EMPTY);
        } else {
            handler.sendEmptyMessage(MSG_DOWNLOAD_ADDED);
        }
    }

    @Override
    public void onDownloadRemoved() {
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    @Override
    public void onUploadLoaded() {
        handler.sendEmptyMessage(MSG_REFRESH_PROFILE);
    }

    @Override
    public void onCollectRemoved() {
        handler.sendEmptyMessage(MSG_LOAD_FINISHED);
    }

    @Override
    public void onSync() {
    }

    @Override
    public void onRecommendLoaded() {
    }

    @Override
    public void onHotLoaded() {
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onItemEvent(String msg, VideoInfo videoInfo) {

    }

    @Override
    public void onItemChanged(VideoInfo videoInfo) {

    }
    public void selectTopicTab() {
        // Applies the same steps as tapping the topic tab, for callers outside the click handler.
        resetTabIcons();
        topicIcon.setImageResource(R.drawable.live_icon_topic_h);
        topicText.setTextColor(getResources().getColor(R.color.white));
        switchFragment(topicFragment);
    }

    public void showPermissionTipsIfNeeded() {
        SharedPreferences preferences = LiveApplication.getInstance().getApplicationContext().getSharedPreferences("linggan",
                Context.MODE_APPEND);
        // The stored flag defaults to true, and nothing in this class sets it to false. The
        // message is posted only above API 22, where runtime permissions apply, while the flag is
        // still true.
        boolean firstPermissionTips = preferences.getBoolean("JurisicitonViewFirst", true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && firstPermissionTips) {
            handler.sendEmptyMessage(MSG_SHOW_PERMISSION_TIPS);
        }
    }
    /**
     * Stored by showActionView and returned by getActionJson.
     */
    private JSONObject actionJson;

    /**
     * Reuses a fragment already in R.id.action_view. Only when none exists does it create one,
     * whose arguments carry the launching intent's "action" extra, which may be null. The json is
     * stored even when the fragment is reused.
     */
    public void showActionView(final JSONObject json) {
        actionJson = json;
        findViewById(R.id.action_view).setVisibility(View.VISIBLE);
        actionFragment = (LiveActionFragment) fragmentManager.findFragmentById(R.id.action_view);
        Bundle args = new Bundle();
        args.putString("action", getIntent().getStringExtra("action"));
        if (actionFragment == null) {
            actionFragment = (LiveActionFragment) Fragment.instantiate(this, LiveActionFragment.class.getName(), args);
            fragmentManager.beginTransaction().add(R.id.action_view, actionFragment).commit();
        }
    }

    public JSONObject getActionJson() {
        return actionJson;
    }

    public void removeActionFragment() {
        // Needs actionFragment from showActionView. commitAllowingStateLoss lets the removal go
        // through even after onSaveInstanceState. The permission tip check runs afterwards.
        fragmentManager.beginTransaction().remove(actionFragment).commitAllowingStateLoss();
        showPermissionTipsIfNeeded();
    }

    private DownloadTask downloadTask;
    private String targetPackage;
    private String targetClass;
    private String apkPath;
    private boolean settingsOpened = false;

    /**
     * If the package is installed, this posts MSG_OPEN_TARGET_APP. If it is not installed and
     * there is no network, it posts a toast and stops. Otherwise a worker thread prepares a
     * DownloadTask whose target path is adDir followed by the URL's file name. For example, if
     * fileNameOf returns a.apk, both the task path and apkPath are adDir followed by a.apk.
     */
    public void launchOrDownloadApp(final String pkgName, final String className, final String url) {
        targetPackage = pkgName;
        targetClass = className;
        boolean installed = SystemUtil.isPackageInstalled(pkgName, this);
        if (installed) { // 安装了目标应用，跳转到目标应用
            // Each request may open once; the flag only drops a duplicate message already queued.
            settingsOpened = false;
            handler.sendEmptyMessage(MSG_OPEN_TARGET_APP);
        } else {
            // 无网络返回
            if (!new NetworkUtils().isConnected(this)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "无网络连接！";
                handler.sendMessage(msg);
                return;
            }
            // The file check and DownloadTask setup run off the main thread. Listener events come
            // back only as handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the activity makes overlapping requests take turns writing
                    // downloadTask and apkPath.
                    synchronized (MainActivity.this) {
                        downloadTask = new DownloadTask(AppDataManager.adDir + AppDataManager.fileNameOf(url),
                                url);
                        // Must be set before any MSG_OPEN_APK is posted, since the handler reads
                        // this field.
                        apkPath = AppDataManager.adDir + AppDataManager.fileNameOf(url);
                        File f = new File(apkPath);
                        downloadTask.setListener(new DownloadTask.DownloadListener() {
                            @Override
                            public void onStart() {
                                Message msg = new Message();
                                msg.what = MSG_TOAST;
                                msg.obj = "开始下载app！";
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(long currentSize) {
                            }

                            @Override
                            public void onFinish() {
                                // Opening the APK goes through the handler, so openApk runs on the
                                // main thread.
                                handler.sendEmptyMessage(MSG_OPEN_APK);
                            }

                            @Override
                            public void onPause() {

                            }
                        });
                        try {
                            // Any file already at apkPath counts as finished and is opened.
                            // Otherwise the download starts only on wifi, and on other networks
                            // nothing happens.
                            if (f.exists()) {
                                // a.应用已经下载完成，弹出选框
                                handler.sendEmptyMessage(MSG_OPEN_APK);
                            } else if (new NetworkUtils().isWifi(MainActivity.this)){
                                // b.应用还没下载，开始下载
                                downloadTask.start();
                            }
                        } catch (Exception e) {
                            // Failures from the exists check or start are only printed, and no
                            // message is posted.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. For example, a press at t=5000 stores 5000. A
        // second press at t=6500 gives 1500 < 2000 and exits, while one at t=7200 gives 2200 and
        // only toasts again. Back is always consumed, and other keys return false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                exitApp();
            } else {
                Toast.makeText(this, getResources().getText(R.string.exit_tips),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime  = System.currentTimeMillis();
            }
            return true;
        }
        return false;
    }

    private void exitApp() {
        // Resets AppDataManager state and drops every pending handler message before finishing, so
        // queued codes cannot touch views after the activity ends.
        AppDataManager.resetState();
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}

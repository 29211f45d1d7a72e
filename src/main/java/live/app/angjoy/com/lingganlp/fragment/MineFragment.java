/*
 * Shows the user's profile page: a header with avatar, nickname, gender and preference labels,
 * plus short lists of downloaded and collected videos taken from AppDataManager. onCreateView and
 * refreshProfile call showLoginProfile when there is no logged-in user and showGuestProfile when
 * there is one. Image loads, a background preference request and outside callers reach the views
 * through messages on handler. Its callback reloads the lists, sets the header background from a
 * snapshot of the avatar, or fills the labels. onDestroy clears pending messages so none of them
 * run after the fragment is destroyed.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.RecordListAdapter;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.LoginActivity;
import live.app.angjoy.com.lingganlp.ui.PersionActivity;
import live.app.angjoy.com.lingganlp.ui.RecordActivity;
import live.app.angjoy.com.lingganlp.ui.SetActivity;
import live.app.angjoy.com.lingganlp.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Two previews sharing RecordListAdapter: settingList shows AppDataManager.downloadedList and
     * collectList shows AppDataManager.collectList.
     */
    private ListView settingList;
    private ListView collectList;
    private RecordListAdapter settingAdapter;
    private RecordListAdapter collectAdapter;

    private View loginView;
    private ImageView headIcon;
    private TextView nicknameView;
    private LinearLayout headBackground;
    private ImageView genderIcon;
    private LinearLayout preferenceLayout;
    private LabelsView preferenceLabels;

    /**
     * Message codes handled by callback; callers post them instead of touching views directly, so
     * the work runs on the handler's thread.
     */
    private final int MSG_LOAD_COLLECT = 1;
    private final int MSG_LOAD_SETTINGS = 2;
    private final int MSG_BLUR_HEAD = 3;
    private final int MSG_SHOW_LABELS = 4;
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_COLLECT:
                    loadCollectList();
                    break;
                case MSG_LOAD_SETTINGS:
                    loadSettingList();
                    break;
                case MSG_BLUR_HEAD:
                    // Blurred copy of the head icon becomes the header background
                    Bitmap bitmap = snapshotView(headIcon);
                    if (bitmap != null) {
                        Bitmap blurredBitmap = com.f.a.b.a(getContext())
                                .a(bitmap)
                                .b(20)
                                .a(4)
                                .a();
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), blurredBitmap);
                        headBackground.setBackground(drawable);
                    }
                    break;

                case MSG_SHOW_LABELS:
                    // A payload of "a,b," loses its trailing comma and splits to [a, b]; a payload
                    // of "," becomes "" and splits to one empty entry, which showLabels treats as
                    // no preferences.
                    String content = (String) msg.obj;

                    if (content != null && content.endsWith(",")) {
                        content = content.substring(0, content.length() - 1);
                    }

                    List<String> list = new ArrayList<>();
                    String[] parts = content.split(",");
                    for (String part : parts) {
                        list.add(part);
                    }

                    showLabels(list);
                    break;
            }

            // Returning true marks every message as handled.
            return true;
        }
    };

    /**
     * Copies the list into an ArrayList for LabelsView.setLabels after clearing earlier label
     * views; a single empty label hides the view, and any other content shows it.
     */
    private void showLabels(List<String> list) {
        ArrayList<String> labels = new ArrayList<>();
        for (String s : list) {
            labels.add(s);
        }
        preferenceLabels.removeAllViews();
        preferenceLabels.setLabels(labels);
        if (labels.size() == 1 && "".equals(labels.get(0))) {
            preferenceLabels.setVisibility(View.GONE);

        } else {
            preferenceLabels.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that builds the
     * fragment; background threads use it to reach the views.
     */
    Handler handler = new Handler(callback);
    private List<VideoInfo> settingItems;
    private List<VideoInfo> collectItems;

    /**
     * Both lists start empty so they are not null before the first load replaces them.
     */
    public MineFragment() {
        settingItems = new LinkedList<>();
        collectItems = new LinkedList<>();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.live_my_content, container, false);

        view.findViewById(R.id.more_settings).setOnClickListener(this);
        view.findViewById(R.id.more_collect).setOnClickListener(this);
        view.findViewById(R.id.set).setOnClickListener(this);

        settingList = (ListView) view.findViewById(R.id.setting_lv);
        collectList = (ListView) view.findViewById(R.id.collect_lv);

        loginView = view.findViewById(R.id.login);
        loginView.setOnClickListener(this);

        headIcon = (ImageView) view.findViewById(R.id.head_icon);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        headBackground = (LinearLayout) view.findViewById(R.id.head_bg);
        genderIcon = (ImageView) view.findViewById(R.id.gender);
        preferenceLayout = (LinearLayout) view.findViewById(R.id.preference);
        preferenceLabels = (LabelsView) view.findViewById(R.id.my_preference);

        // The profile shown depends on whether AppDataManager.loginUser exists and reports being
        // logged in; refreshProfile repeats this same choice.
        if (AppDataManager.loginUser == null || !AppDataManager.loginUser.isLoggedIn()) {
            showLoginProfile();
        } else {
            showGuestProfile();
        }

        return view;
    }

    private void showLoginProfile() {
        // Only the bundled default avatar is loaded. Once it is drawn, MSG_BLUR_HEAD is queued
        // rather than handled inline, so the snapshot is taken after this callback returns.
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.live_default_head, headIcon, LiveApplication.getInstance().getThumbOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                handler.sendEmptyMessageDelayed(MSG_BLUR_HEAD, 0);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // Without a user, the header shows the login text and hides the gender icon and preference
        // labels; the download and collect lists are not reloaded here.
        nicknameView.setText(R.string.login);

        genderIcon.setVisibility(View.GONE);
        preferenceLayout.setVisibility(View.GONE);
        preferenceLabels.removeAllViews();
    }

    private void showGuestProfile() {
        Log.d("appdebug", "LingGanData.loginUser.getIconurl()" + AppDataManager.loginUser.getIconurl());

        nicknameView.setText(AppDataManager.loginUser.getNickname());

        // A null or empty avatar URL falls back to the bundled default head image.
        String url = AppDataManager.loginUser.getIconurl();
        if (url == null || "".equals(url)) {
            url = "drawable://" + R.drawable.live_default_head;
        }

        ImageLoader.getInstance().displayImage(url, headIcon, LiveApplication.getInstance().getThumbOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                handler.sendEmptyMessageDelayed(MSG_BLUR_HEAD, 0);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Both lists are rebuilt from the shared download and collect lists each time the
        // logged-in profile is shown.
        loadSettingList();

        loadCollectList();

        genderIcon.setVisibility(View.VISIBLE);
        // Gender 1 shows the boy icon; every other value shows the girl icon.
        if (AppDataManager.loginUser.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.live_icon_boy);
        } else {
            genderIcon.setImageResource(R.drawable.live_icon_girl);
        }

        preferenceLayout.setVisibility(View.VISIBLE);

        // The preference request runs on a new thread, and its "d" string is sent to handler as
        // MSG_SHOW_LABELS so the labels are set on the handler's thread. A JSONException is only
        // printed, and the labels keep their earlier content.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("appdebug", AppDataManager.loginUser.getUid());
                    JSONObject object = ServerApi.getInstance().getPersonPreference(AppDataManager.loginUser.getUid());
                    {
                        Message m = new Message();
                        m.what = MSG_SHOW_LABELS;

                        m.obj = object.getString("d");

                        handler.sendMessage(m);
                    }
                    Log.d("appdebug", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. A view that is null or not
     * yet laid out, with zero width or height, gives null instead.
     */
    public static Bitmap snapshotView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Without a logged-in user, the list gets an adapter over an empty list, replacing any rows
     * shown before.
     */
    private void loadSettingList() {
        if (AppDataManager.loginUser != null && AppDataManager.loginUser.isLoggedIn()) {
            // An empty download list removes the earlier adapter, so no deleted item stays on show.
            // The shared list is cloned before limitList trims it to 3 entries.
            if (!AppDataManager.downloadedList.isEmpty()) {//不为空
                settingItems = (List<VideoInfo>) AppUtils.limitList((List<VideoInfo>) AppDataManager.downloadedList.clone(), 3);

                settingAdapter = new RecordListAdapter();
                // A new adapter is built on every reload instead of updating the old one, so the
                // ListView shows the freshly trimmed copy.
                settingAdapter.setup(getActivity(), settingItems);

                settingList.setAdapter(settingAdapter);
                settingAdapter.notifyDataSetChanged();
            } else {
                settingList.setAdapter(null);
            }
        } else {
            settingAdapter = new RecordListAdapter();
            settingAdapter.setup(getActivity(), new ArrayList<VideoInfo>());

            settingList.setAdapter(settingAdapter);
            settingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same three cases as loadSettingList for AppDataManager.collectList: a clone is
     * trimmed by limitList when the list has items, an empty list clears the adapter, and no
     * logged-in user gives an empty adapter.
     */
    private void loadCollectList() {
        if (AppDataManager.loginUser != null && AppDataManager.loginUser.isLoggedIn()) {
            if (!AppDataManager.collectList.isEmpty()) {//不为空
                collectItems = (List<VideoInfo>) AppUtils.limitList((List<VideoInfo>) AppDataManager.collectList.clone(), 3);

                collectAdapter = new RecordListAdapter();
                collectAdapter.setup(getActivity(), collectItems);
                collectList.setAdapter(collectAdapter);
                collectAdapter.notifyDataSetChanged();
            } else {
                // The last collected item was removed, so no earlier row stays on show.
                collectList.setAdapter(null);
            }
        } else {
            collectAdapter = new RecordListAdapter();
            collectAdapter.setup(getActivity(), new LinkedList<VideoInfo>());
            collectList.setAdapter(collectAdapter);
            collectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The login header opens LoginActivity when no user is logged in and PersionActivity
        // otherwise; the two "more" links open RecordActivity with type 1 from more_settings and
        // type 2 from more_collect.
        switch (v.getId()) {
            case R.id.login:
                if (AppDataManager.loginUser == null || !AppDataManager.loginUser.isLoggedIn()) {
                    openLoginActivity();
                } else {
                    openPersonalActivity();
                }
                break;
            case R.id.more_settings:
                openRecordActivity(1);
                break;
            case R.id.more_collect:
                openRecordActivity(2);
                break;
            case R.id.set:
                openSettingsActivity();
                break;

        }
    }

    private void openSettingsActivity() {
        Intent intent = new Intent(getActivity(), SetActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }

    private void openPersonalActivity() {
        Intent intent = new Intent(getActivity(), PersionActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }

    private void openLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }

    /**
     * Passes recordType as the int extra "type" and uses the same enter animation as the other
     * screens.
     */
    private void openRecordActivity(int recordType) {
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        intent.putExtra("type", recordType);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }


    /**
     * Posts MSG_LOAD_COLLECT so the reload runs on the handler's thread, not the caller's;
     * refreshSettings does the same for the download list.
     */
    public void refreshCollect() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_LOAD_COLLECT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every message still queued, such as a pending MSG_BLUR_HEAD or MSG_SHOW_LABELS,
        // so none of them runs against the destroyed fragment's views.
        handler.removeCallbacksAndMessages(null);
    }

    public void refreshSettings() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_LOAD_SETTINGS);
        }
    }

    /**
     * Re-runs the profile choice made in onCreateView against the current login state.
     */
    public void refreshProfile() {
        if (AppDataManager.loginUser == null || !AppDataManager.loginUser.isLoggedIn()) {
            showLoginProfile();
        } else {
            showGuestProfile();
        }
    }
}

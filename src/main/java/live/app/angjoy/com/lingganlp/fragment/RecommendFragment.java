/*
 * Shows one section of the home feed, picked by position from AppDataManager.indexTableGroups, as
 * a list whose adapter also holds a banner pager adapter. A Timer posts MSG_SCROLL_CHECK to
 * handler every five seconds so the banner ViewPager advances; it is started in onCreateView,
 * onResume and when the page becomes visible, and stopped on pause, when hidden and in onDestroy.
 * Scrolling to the last row starts loadData on a background thread whose result returns to the
 * same handler, and the loading flag blocks a second fetch meanwhile. setPosition must be called
 * before the view is made.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.LiveHomeAdapter;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.ui.SearchActivity;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;

public class RecommendFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener {
    private static final int MSG_SCROLL_CHECK = 0;

    private static final int MSG_REFRESH_DONE = 1;

    private static final int MSG_NO_MORE_DATA = 2;

    private FragmentStatePagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private LiveHomeAdapter listAdapter;

    public ListView recommendListView;

    /**
     * Index of this fragment's section in AppDataManager.indexTableGroups; it selects the section
     * in onCreateView and onScrollStateChanged and is what loadData fetches.
     */
    private int position;

    private View footerView;

    private ListView listView;

    /**
     * Null whenever no timer runs; startTimer and stopTimer rely on this to avoid a second timer
     * or a second cancel.
     */
    private Timer refreshTimer = null;

    private boolean loading = false;

    private enum RankPos {
        NEW_RANK_POS, HOT_RANK_POS
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes the support library's saved-fragments entry from the bundle when present, so
        // those fragments are not rebuilt from it.
        if (outState != null) {
            outState.remove("android:support:fragments");// for fragment recovery
        }
    }

    public void startTimer() {
        // The null check makes the repeated calls from onCreateView, onResume and
        // setUserVisibleHint share one timer instead of stacking several.
        if (null == refreshTimer) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                public void run() {
                    synchronized (RecommendFragment.class) {
                        // run executes on the Timer's own thread, so it only posts a message; the
                        // view work happens in callback on the handler's thread.
                        handler.sendEmptyMessage(MSG_SCROLL_CHECK);
                    }
                }
            }, 5000, 5000);

        }
    }

    public void restartTimer() {
        // Stopping first discards the old timer, so the next tick comes a full five seconds after
        // this call.
        stopTimer();
        startTimer();
    }

    /**
     * 加载更多数据
     */
    private void loadData() {
        // The fetch runs on a new thread, and its result returns through the handler with the
        // section position in arg1. loading is set before the thread starts and cleared only when
        // one of those messages is handled.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // position is read when the thread runs, not when loadData was called.
                LinkedList<VideoInfo> youkuList = AppDataManager.loadGroupItems(position);
                if (youkuList.size() > 0) {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_DONE;
                    msg.arg1 = position;
                    msg.obj = youkuList;
                    handler.sendMessage(msg);
                } else {
                    // 没有更多信息了
                    Message msg = new Message();
                    msg.what = MSG_NO_MORE_DATA;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * listview滚动到顶部
     */
    public void scrollToTop() {
        // Clears the shared playing flag, then jumps the list to row 0; listView is null if
        // onCreateView has not run or returned early, and then the jump is skipped.
        if (AppDataManager.isPlaying) {
            AppDataManager.isPlaying = false;
        }
        if (null != listView) {
            Log.d("homelist", "recommandlistView");
            listView.setSelection(0);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        footerView = inflater.inflate(R.layout.live_footer_more, null); // 底部加载更多
        // With three loaded sections, position 3 or more yields no view; listView then stays null,
        // which the scroll check and scrollToTop test for.
        if (AppDataManager.indexTableGroups.size() <= position) {
            Log.i("InnerRecommandFragment", "LingGanData without data");
            return null;
        }
        Section item = AppDataManager.indexTableGroups.get(position);
        if (null == item) {
            return null;
        }
        View view = inflater.inflate(R.layout.live_recommand_content, container, false);
        view.findViewById(R.id.index_search).setOnClickListener(this);
        TextView hintView = (TextView) view.findViewById(R.id.hint);
        hintView.setText(getResources().getString(R.string.search));

        // With 4 banner items pageCount is 6: pages 0 and 5 are the two extra pages, and the
        // auto-advance in callback cycles only through pages 1 to 4.
        final int pageCount = AppDataManager.bannerData.getItems().size() + 2;// 需要加两张图(头尾尾头)

        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BannerFragment fragment = new BannerFragment();
                fragment.setPosition(position);
                return fragment;
            }

            @Override
            public int getCount() {
                try {
                    return pageCount;
                } catch (NullPointerException ex) {
                    return 0;
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                try {
                    super.finishUpdate(container);
                } catch (Exception ex) {

                }
            }
        };

        listAdapter = new LiveHomeAdapter();
        // The list adapter receives this fragment and the pager adapter; viewPager is only known
        // once setViewPager is called, and until then MSG_SCROLL_CHECK does nothing.
        listAdapter.attach(this, pagerAdapter);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        listAdapter.notifyDataSetChanged();
        startTimer();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; a timer started then does no harm because the
        // scroll check skips a null listView or viewPager.
        if (isVisibleToUser)
            startTimer();
        else
            stopTimer();
    }

    @Override
    public void onDestroy() {
        // Drops queued scroll checks and load results, then cancels the timer so no new ticks are
        // scheduled.
        handler.removeCallbacksAndMessages(null);
        stopTimer();
        super.onDestroy();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_CHECK:
                    // Auto-advance happens only while row 0 is the first visible row, that is,
                    // while the list is scrolled to the top.
                    if (listView != null
                            && listView.getFirstVisiblePosition() == 0) {
                        if (pagerAdapter != null && viewPager != null) {
                            int pageCount = pagerAdapter.getCount();
                            if (pageCount > 2) {
                                int nowPage = viewPager.getCurrentItem();
                                // Cycles through pages 1 to pageCount-2 and skips both extra
                                // pages: with 3 banners pageCount is 5, so 1 goes to 2, 2 to 3, 3
                                // back to 1, and page 0 or 4 goes to 1 or 2.
                                int setPage = nowPage % (pageCount - 2) + 1;
                                viewPager.setCurrentItem(setPage, true);
                            }
                        }
                    }
                    break;
                case MSG_REFRESH_DONE:
                    int refreshPosition = msg.arg1;
                    LinkedList<VideoInfo> list = (LinkedList<VideoInfo>) msg.obj;

                    Log.d("homedev", "刷新");
                    // Clearing the flag on the handler's thread lets the next scroll to the end
                    // start another fetch.
                    loading = false;
                    break;
                // An empty fetch shows a toast through the application context and clears loading,
                // so the next scroll to the end tries again.
                case MSG_NO_MORE_DATA:
                    Toast.makeText(LiveApplication.getInstance(),
                            LiveApplication.getInstance().getResources().getText(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();
                    int refreshPositionNoMore = msg.arg1;

                    Log.d("homedev", "刷新");
                    loading = false;
                    break;

                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which for a plain Handler
            // does nothing.
            return false;
        }
    };

    /**
     * Declared after callback because field initializers run in order, so callback is already set
     * when this Handler is built; a Handler made without a Looper binds to the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler(callback);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loading)// 如果已经在加载更多数据，则不再去请求数据
        {
            return;
        }
        // 当前view是最后一项
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {// 加载更多
            // Reached when scrolling stops with the last row showing, for example row 19 of 20;
            // the section with id 8 never asks for more.
            Section item = AppDataManager.indexTableGroups.get(position);
            if (item != null && item.getId() != 8) {
                Log.d("homedev", "/getServer();" + item.getId());

                // Without a connection no fetch starts and loading stays false, so the next scroll
                // to the end checks again; the footer gets the no-connection text and its progress
                // bar is hidden.
                boolean isConnected = new NetworkUtils()
                        .isConnected(LiveApplication.getInstance());
                if (isConnected) {
                    loadData();
                } else {
                    Toast.makeText(LiveApplication.getInstance(),
                            getResources().getString(R.string.no_connect),
                            Toast.LENGTH_SHORT).show();

                    ((TextView) footerView.findViewById(R.id.v4_no_wang))
                            .setText(RecommendFragment.this.getResources()
                                    .getString(R.string.no_connect));
                    ((ProgressBar) footerView
                            .findViewById(R.id.ProgressBar02))
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_search:
                Intent toSearch = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(toSearch);
                // Called right after startActivity so the new screen uses these enter and exit
                // animations.
                getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listAdapter != null) {
            // The list adapter is released with the view, since onCreateView builds a new one each
            // time.
            listAdapter.release();
        }
    }

    public void stopTimer() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the banner stops advancing while the fragment is not in the
        // foreground.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }
}

/*
 * Shows one section of the recommendation index, picked by position in
 * AppDataManager.indexTableGroups, as a scrolling list with a loading footer. A section with id
 * 110 uses ShowListAdapter on live_show_content, and every other id uses VideoGridAdapter on
 * live_index_content. When the list comes to rest with its last row visible, loadMore fetches more
 * items on a new thread. It then posts MSG_REFRESH or MSG_NO_MORE to handler, which either appends
 * the items and writes them back to the section or removes the footer. The loading flag keeps
 * fetches to one at a time.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.ShowListAdapter;
import live.app.angjoy.com.lingganlp.adapter.VideoGridAdapter;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;

public class RecommendListFragment extends Fragment implements AbsListView.OnScrollListener {
    private ListView indexListView;
    private VideoGridAdapter indexAdapter;
    private ListView showListView;
    private ShowListAdapter showAdapter;
    /**
     * Index into AppDataManager.indexTableGroups; set through setPosition before onCreateView and
     * carried in each message's arg1.
     */
    private int position;
    private View footerView;
    /**
     * True from the start of loadMore until its reply is handled; onScrollStateChanged ignores
     * scroll events while it is set.
     */
    private boolean loading = false;

    private final static int MSG_REFRESH = 1;
    private final static int MSG_NO_MORE = 2;

    private Handler.Callback callback = new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The new items are appended to the adapter's own list, which then replaces the
                // section's items through setItems, so the section and the adapter hold the same
                // merged list after a refresh.
                case MSG_REFRESH: {
                    int position = msg.arg1;
                    LinkedList items = (LinkedList) msg.obj;
                    Section group = AppDataManager.indexTableGroups.get(position);

                    if (group != null) {
                        Log.d("appdebug", "刷新");
                        if (group.getId() != 110) {
                            if (indexAdapter != null) {
                                LinkedList<VideoInfo> oldList = indexAdapter.getVideos();
                                oldList.addAll(items);

                                indexAdapter.setup(RecommendListFragment.this, oldList);
                                indexAdapter.notifyDataSetChanged();
                                group.setItems(oldList);
                            }
                        } else {
                            if (showAdapter != null) {
                                LinkedList<VideoInfo> oldList = showAdapter.getVideos();
                                showAdapter.getVideos().addAll(items);
                                showAdapter.setData(RecommendListFragment.this, oldList);
                                showAdapter.notifyDataSetChanged();
                                group.setItems(oldList);
                            }
                        }
                    }

                    loading = false;
                    break;
                }
                case MSG_NO_MORE: {
                    // The application context, since the page may have been left while the load
                    // ran.
                    Toast.makeText(LiveApplication.getInstance(), LiveApplication.getInstance().getResources().getText(R.string.no_more_data), Toast.LENGTH_SHORT).show();

                    // With no new items, the loading footer is taken off whichever list this
                    // section uses.
                    int position = msg.arg1;
                    Section group = AppDataManager.indexTableGroups.get(position);

                    if (group != null) {
                        Log.d("appdebug", "刷新");
                        if (group.getId() != 110) {
                            if (indexAdapter != null) {
                                indexListView.requestLayout();
                                indexListView.removeFooterView(footerView);
                                indexAdapter.notifyDataSetChanged();
                            }
                        } else {

                            if (showAdapter != null) {

                                showListView.requestLayout();
                                showListView.removeFooterView(footerView);
                                showAdapter.notifyDataSetChanged();
                            }
                        }

                        loading = false;
                    }
                }
                break;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    };
    private Handler handler = new Handler(callback);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent so it can be added as a list footer; the id 110 branch inflates
        // a second footer and keeps that one in the field instead.
        footerView = inflater.inflate(R.layout.live_footer_more, null);

        // Returns null, leaving the fragment without a view, when the position is past the loaded
        // sections or its section is null.
        if (AppDataManager.indexTableGroups.size() <= position) {
            Log.i("InnerRecommandFragment", "LingGanData without data");
            return null;
        }

        Section group = AppDataManager.indexTableGroups.get(position);


        if (group == null) {
            return null;
        }

        if (group.getId() != 110) {
            View view = inflater.inflate(R.layout.live_index_content, container, false);
            indexListView = (ListView) view.findViewById(R.id.listview);
            indexAdapter = new VideoGridAdapter();
            // The adapter gets a clone of the section's items, so appends made on scroll do not
            // reach the section's list until MSG_REFRESH stores the merged list back.
            indexAdapter.setup(this, (LinkedList<VideoInfo>) group.getItems().clone());
            indexListView.addFooterView(footerView);
            indexListView.setAdapter(indexAdapter);
            indexListView.setOnScrollListener(this);
            indexAdapter.notifyDataSetChanged();

            return view;
        } else {
            View view = inflater.inflate(R.layout.live_show_content, container, false);
            showListView = (ListView) view.findViewById(R.id.show_listview);
            showAdapter = new ShowListAdapter();
            showAdapter.setData(this, (LinkedList<VideoInfo>) group.getItems().clone());
            footerView = inflater.inflate(R.layout.live_footer_more, null);
            showListView.addFooterView(footerView);
            showListView.setAdapter(showAdapter);

            showListView.setOnScrollListener(this);
            showAdapter.notifyDataSetChanged();

            return view;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void release() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loading) {
            return;
        }

        // view.getCount() includes the footer, so the check passes only once the list stops with
        // the footer on screen; for example, 20 items plus the footer give a count of 21 and need
        // a last visible position of 20.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount() - 1) {
            Section group = AppDataManager.indexTableGroups.get(position);
            // Sections with id 8 never load more.
            if (group != null && group.getId() != 8) {
                Log.d("appdebug", "/getServer();" + group.getId());
                if (new NetworkUtils().isConnected(getContext())) {
                    loadMore();
                } else {
                    // Offline, the footer shows the no-connection text and hides its progress bar;
                    // loading stays false, so the next idle scroll at the end checks the network
                    // again.
                    Toast.makeText(getContext(), getResources().getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                    ((TextView) footerView.findViewById(R.id.v4_no_wang)).setText(getResources().getString(R.string.no_connect));
                    ((ProgressBar) footerView.findViewById(R.id.ProgressBar02)).setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadMore() {
        // Set before the thread starts, so a second scroll event cannot start another load.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and returns its result through handler, with the position
                // in arg1 and, when there are items, the list in obj.
                LinkedList<VideoInfo> items = AppDataManager.loadGroupItems(position);
                if (items.size() > 0) {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH;
                    msg.arg1 = position;
                    msg.obj = items;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NO_MORE;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public int getPosition() {
        return position;
    }
}

/*
 * Shows one topic received as the Serializable extra "topic_data": a collapsing app bar with the
 * topic image and memo, above a RecyclerView filled by TopicListAdapter. initViews does all the
 * setup, and when the extra is absent it prepares only the toolbar and an empty list. An offset
 * listener puts the topic title in the collapsing toolbar only while the bar is fully collapsed.
 * The back key, the up button and a view with id back all finish the screen with the same exit
 * animation.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.TopicListAdapter;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup.Exercise;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.widget.OffsetChangedListener;

public class TopicListActivity extends BaseActivity implements
        View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView topicList;
    private CollapsingToolbarLayout collapsingToolbar;
    private Exercise topicData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the toolbar's own title on each resume; the topic name is set on the collapsing
        // layout by the offset listener instead.
        if (toolbar != null)
            toolbar.setTitle("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_topic_list;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        // Up navigation is turned on only when the layout has a toolbar; once one is set,
        // getSupportActionBar returns it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView topicHeader = (ImageView) findViewById(R.id.topic_header_bg);
        topicList = (RecyclerView) findViewById(R.id.topic_list_view);
        topicList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        topicList.setLayoutManager(layoutManager);

        // Null when the extra is missing, which skips the header, adapter and stats report below.
        topicData = (Exercise) getIntent().getSerializableExtra("topic_data");

        if (topicData != null) {
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbarLayout);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, AppBarState state) {
                    // The title appears only in the COLLAPSED state; EXPANDED and every in-between
                    // state clear it. A trailing space is appended to the topic title.
                    if (state == AppBarState.EXPANDED) {
                        // 展开状态 
                        collapsingToolbar.setTitle(null);
                    } else if (state == AppBarState.COLLAPSED) {
                        // 折叠状态 
                        collapsingToolbar.setTitle(topicData.getTitle() + " ");
                    } else {
                        // 中间状态 
                        collapsingToolbar.setTitle(null);
                    }
                }
            });

            TextView memoView = (TextView) findViewById(R.id.topic_header_memo);
            // Prefixes two ideographic spaces (U+3000), which indents the memo's first line.
            memoView.setText("　　" + topicData.getMemo());
            ImageLoader.getInstance().displayImage(topicData.getImageUrl(), topicHeader, LiveApplication.getInstance().getImageOptions());

            TopicListAdapter adapter = new TopicListAdapter();
            adapter.setData(this, topicData);

            topicList.setAdapter(adapter);
            toolbar.setNavigationIcon(R.drawable.live_icon_back_white);

            // Reported once per initViews call, with the topic's type and id.
            StatsReporter.reportSpecialClick(topicData.getType(), topicData.getId());
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        // Returns true for every key, so all key-down events are consumed; only back closes the
        // screen.
        return true;
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up button enabled in initViews; it closes the screen with the same animation
        // as exitActivity, and the item is then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        // Copies any later change of the activity title onto the toolbar, when one exists.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}

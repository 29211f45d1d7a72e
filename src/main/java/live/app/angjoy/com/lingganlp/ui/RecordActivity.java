/*
 * Shows one of two shared video lists from AppDataManager in a ListView, chosen by the "type"
 * extra of the starting Intent. Both the back button and the hardware back key close the screen
 * with an exit animation.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.RecordListAdapter;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    private RecordListAdapter adapter;
    private ListView listView;
    private TextView title;
    List<VideoInfo> records = null;

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        title = (TextView) findViewById(R.id.title);
        // Type 1 shows downloadedList and type 2 shows collectList, each with its own title. Any
        // other value leaves records null, so no adapter is set and the list stays empty.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1: {
                title.setText(R.string.setting_record);
                records = AppDataManager.downloadedList;
            }
            break;
            case 2: {
                title.setText(R.string.collect_record);
                records = AppDataManager.collectList;
            }
            break;
        }
        if (records != null) {
            Log.d("LiveLog", "" + records.size());
            adapter = new RecordListAdapter();
            // The adapter receives AppDataManager's list object itself; this code makes no copy.
            adapter.setup(this, records);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                closeActivity();
            }
            break;
        }
    }

    /**
     * Back takes the same path as the back button, so both play the exit animation. Other keys
     * return false without further handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return false;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
    }


    @Override
    public int getLayoutId() {
        return R.layout.live_record;
    }
}

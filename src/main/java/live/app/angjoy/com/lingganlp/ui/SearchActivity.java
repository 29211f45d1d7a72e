/*
 * Search screen: initViews starts a worker thread that asks ServerApi for the hot words. The
 * worker passes the list to a main-thread Handler, which fills the LabelsView. A typed keyword
 * sent with search_go, or a tapped hot word, is stored in AppState.searchText before
 * SearchResultActivity opens.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.api.model.hotsearch.HotSearchResponse;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppState;

import org.json.JSONException;

/** A keyword field over the hot words; either one opens the search results. */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_HOT_WORDS = 1;
    private EditText input;
    private LabelsView hotWords;

    /**
     * The Handler is created while the activity is constructed on the main thread, so its messages
     * land on the main looper, where touching hotWords is allowed.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_HOT_WORDS) {
                // The worker only ever sends an ArrayList<String>, which is what makes this
                // unchecked cast hold.
                hotWords.setLabels((ArrayList<String>) msg.obj);
            }
            return true;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.live_search;
    }

    @Override
    public void initViews() {
        input = (EditText) findViewById(R.id.search_input);
        hotWords = (LabelsView) findViewById(R.id.hot_words);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HotSearchResponse response = ServerApi.getInstance().getHotSearchNoCache();
                    // Only a code of 1 fills the labels; any other code, or a JSONException,
                    // leaves them untouched.
                    if (response.getCode() == 1) {
                        // A fresh ArrayList copy is sent, so the UI thread does not share the
                        // response's own list.
                        handler.obtainMessage(MSG_HOT_WORDS, new ArrayList<>(response.getWords())).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search_go).setOnClickListener(this);
        hotWords.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                search(label.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_go) {
            String keyword = input.getText().toString().trim();
            // The trimmed text must be non-empty; blank input does nothing.
            if (keyword.length() > 0) {
                search(keyword);
            }
        } else {
            // Every click that is not search_go, which here can only be the back view, closes the
            // screen.
            finish();
            overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
        }
    }

    private void search(String keyword) {
        // The keyword travels through this shared static field rather than an intent extra, so it
        // must be set before the activity starts.
        AppState.searchText = keyword;
        startActivity(new Intent(this, SearchResultActivity.class));
        overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }
}

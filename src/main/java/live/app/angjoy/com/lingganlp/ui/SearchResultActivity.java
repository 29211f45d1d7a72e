/*
 * Runs one keyword search and shows the answer as a list under an inflated header. onCreate starts
 * loadData on a new worker thread, which stores the server answer in the shared volatile field
 * result, and then posts pollResult. The Handler, bound to the thread that builds the activity,
 * repeats the check until result is non-null and then sends MSG_RESULT_READY, whose callback
 * creates the adapter and hides the wait view. Leaving by the back key, by the back view or by
 * destruction removes every pending poll and message from the handler.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.SearchResultAdapter;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.api.model.search.MediaListResult;
import live.app.angjoy.com.lingganlp.api.ServerApi;

import org.json.JSONException;

/**
 * Shows search results for AppState.searchText. A worker thread fills result, and the main thread
 * polls for it every 500 ms before binding the adapter.
 */
public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The callback below never reads msg.what, so any message sent to handler binds the list.
	 */
	private static final int MSG_RESULT_READY = 0;
	// 列表界面
	private ListView resultList;

	// 标题view
	private TextView titleView;
	private View waitView;

	/**
	 * Written by the worker thread and read by pollResult on the main thread; volatile makes the
	 * worker's write visible to the poll, and a non-null value marks the search as done.
	 */
	protected volatile MediaListResult result;

	/**
	 * 列表数据回调接口
	 */
	private Handler.Callback resultCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// 设置搜索系列数据适配器对象
			SearchResultAdapter resultAdapter = new SearchResultAdapter();
			// Runs only after result is non-null, so the adapter always gets a response object,
			// possibly the empty one from the JSONException path.
			resultAdapter.setData(SearchResultActivity.this,result);
			resultList.setAdapter(resultAdapter);
			waitView.setVisibility(View.GONE);
			return false;
		}
	};
	private Handler handler = new Handler(resultCallback);

	private Runnable pollResult = new Runnable() {
		
		@Override
		public void run() {
			// Until the search answers, result stays null and polling goes on every 500 ms. A
			// search that throws JSONException answers with an empty result.
			if(result == null){
				// 数据尚未返回，继续轮询
				handler.postDelayed(pollResult, 500);
			}else{
				// 服务器有返回，则更新UI
				handler.sendEmptyMessage(MSG_RESULT_READY);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bindWaitView();

		// 创建一个View
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.live_rank_header, null);
		// Uses resultList right after super.onCreate, so initViews must already have assigned it
		// by this point.
		resultList.addHeaderView(headerView);
		// 异步加载数据
		loadData();
		// 轮询回调
		handler.post(pollResult);

	}

	@Override
	public void initViews() {
		resultList = (ListView) findViewById(R.id.serachcolumnlisview);

		resultList.setItemsCanFocus(false);

		titleView = (TextView) findViewById(R.id.serachcolumntitle);
		titleView.setText(AppState.searchText);
	}

	@Override
	public void initListeners() {
		findViewById(R.id.serachcolumnbackbg).setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.live_app_search_result;
	}

	private void bindWaitView() {
		waitView = findViewById(R.id.searchingwait);
	}

	/**
	 * 异步加载数据
	 */
	public void loadData() {
		// The search is reported before the request thread starts, so it is counted even when the
		// request later fails.
		StatsReporter.reportSearchByHot(AppState.searchText);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = ServerApi.getInstance().getSearchDownloadByKey(
							AppState.searchText, AppDataManager.searchType);
				} catch (JSONException e) {
					e.printStackTrace();
					result = new MediaListResult();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// 取消所有计时待回调任务
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 拦截系统返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
		}
		return false;
	}

	/**
	 * 退出当前页面
	 */
	private void exitActivity() {
		// 取消所有计时待回调任务
		handler.removeCallbacksAndMessages(null);

		finish();
		overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serachcolumnbackbg:
			exitActivity();
			break;
		}

	}
}

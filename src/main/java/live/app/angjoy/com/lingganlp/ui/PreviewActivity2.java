/*
 * Shows a vertical, one-page-at-a-time pager of videos taken from AppDataManager.recentList, with
 * a bottom-up comment panel, a like button, wallpaper setting and a pause screen with two
 * recommended videos. MyLayoutManager reports page release and page selection, and those callbacks
 * stop the video of the page leaving the screen and start the video of the page arriving. Network
 * work runs on new threads, which report back by sending message codes to uiHandler; its callback
 * then updates the views on the main thread. Comments load in pages of 50, and server-configured
 * ads are fetched once per video and inserted into the comment list at computed positions. Setting
 * a wallpaper first downloads the video if needed, polls its progress, and then hands the local
 * file to PaperService.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UmengTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.CommentAdapter;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.callback.StatusCallback;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.ShareHelper;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.DownloadTask;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.model.VideoMeta;
import live.app.angjoy.com.lingganlp.service.PaperService;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;
import live.app.angjoy.com.lingganlp.view.MyLayoutManager;
import live.app.angjoy.com.lingganlp.widget.RoundProgressBar2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity2 extends BaseActivity implements OnClickListener,
		OnScrollListener {

	/**
	 * Each code is a case label in messageCallback, together with the codes 0 to 3 declared
	 * further down, so two equal values would not compile.
	 */
	private static final int MSG_SEND_COMMENT = 600;
	private static final int MSG_NOTIFY_ADAPTER = 611;
	private static final int MSG_ADD_AD_VIEW = 612;
	private static final int MSG_LOAD_COMMENTS = 630;
	private static final int MSG_COMMENTS_LOADED = 620;
	private static final int MSG_NO_MORE_COMMENT = 640;
	private static final int MSG_COMMENT_SENT = 650;
	private static final int MSG_NO_COMMENT = 660;
	private static final int MSG_ZAN_DONE = 4;
	private static final int MSG_NET_ERROR = 5;

	/**
	 * Playback position in milliseconds, saved by onPause only when the video was playing and
	 * restored by onResume when resumeNeeded is set.
	 */
	int savedPosition;
	int unusedCounter;

	private RecyclerView recyclerView;

	/**
	 * The VideoView of the page now playing. playVideo rebinds it on every page selection, and
	 * pause, share, login and the progress poll all act on whichever view it holds.
	 */
	VideoView videoView;

	/**
	 * The like icon of the current page, rebound by playVideo so that MSG_ZAN_DONE changes the
	 * icon of the video that was liked.
	 */
	private ImageView zanImage;

	private View commentView;
	private View commentBottomView;
	private View commentBack;
	private ListView listView;
	private EditText editText;

	/**
	 * Overlay shown while a wallpaper download runs; setProgressView shows its percentage.
	 */
	private View setView;
	private RoundProgressBar2 setProgressView;

	/**
	 * Pause overlay; the two tiles and captions are filled with recommended videos by
	 * loadRecommendations.
	 */
	private View previewPause;
	private ImageView pauseRecommand01;
	private ImageView pauseRecommand02;
	private TextView pauseRecommandTxt01;
	private TextView pauseRecommandTxt02;

	private MyLayoutManager layoutManager;
	private PreviewAdapter previewAdapter;

	/**
	 * The video that comment, like, share and wallpaper actions apply to. It is replaced on each
	 * page selection and by switchVideo.
	 */
	private VideoInfo videoInfo;
	private String shareUrl;
	private boolean videoCompleted;
	private Set<VideoInfo> relatedVideos;
	private int fromSource = 0;
	String deviceId;
	int operatorType;
	private boolean adShown = false;
	/**
	 * adCount, firstAdPosition and itemsPerAd keep 0, -1 and 0 until loadAdConfig reads them from
	 * the server, so no ads are fetched or placed before that.
	 */
	public int adCount = 0;
	public int firstAdPosition = -1;
	public int itemsPerAd = 0;
	private int menuSelectIndex;

	/**
	 * Ads fetched for the current video, in fetch order. adInsertedCount is how many of them, from
	 * the start of the list, have been placed in the comment list.
	 */
	private List<Object> adList = new LinkedList<Object>();
	public int adInsertedCount = 0;
	private List<VideoInfo> videoList = new LinkedList<VideoInfo>();
	private int currentIndex = 0;

	boolean resumeNeeded = false;
	private View footerView;

	MediaPlayer[] mediaPlayers = new MediaPlayer[1];

	@Override
	public int getLayoutId(){
		return R.layout.live_app_preview2;
	}

	/**
	 * 点击事件回调
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The back arrow and a tap on the panel's backdrop both close comments. commentBottomView
		// and setView fall to default, so their taps are taken without action and do not reach the
		// views behind them.
		switch (v.getId()) {
		case R.id.comment_back:
		case R.id.comment_view:
			hideCommentPanel();
			break;
		default:
			break;
		}
	}

	private CommentAdapter commentAdapter;

	private ShareAction shareAction;

	private int unusedIndex;

	private static final int MSG_HIDE_COMMENT_PANEL = 0;
	private static final int MSG_OPEN_SHARE = 1;
	private static final int MSG_PAPER_DOWNLOADED = 2;
	private static final int MSG_PAPER_PROGRESS = 3;

	/**
	 * Runs on the main thread, because uiHandler is built while the activity is constructed on it.
	 */
	Handler.Callback messageCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Codes 0 to 3 hide the comment panel after its fade, open the share panel, end a
			// wallpaper download and poll its progress. Other codes must not reuse 0 to 5.
			switch (msg.what) {
			case MSG_HIDE_COMMENT_PANEL:
				commentView.setVisibility(View.INVISIBLE);
				break;
			case MSG_OPEN_SHARE:
				// Playback is paused so the video does not keep running under the share panel.
				if (videoView.isPlaying()) {
					videoView.pause();
					showPauseButton();
				}
				ShareHelper.setShareContextWithCode(PreviewActivity2.this,
						shareAction, videoInfo, shareUrl);
				Log.i("PreviewActivity2", "checkWxBySelf = " + UmengTool.checkWxBySelf(PreviewActivity2.this));
				shareAction.open();
				break;
			case MSG_PAPER_DOWNLOADED:
				// The flag is cleared before setWallpaper runs again, because setWallpaper refuses
				// while it is set.
				settingInProgress = false;
				hideSettingView();
				setWallpaper();
				break;
			case MSG_PAPER_PROGRESS:
				// 显示当前进度
				int curProgress = (int) (currentProgress * 100 / totalSize);
				// curProgress is the downloaded share as 0 to 100; for example, 3 MB of 12 MB
				// gives 25. totalSize must be positive by the first poll, and polling repeats
				// every 400 ms until the value reaches exactly 100.
				setProgressView.setProgress(curProgress);
				if (curProgress != 100) {
					uiHandler.sendEmptyMessageDelayed(MSG_PAPER_PROGRESS, 400);
				}
				break;
			case MSG_ZAN_DONE:
				zanImage.setBackgroundResource(R.drawable.live_btn_zan2);
				break;
			case MSG_NET_ERROR: {
				// A failed wallpaper download ends its overlay and progress polling.
				uiHandler.removeMessages(MSG_PAPER_PROGRESS);
				hideSettingView();
				Toast.makeText(
						PreviewActivity2.this,

						getResources().getString(R.string.net_error),

						Toast.LENGTH_SHORT).show();

				break;
			}
			case MSG_NOTIFY_ADAPTER:
				commentAdapter.notifyDataSetChanged();
				break;
			case MSG_ADD_AD_VIEW:
				// addAdViews changes the comment adapter, so it is only called from here on the
				// main thread.
				addAdViews();
				break;
			case MSG_LOAD_COMMENTS:
				

				// Fetches page commentPage with 50 comments per page; onScrollStateChanged relies
				// on the same page size of 50 to decide whether another page may exist.
				new Thread(new Runnable() {

					@Override
					public void run() {

						ServerApi serverApi = ServerApi.getInstance();
						JSONObject jsonObject = new JSONObject();

						try {
							// If commentGet throws, the empty JSONObject goes on to parseComments,
							// which returns on the missing "r" without sending any message.
							jsonObject = serverApi.commentGet(
									videoInfo.getId(), commentPage, 50);
						} catch (JSONException e) {

							e.printStackTrace();
						}

						Log.d("bobowa", "info===" + videoInfo.getId());

						// parseComments appends to comments on this worker thread and then signals
						// the handler, which refreshes the adapter.
						parseComments(jsonObject);
					}

				}).start();

				break;

			// 评论发送成功
			case MSG_COMMENT_SENT: {
				// The local copy was already shown by MSG_SEND_COMMENT, so success only clears the
				// input.
				editText.setText("");
				break;
			}
			// 加载评论成功
			case MSG_COMMENTS_LOADED:
				

				// Fewer than 4 rows fill no screen, so the load-more footer is dropped; for
				// example, with 2 comments no scroll to a last row can ask for more.
				if (comments.size() < 4 && footerView != null) {
					listView.removeFooterView(footerView);

				}
				

				// The first page of a video starts the ad fetch for adCount ads. Later pages only
				// place ads already fetched, on the rows that have just arrived.
				if (commentPage == 0) {
					

					commentAdapter.setup(PreviewActivity2.this, comments);
					commentAdapter.notifyDataSetChanged();
					

					// When adCount is still 0, loadAds returns at once and no ad appears for this
					// video.
					loadAds(adCount);

				} else {
					commentAdapter.setup(PreviewActivity2.this, comments);
					commentAdapter.notifyDataSetChanged();
					uiHandler.sendEmptyMessage(MSG_ADD_AD_VIEW);
				}
				break;
			// 已经没有更多评论了
			case MSG_NO_MORE_COMMENT:
				Toast.makeText(PreviewActivity2.this,

				getResources().getString(R.string.no_more_comment),

				Toast.LENGTH_SHORT).show();

				if (footerView != null) {
					listView.removeFooterView(footerView);

				}

				commentAdapter.notifyDataSetChanged();
				break;

			case MSG_NO_COMMENT: {
				Log.d("bobowa", "NO_COMMENT");
				Log.d("bobowa", "commentList.size()" + comments.size());
				Log.d("bobowa", "FIRST_AD_POSITION=" + firstAdPosition);

				// An empty first page still gets one ad, but only when the configured first ad
				// position is 0; adCount is forced to 1 for that single request.
				if (comments.size() == 0 && firstAdPosition == 0) {
					adCount = 1;

					if (footerView != null) {
						listView.removeFooterView(footerView);

					}

					commentAdapter.setup(PreviewActivity2.this, comments);
					commentAdapter.notifyDataSetChanged();
					loadAds(1);
				}

				break;
			}

			case MSG_SEND_COMMENT: {
				// The comment is shown at the top at once, with the current time, before the
				// server has accepted it.
				VideoMeta localComment = new VideoMeta();
				localComment.setUserName(AppDataManager.loginUser.getUserName());
				localComment.setTime("" + System.currentTimeMillis());
				localComment.setContent(editText.getText().toString());
				comments.add(0, localComment);
				commentAdapter.setup(PreviewActivity2.this, comments);
				commentAdapter.notifyDataSetChanged();

				new Thread(new Runnable() {
					@Override
					public void run() {
						ServerApi serverApi = ServerApi.getInstance();

						try {
							// The text is read again here. Only MSG_COMMENT_SENT clears it, after
							// this call returns, so the published text is the text that was shown.
							serverApi.commentPublish(
									AppDataManager.userId, editText.getText()
											.toString(),
									AppDataManager.loginUser.getUserName(),
									videoInfo.getId(),
									AppDataManager.loginUser.getAvatarUrl(), 1);
							// Cleared once publish returns or fails. The flag stops a second send
							// while one is in flight.
							commentPosting = false;
							uiHandler.sendEmptyMessage(MSG_COMMENT_SENT);
						} catch (JSONException e) {

							e.printStackTrace();
							commentPosting = false;
						}
					}
				}).start();

				break;
			}

			default:
				break;
			}

			// Returning false also lets Handler.handleMessage run, which does nothing on a plain
			// Handler.
			return false;
		}
	};
	/**
	 * Built during construction on the main thread, so all of its messages and posted runnables
	 * run there.
	 */
	public Handler uiHandler = new Handler(messageCallback);

	@Override
	public void initViews() {

		// onCreate uses these views right after super.onCreate, so this lookup must already have
		// run by then.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		playerProgress = (ProgressBar) findViewById(R.id.player_progress);
		commentView = findViewById(R.id.comment_view);
		commentBottomView = findViewById(R.id.comment_bottom_view);
		commentBack = findViewById(R.id.comment_back);
		listView = (ListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);

		setView = findViewById(R.id.setview);
		setProgressView = (RoundProgressBar2) findViewById(R.id.set_progress);
		previewPause = findViewById(R.id.preview_pause);
		pauseRecommand01 = (ImageView) findViewById(R.id.pause_recommand_01);
		pauseRecommand02 = (ImageView) findViewById(R.id.pause_recommand_02);
		pauseRecommandTxt01 = (TextView) findViewById(R.id.pause_recommand_txt_01);
		pauseRecommandTxt02 = (TextView) findViewById(R.id.pause_recommand_txt_02);
	}

	@Override
	public void initListeners() {

		commentView.setOnClickListener(this);
		commentBack.setOnClickListener(this);

		commentBottomView.setOnClickListener(this);

		setView.setOnClickListener(this);
		listView.setOnScrollListener(this);

		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME search key sends the comment. The checks run in order: network, login,
				// non-empty text, and no send already in flight.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (new NetworkUtils().isConnected(PreviewActivity2.this)) {
						if (AppDataManager.loginUser.isLoggedIn()) {
							if (editText.getText().toString() == null
									|| editText.getText().toString().length() <= 0) {
								Toast.makeText(

								PreviewActivity2.this,

								getResources()

								.getString(R.string.comment_null),

								Toast.LENGTH_SHORT).show();
							} else {
								if (!commentPosting) {

									// Set before the message is queued, so a second key press
									// arriving before the publish thread ends is dropped.
									commentPosting = true;
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null) {
										imm.hideSoftInputFromWindow(
												getWindow().getDecorView()
														.getWindowToken(), 0);
									}

									uiHandler.sendEmptyMessage(MSG_SEND_COMMENT);
								}
							}
						} else {
							goToLogin();
						}
					} else {
						Toast.makeText(PreviewActivity2.this,

						getResources().getString(R.string.toast_no_net),

						Toast.LENGTH_SHORT).show();
					}

				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (videoView != null) {
			// Resumes only what onPause paused; a video the user paused stays paused after the
			// screen returns.
			if (resumeNeeded) {
				Log.d("bobowa", "  videoView.resume();");
				videoView.seekTo(savedPosition);
				videoView.start();
				resumeNeeded = false;
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (videoView != null) {
			if (videoView.isPlaying()) {

				savedPosition = videoView.getCurrentPosition();

				Log.d("bobowa", "  videoView.pause();" + savedPosition);
				videoView.pause();
				resumeNeeded = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pausing the download and dropping every queued message and runnable stops later progress
		// polls or results from touching this screen's views.
		stopPaperDownload();
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 创建时的回调
	 * 
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareHelper.initPlatforms();
		shareAction = ShareHelper.createShareAction(this);
		// videoList is the same list object as AppDataManager.recentList, not a copy, and it must
		// hold at least one video for get(0).
		videoList = AppDataManager.recentList;
		videoInfo = videoList.get(currentIndex);

		layoutManager = new MyLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);

		// Release uses child 0, the page above, when moving down and child 1 otherwise. Both
		// assume exactly the leaving and arriving pages are attached.
		layoutManager.setStatusCallback(new StatusCallback() {

			@Override
			public void onPageRelease(boolean isDown, int position) {

				Log.e("bobowa", "释放位置:" + position + " 下一页:" + isDown);

				releaseVideo(isDown ? 0 : 1);
			}

			@Override
			public void onPageSelected(int position, boolean isDown) {

				Log.e("bobowa", "选择位置:" + position + " 下一页:" + isDown);
				currentIndex = position;
				videoInfo = videoList.get(currentIndex);
				// After a page settles, it is taken to be the first attached child, so index 0 is
				// played.
				playVideo(0);

			}

			@Override
			public void onLayoutComplete() {
				// The first layout, and the first after a recommendation switch, plays page 0.
				playVideo(0);
			}
		});

		previewAdapter = new PreviewAdapter();
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(previewAdapter);
		// Runs before any ad request, so deviceId and operatorType are ready when loadAds sends
		// them.
		readTelephonyInfo();
		loadAdConfig();

		commentAdapter = new CommentAdapter();

		// The footer is added before setAdapter, which older ListView versions require for
		// addFooterView.
		footerView = LayoutInflater.from(PreviewActivity2.this).inflate(R.layout.footer_more,
				null);
		listView.addFooterView(footerView);

		listView.setAdapter(commentAdapter);
		// Needs videoInfo, which is set above, as the base for the recommendations.
		loadRecommendations();
	}

	/**
	 * Comment and ad state belongs to the video leaving the screen, so it is reset here. The
	 * thumbnail fades back in so that a revisited page shows its still image until playback
	 * renders again.
	 */
	private void releaseVideo(int index) {
		Log.d("bobowa", "releaseVideo");
		resetCommentState();
		View itemView = recyclerView.getChildAt(index);
		Log.d("bobowa", "itemView" + itemView);

		VideoView videoView = (VideoView) itemView
				.findViewById(R.id.video_view);
		ImageView thumbImage = (ImageView) itemView
				.findViewById(R.id.img_thumb);

		videoView.stopPlayback();

		thumbImage.animate().alpha(1).start();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void playVideo(int index) {
		Log.d("bobowa", "playVideo");

		View itemView = recyclerView.getChildAt(index);
		videoView = (VideoView) itemView.findViewById(R.id.video_view);
		final ImageView thumbImage = (ImageView) itemView
				.findViewById(R.id.img_thumb);
		View clickView = itemView.findViewById(R.id.clickview);
		View commentButton = itemView.findViewById(R.id.btn_comment);
		View shareButton = itemView.findViewById(R.id.btn_share);
		View setButton = itemView.findViewById(R.id.btn_set);
		View zanButton = itemView.findViewById(R.id.btn_zan);
		zanImage = (ImageView) itemView.findViewById(R.id.img_zan);

		videoView.start();
		// Any info event hides the thumbnail and re-centres the view for the video's pixel size;
		// repeating this on later events changes nothing.
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {

				thumbImage.setVisibility(View.GONE);
				int videoWidth = mp.getVideoWidth();
				int videoHeight = mp.getVideoHeight();

				AppUtils.setCenteredLayout(PreviewActivity2.this, videoWidth,
						videoHeight, videoView);

				return false;
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				videoCompleted = true;
				showPauseButton();
			}

		});
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("bobowa", "onPrepared");
				// A local file counts as fully buffered, so the secondary bar is set to 100. A
				// streamed video has its secondary bar driven by buffering percentages. Both paths
				// start the progressRunnable poll.
				if (AppDataManager.isMediaDownloaded(videoInfo)) {
					playerProgress.setSecondaryProgress(100);
					uiHandler.post(progressRunnable);
				} else {
					uiHandler.post(progressRunnable);
					mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						private int bufferPercent;

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							if (videoView != null) {
								playerProgress.setSecondaryProgress(percent);
							}

						}
					});
				}

			}
		});

		clickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap toggles between pause, which shows the overlay, and play, which hides it.
				if (videoView.isPlaying()) {
					showPauseButton();
					videoView.pause();
				} else {
					hidePauseButton();
					videoView.start();
					// After completion, start alone would not rewind, so the flag triggers a seek
					// back to 0 and a fresh poll.
					if (videoCompleted) {
						videoCompleted = false;
						videoView.seekTo(0);
						// Polling stopped at the end, so the replay starts it again.
						uiHandler.removeCallbacks(progressRunnable);
						uiHandler.post(progressRunnable);
					}
				}

			}
		});

		commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommentPanel();
				// Comments are fetched only once per visit to a video, because resetCommentState
				// empties the list when the page is released.
				if (comments.size() == 0) {
					uiHandler.sendEmptyMessage(MSG_LOAD_COMMENTS);
				}
			}
		});

		setButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setWallpaper();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share button only shows a fixed toast; it does not reach the share flow.
				Toast.makeText(PreviewActivity2.this, "未开通",
						Toast.LENGTH_SHORT).show();

			}
		});

		zanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking needs a logged-in user; a like that is started also logs an analytics
				// event carrying the video id.
				if (AppDataManager.loginUser.isLoggedIn()) {
					likeVideo();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("收藏视频", "" + videoInfo.getId());
					LiveApplication.instance.logEventWithParams("8", map);
				} else {
					goToLogin();
				}
			}
		});
	}

	/**
	 * 分享按钮逻辑处理
	 */
	public void share() {
		// Throttled by shouldAllowAction, so repeated taps within 3 seconds start no further
		// share-code requests.
		if (!shouldAllowAction()) {
			return;
		}

		if (new NetworkUtils().isConnected(PreviewActivity2.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject resp = ServerApi.getInstance().genShareCode(
								AppDataManager.userId, videoInfo.getId(), null);
						Log.d("bobowa", "share()=" + resp);
						// Only an "r" of 1 yields a share URL. MSG_OPEN_SHARE then pauses playback
						// and opens the share panel.
						if (resp != null && resp.getInt("r") == 1) {
							shareUrl = resp.getString("d");
							uiHandler.sendEmptyMessage(MSG_OPEN_SHARE);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(this,

			getResources().getString(R.string.toast_no_net),

			Toast.LENGTH_SHORT).show();
		}
	}

	public long lastClickTime = 0;

	/**
	 * Returns true at most once per 3000 ms window. Because lastClickTime starts at 0, the first
	 * call always passes. For example, with a pass at t=10000, a call at 12000 is refused and a
	 * call at 13001 passes.
	 */
	public boolean shouldAllowAction() {
		if ((System.currentTimeMillis() - lastClickTime) > 3000L) {
			lastClickTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	public void goToLogin() {
		startActivity(new Intent(PreviewActivity2.this, LoginActivity.class));
		// Playback is paused so the video does not run behind the login screen.
		if (videoView.isPlaying()) {
			videoView.pause();
			showPauseButton();
		}
	}

	public void showCommentPanel() {

		commentView.setVisibility(View.VISIBLE);
		// The panel fades in over 400 ms while sliding up from 3000 px below.
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f,
				1f);
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
				"translationY", 3000.0f, commentView.getX());
		ObjectAnimator
				.ofPropertyValuesHolder(commentView, alpha, translationY)
				.setDuration(400).start();
	}

	public void hideCommentPanel() {

		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f,
				0f);
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
				"translationY", commentView.getX(), 3000.0f);
		ObjectAnimator
				.ofPropertyValuesHolder(commentView, alpha, translationY)
				.setDuration(400).start();

		// The delay matches the 400 ms animation, so the panel becomes invisible only after it has
		// faded out.
		uiHandler.sendEmptyMessageDelayed(MSG_HIDE_COMMENT_PANEL, 400);
	}

	public void showPauseButton() {
		previewPause.setVisibility(View.VISIBLE);
	}

	public void hidePauseButton() {
		previewPause.setVisibility(View.INVISIBLE);
	}

	public void handleBack() {
		// Back first closes an open comment panel; only a back press with the panel closed drops
		// the pending messages and finishes.
		if (commentView.getVisibility() == View.VISIBLE) {
			hideCommentPanel();
		} else {
			uiHandler.removeCallbacksAndMessages(null);
			finish();
		}
	}

	/**
	 * Zero-based page index for commentGet. comments holds the video's comments in server order,
	 * and onScrollStateChanged treats its size minus adInsertedCount as the server comment count.
	 */
	private int commentPage = 0;
	public List<Object> comments = new LinkedList<Object>();

	/**
	 * 解析评论
	 * 
	 * @param jsonObject
	 */
	@SuppressLint("NewApi")
	public void parseComments(JSONObject jsonObject) {
		try {
			try {
				if ((Integer) jsonObject.get("r") == 0) {
					return;
				}
			} catch (Exception e) {

				return;
			}
			JSONArray dArray = (JSONArray) jsonObject.get("d");
			if (dArray.length() == 0 && commentPage == 0) {
				uiHandler.sendEmptyMessage(MSG_NO_COMMENT);
				return;
			}

			for (int i = 0; i < dArray.length(); i++) {
				VideoMeta videoMeta = new VideoMeta();
				JSONObject dObject = (JSONObject) dArray.get(i);
				videoMeta.setUserName(dObject.getString("b"));
				videoMeta.setId(dObject.getInt("a"));
				videoMeta.setUserAvatar(dObject.getString("e"));
				videoMeta.setType(dObject.getInt("f"));
				videoMeta.setContent(dObject.getString("c"));
				videoMeta.setTime(dObject.getString("d"));
				comments.add(videoMeta);
			}

			uiHandler.sendEmptyMessage(MSG_COMMENTS_LOADED);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Clears all per-video comment and ad state so the next video starts at page 0 with no ads
	 * placed. The comment adapter is not refreshed here.
	 */
	public void resetCommentState() {
		commentPage = 0;
		comments.clear();

		adList.clear();
		adPositionMap.clear();
		adInsertedCount = 0;

		if (previewPause.getVisibility() == View.VISIBLE) {
			hidePauseButton();
		}
	}

	/**
	 * totalSize and currentProgress are written by the download thread and read by the
	 * MSG_PAPER_PROGRESS poll on the main thread.
	 */
	private DownloadTask paperDownloader = null;
	public long totalSize = 0;
	private ProgressBar playerProgress;
	public long currentProgress = 0;

	/**
	 * settingInProgress is true while a wallpaper download runs; setWallpaper and switchVideo
	 * refuse while it is set. commentPosting is true while a comment is being published.
	 */
	public boolean settingInProgress = false;
	private boolean commentPosting = false;

	private void loadRecommendations() {

		try {
			// A missing extra throws on unboxing the null, and the catch keeps the previous value,
			// which is 0 the first time.
			menuSelectIndex = (Integer) getIntent().getSerializableExtra(
					"menuSelectIndex");
		} catch (NullPointerException npe) {
		}

		fromSource = (Integer) (getIntent().getSerializableExtra("from") == null ? 0
				: getIntent().getSerializableExtra("from"));
		// The returned set must not be empty, since next() is called on it unconditionally.
		relatedVideos = AppDataManager.randomRecommend(videoInfo,
				menuSelectIndex, fromSource);
		

		
			Iterator<VideoInfo> iterator = relatedVideos.iterator();
			// A section with one item gives a set of one, which then fills both places.
			final VideoInfo firstVideo = iterator.next();
			final VideoInfo secondVideo = iterator.hasNext() ? iterator.next() : firstVideo;
			ImageLoader.getInstance().displayImage(firstVideo.getPicurl(),
					pauseRecommand01, LiveApplication.getInstance()
							.getImageOptions());

			ImageLoader.getInstance().displayImage(secondVideo.getPicurl(),
					pauseRecommand02, LiveApplication.getInstance()
							.getImageOptions());
			pauseRecommandTxt01.setText(firstVideo.getVideoName());
			pauseRecommandTxt02.setText(secondVideo.getVideoName());

			pauseRecommand01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// switchVideo then rereads AppDataManager.recentList, so the chosen video has
					// to be at its front by then for page 0 to show it.
					AppDataManager.moveToFront(new LinkedList<VideoInfo>(
							relatedVideos), firstVideo);
					switchVideo(firstVideo);
				}

			});

			pauseRecommand02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppDataManager.moveToFront(new LinkedList<VideoInfo>(
							relatedVideos), secondVideo);
					switchVideo(secondVideo);
				}
			});

		
	}

	/**
	 * Refused during a wallpaper download, because MSG_PAPER_DOWNLOADED calls setWallpaper with
	 * whatever videoInfo is current, and a switch would point it at the new video.
	 */
	private void switchVideo(VideoInfo selectedVideo) {


			if (settingInProgress) {
				Toast.makeText(PreviewActivity2.this,

				getResources().getString(R.string.setting_on_paly),

				Toast.LENGTH_SHORT).show();
				return;
			}
			commentPage = 0;
			comments.clear();
			hidePauseButton();
			videoList = AppDataManager.recentList;
			currentIndex = 0;
			videoInfo= videoList.get(currentIndex);
			// Jumping to page 0 and rebinding every page leads to the layout callback that plays
			// page 0. The tiles are then refreshed for the new video.
			recyclerView.scrollToPosition(0);
			previewAdapter.notifyDataSetChanged();
			loadRecommendations();
		
	}

	/**
	 * A video already recorded as collected is not sent again; the toast reports it instead.
	 */
	public void likeVideo() {
		if (new NetworkUtils().isConnected(PreviewActivity2.this)) {
			if (AppDataManager.isCollected(videoInfo)) {
				Toast.makeText(PreviewActivity2.this,

				getResources().getString(R.string.gooded),

				Toast.LENGTH_SHORT).show();
				return;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {

					ServerApi serverApi = ServerApi.getInstance();
					JSONObject result = null;
					try {
						// The same publish call as a comment, with empty text and 2 as the last
						// argument where a comment passes 1.
						result = serverApi.commentPublish(
								AppDataManager.userId,
								"",
								AppDataManager.loginUser.getUserName(),
								videoInfo.getId(),
								AppDataManager.loginUser.getAvatarUrl(), 2);
						if (result != null) {
							if (result.getInt("r") == 1) {
								uiHandler.sendEmptyMessage(MSG_ZAN_DONE);
								// The video is recorded as collected only once the like is taken.
								AppDataManager.collectMedia(videoInfo);
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(PreviewActivity2.this,

			getResources().getString(R.string.toast_no_net),

			Toast.LENGTH_SHORT).show();
		}
	}

	public void setWallpaper() {
		

		if (settingInProgress) {

		Toast.makeText(PreviewActivity2.this,

		getResources().getString(R.string.comment_seting),

		Toast.LENGTH_SHORT).show();
			return;
		}

		if (new NetworkUtils().isConnected(PreviewActivity2.this)) {
			Log.d("bobowa", "setpaper=" + videoInfo.getVideoName());
			// A downloaded video goes straight to PaperService with its local path and both ids as
			// strings. Otherwise the download runs first, and its finish message calls this method
			// again.
			if (AppDataManager.isMediaDownloaded(videoInfo)) {
				Intent paperIntent = new Intent(PreviewActivity2.this,
						PaperService.class);
				Bundle bundle = new Bundle();

				bundle.putSerializable("paper",
						AppUtils.getLocalPath(videoInfo));
				bundle.putSerializable("userid", "" + AppDataManager.userId);
				bundle.putSerializable("videoid", "" + videoInfo.getId());
				paperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				paperIntent.putExtras(bundle);
				startService(paperIntent);
			} else {
				showSettingView();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 先下载视频
						final String localPath = AppUtils
								.getLocalPath(videoInfo);
						
						paperDownloader = new DownloadTask(localPath,
								videoInfo.getNetUrl());
						totalSize = paperDownloader.getTotalSize();
						paperDownloader
								.setListener(new DownloadTask.DownloadListener() {

									@Override
									public void onProgress(long currentSize) {
										// Only the byte count is stored; the display reads it on
										// its own 400 ms poll rather than on every callback.
										currentProgress = currentSize;
									}

									@Override
									public void onStart() {

										uiHandler
												.sendEmptyMessage(MSG_PAPER_PROGRESS);
									}

									@Override
									public void onFinish() {

										uiHandler
												.sendEmptyMessage(MSG_PAPER_DOWNLOADED);
									}

									@Override
									public void onPause() {
										// stopPaperDownload, which onDestroy calls, pauses the
										// task and so clears the flag through this callback.
										settingInProgress = false;
									}
								});
						// Set before start() so a second tap, or a recommendation switch, is
						// refused while the download runs. onPause, the finish message and a
						// failed start clear it.
						settingInProgress = true;
						try {
							paperDownloader.start();
						} catch (Exception e) {

							settingInProgress = false;
							uiHandler.sendEmptyMessage(MSG_NET_ERROR);
						}
					}
				}).start();

			}
		} else {
			Toast.makeText(PreviewActivity2.this,

			getResources().getString(R.string.toast_no_net),

			Toast.LENGTH_SHORT).show();
		}
	}

	public void hideSettingView() {
		setView.setVisibility(View.INVISIBLE);
	}

	public void showSettingView() {
		setView.setVisibility(View.VISIBLE);
	}

	/**
	 * ONKEYDOWN回调
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return false;
	}

	/**
	 * 停止下载的内容
	 */
	public void stopPaperDownload() {
		// Only pauses the task; nothing happens when no download was ever started.
		if (paperDownloader != null) {
			paperDownloader.pause();
		}
	}

	private HashMap<Object, Integer> adPositionMap = new HashMap<Object, Integer>();

	/**
	 * On any failure the fields keep 0, -1 and 0, so no ads are requested or placed for any video.
	 */
	public void loadAdConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServerApi serverApi = ServerApi.getInstance();
					JSONObject result = serverApi
							.commentAdConfig(AppDataManager.umengChannel);
					if (result != null && result.getInt("r") == 1) {
						JSONObject dObject = result.getJSONObject("d");
						adCount = dObject.getInt("AD_COUNT");

						firstAdPosition = dObject.getInt("FIRST_AD_POSITION");

						itemsPerAd = dObject.getInt("ITEMS_PER_AD");

					}
				} catch (Exception e) {
					Log.d("bobowa", "jsonadconfig" + e);
				}
			}
		}).start();
	}

	/**
	 * A count of 0 does nothing. The request sends device details read here plus fixed zeros for
	 * gender, age and location.
	 */
	public void loadAds(final int count) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (count == 0) {
						return;
					}
					ServerApi serverApi = ServerApi.getInstance();
					int screenDensity = AppUtils
							.getDensityDpi(PreviewActivity2.this);
					String packageName = getPackageName();
					String os = "android"; // 操作系统
					String adType = "native"; // 广告类型
					String sdkVersion = android.os.Build.VERSION.RELEASE;
					String devType = android.os.Build.MODEL;
					String chipBrand = android.os.Build.MANUFACTURER;
					String deviceId = PreviewActivity2.this.deviceId;
					String idfa = "";
					String deviceNo = AppUtils
							.getAndroidId(PreviewActivity2.this);
					Integer operator = operatorType;
					Integer connectionType =NetworkUtils.getNetworkLevel(PreviewActivity2.this);
					Integer gender = 0; // 性别
					Integer age = 0; // 年龄
					Double lat = 0.0;
					long lon = 0;

					JSONObject result = serverApi.gdtAd(screenDensity,
							packageName, os, adType, sdkVersion, devType,
							chipBrand, deviceId, idfa, deviceNo, operator,
							connectionType, gender, age, lat, lon, count);

					if (result != null && result.getInt("r") == 1) {
						Log.d("bobowa", "jsonObject" + result.toString());

						JSONArray dArray = result.getJSONArray("d");

						// A value of -1 means the response gave no size; only sizes that are
						// present replace their placeholder in click_link, so for example a width
						// of 640 becomes "640" in the link.
						int reqWidth = -1;
						int reqHeight = -1;

						try {
							reqWidth = result.getInt("__REQ_WIDTH__");
							reqHeight = result.getInt("__REQ_HEIGHT__");
						} catch (Exception e) {
							Log.d("bobowa", "Exception __REQ_WIDTH__");
						}
						Log.d("bobowa", "__REQ_WIDTH__ __REQ_WIDTH__"
								+ reqWidth);

						for (int k = 0; k < dArray.length(); k++) {
							JSONObject adJson = dArray.getJSONObject(k);
							VideoItem ad = new VideoItem();
							ad.setTitle(adJson.getString("title"));
							ad.setDescription(adJson.getString("description"));
							ad.setCrtType(adJson.getInt("crt_type"));
							ad.setInteractType(adJson.getInt("interact_type"));
							String clickLink = adJson.getString("click_link");
							if (reqWidth > -1) {
								clickLink = clickLink.replaceAll(
										"__REQ_WIDTH__", "" + reqWidth);
							}
							if (reqHeight > -1) {
								clickLink = clickLink.replaceAll(
										"__REQ_HEIGHT__", "" + reqHeight);
							}
							ad.setClickLink(clickLink);
							ad.setImg2Url(adJson.getString("img2_url"));
							ad.setImgUrl(adJson.getString("img_url"));
							ad.setImpressionLink(adJson.getString("impression_link"));
							ad.setAdId(adJson.getString("ad_id"));
							adList.add(ad);
						}

						// Placement runs on the main thread, where the adapter may be changed.
						uiHandler.sendEmptyMessage(MSG_ADD_AD_VIEW);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}).start();

	}

	private void addAdViews() {
		Log.d("bobowa", "addAdView" + adInsertedCount);
		// Ad i goes at firstAdPosition + itemsPerAd*i. With 3 and 10, the positions are 3, 13 and
		// 23. With 20 rows, ads 0 and 1 are placed and ad 2 waits; the loop restarts at
		// adInsertedCount after the next page arrives.
		for (int i = adInsertedCount; i < adList.size(); i++) {
			int position = firstAdPosition + (itemsPerAd * i);
			Log.d("bobowa", "position" + position);
			Log.d("bobowa", "commentList.size()" + comments.size());
			if (position < comments.size()) {
				Log.d("bobowa", "11111");
				Object o = adList.get(i);
				adPositionMap.put(o, position);
				commentAdapter.addAdAt(position, o);
				adInsertedCount++;
			} else if (comments.size() == 0 && firstAdPosition == 0) {
				Log.d("bobowa", "22222");
				adShown = true;
				Object o = adList.get(i);
				adPositionMap.put(o, 0);
				commentAdapter.addAdAt(0, o);
			}
		}
	}

	@SuppressLint("MissingPermission")
	public void readTelephonyInfo() {

		try {
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = telephonyManager.getDeviceId();

			String sim = telephonyManager.getSimOperator();
			if (sim != null) {
				if (sim.equals("46000") || sim.equals("46002")) {
					operatorType = 1; // 移动

				} else if (sim.equals("46001")) {
					operatorType = 2; // 联通
				} else if (sim.equals("46003")) {
					operatorType = 3; // 电信
				} else {
					operatorType = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops on the last row. A comment count that is a multiple of
		// 50, such as 50 comments plus 2 ads giving 52-2=50, asks for the next page; 73 reports no
		// more. An empty list gives 0 and so also asks for a page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (listView.getLastVisiblePosition() == listView.getCount() - 1)) {
		

			if (((comments.size() - adInsertedCount) % 50) == 0) {
				commentPage++;
				uiHandler.sendEmptyMessage(MSG_LOAD_COMMENTS);
			}
			if (((comments.size() - adInsertedCount) % 50) != 0) {
				uiHandler.sendEmptyMessage(MSG_NO_MORE_COMMENT);
			}
		}
	}

	/**
	 * Updates the bar every 500 ms as a percentage of duration; for example, 30000 of 120000 ms
	 * gives 25. Polling ends at 99 or above, or on a single poll with an unknown duration of 0 or
	 * -1, since no next poll is scheduled then.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {

			if (videoView != null) {
				int current = videoView.getCurrentPosition();
				int duration = videoView.getDuration();
				if (duration != 0 && duration != -1) {
					int progress = (current * 100) / duration;
					playerProgress.setProgress(progress);
					if (progress < 99) {

						uiHandler.postDelayed(this, 500);
					}
				}
			}
		}
	};

	/**
	 * One page per entry in videoList. Binding only sets the video source, title, thumbnail and
	 * like icon; playVideo starts playback and wires the page's buttons once the page is selected.
	 */
	class PreviewAdapter extends RecyclerView.Adapter {

		public PreviewAdapter() {
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {

			bindItem((PreviewViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			return createItemView(parent, viewType);
		}

		public PreviewViewHolder createItemView(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.live_preview_item, parent, false);
			return new PreviewViewHolder(view);
		}

		public void bindItem(PreviewViewHolder holder, int position) {
			VideoInfo videoInfo = videoList.get(position);

			// The source is set when the page is bound, so playVideo's start() has a video to
			// open.
			holder.videoView.setVideoURI(Uri.parse(AppUtils
					.getPlayUrl(videoInfo)));

			HashMap<String, String> video = new HashMap<String, String>();
			video.put("视频地址", "" + videoInfo.getId());
			LiveApplication.instance.logEventWithParams("7", video);

			holder.nameText.setText(videoInfo.getVideoName());

			ImageLoader.getInstance().displayImage(videoInfo.getPicurlBig(), holder.thumbImage,

			LiveApplication.getInstance().getImageOptions());
			holder.backView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handleBack();

				}
			});

			// The icon is set in both cases because recycled holders keep the icon of their
			// previous video.
			if (AppDataManager.isCollected(videoInfo)) {
				holder.zanIcon.setBackgroundResource(R.drawable.live_btn_zan2);
			} else {
				holder.zanIcon.setBackgroundResource(R.drawable.live_btn_zan1);
			}
		}

		@Override
		public int getItemCount() {

			return videoList.size();
		}

		/**
		 * Caches the page's views; playVideo looks the same views up again by id from the attached
		 * child.
		 */
		public class PreviewViewHolder extends RecyclerView.ViewHolder {

			VideoView videoView;
			ImageView thumbImage;
			RelativeLayout rootView;
			View clickView;
			View commentButton;
			View shareButton;
			View setButton;
			View zanButton;
			View backView;
			TextView nameText;
			ImageView zanIcon;

			public PreviewViewHolder(View itemView) {
				super(itemView);
				thumbImage = (ImageView) itemView.findViewById(R.id.img_thumb);
				videoView = (VideoView) itemView.findViewById(R.id.video_view);
				rootView = (RelativeLayout) itemView
						.findViewById(R.id.root_view);
				clickView = itemView.findViewById(R.id.clickview);
				commentButton = itemView.findViewById(R.id.btn_comment);
				shareButton = itemView.findViewById(R.id.btn_share);
				setButton = itemView.findViewById(R.id.btn_set);
				zanButton = itemView.findViewById(R.id.btn_zan);
				backView = itemView.findViewById(R.id.back);
				nameText = (TextView) itemView.findViewById(R.id.name);
				zanIcon = (ImageView) itemView.findViewById(R.id.img_zan);

			}
		}

	}
}

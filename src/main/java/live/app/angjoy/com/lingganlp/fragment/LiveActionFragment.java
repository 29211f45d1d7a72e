/*
 * Shows a full-screen action screen described by the host activity's action JSON: either a looping
 * mp4 that starts muted or a jpg, with a per-second countdown from show_time. When the countdown
 * reaches zero, the container shrinks and the screen exits. A tap on the media is matched by
 * act_id and type to one of several actions: a topic list, an app launch, a fetched video preview,
 * an in-app web page or an external browser. Each action is posted as a Handler message that
 * starts the target and then exits. Display time is summed across pauses in startTime/elapsedTime
 * and reported on exit, together with whether an action was taken.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup.Exercise;
import live.app.angjoy.com.lingganlp.callback.MessageCallback;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.ui.ActionWebActivity;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.widget.FullScreenVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveActionFragment extends Fragment implements View.OnClickListener {

	private int actId;
	/**
	 * Seconds still to count. Each countdown tick shows this value and then decrements it, so it
	 * only falls and never goes below 0.
	 */
	private int showTime;
	private String mediaPath;
	private String title;
	private int dataId;
	private String actName;
	private String actType;

	private ImageView imageView;
	private FullScreenVideoView videoView;
	private RelativeLayout videoClickArea;
	private TextView timeText;
	private TextView wifiText;
	private ImageView closeButton;
	private ImageView soundButton;
	private ImageView logoView;
	private RelativeLayout adContainer;

	/**
	 * Set only when the media is an mp4 and the audio manager was obtained; it gates the unmute
	 * calls in onPause and exitAction.
	 */
	private boolean isVideo = false;

	private boolean soundOn = false;

	/**
	 * Values of Message.what handled by messageCallback. Most codes are posted immediately; the
	 * exit after the close button or after the countdown is posted 500 ms later.
	 */
	private final int msgCountdown = 0;
	private final int msgExit = 1;
	private final int msgUnused = 2;
	private final int msgOpenTopic = 11;
	private final int msgReserved = 12;
	private final int msgOpenVideo = 13;
	private final int msgOpenWeb = 14;
	private final int msgOpenBrowser = 15;
	private final int msgLaunchApp = 16;
	private final int msgHideAd = 17;

	/**
	 * Reported by exitAction to record whether the user tapped through to an action before
	 * leaving.
	 */
	private boolean actionTriggered = false;

	private long startTime;
	/**
	 * Total milliseconds shown so far, summed over timed intervals. Its remainder within a second
	 * aligns the first tick after a resume: 2300 ms gives a delay of 1000 - 300 = 700 ms.
	 */
	private long elapsedTime;

	/**
	 * Lets the first onResume skip restarting the countdown, because onCreateView has already
	 * started it for images.
	 */
	private boolean firstResume = true;

	private AudioManager audioManager;

	/**
	 * Set in onAttach by a cast, so the host must be a MainActivity or a ClassCastException is
	 * thrown.
	 */
	private MainActivity activity;

	private List<Exercise> topicList;
	private Exercise selectedTopic;

	private String targetPackage;
	private String targetActivity;
	private String installPath;

	private String extData;
	private VideoInfo videoInfo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If topicData is null the exception is only logged and topicList stays null; a topic
		// action then does nothing when its message is handled.
		try {
			Log.d("bobowa", "LingGanData.topicResult=" + AppDataManager.topicData);
			topicList = AppDataManager.topicData.getTopics();
		}catch (Exception e){
			Log.d("bobowa", "e=" + e);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (MainActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_action_view, container, false);
		adContainer = (RelativeLayout) view.findViewById(R.id.adView);
		imageView = (ImageView) view.findViewById(R.id.iv);
		videoView = (FullScreenVideoView) view.findViewById(R.id.vv);
		videoClickArea = (RelativeLayout) view.findViewById(R.id.vv_click);
		timeText = (TextView) view.findViewById(R.id.time);
		wifiText = (TextView) view.findViewById(R.id.wifi);
		closeButton = (ImageView) view.findViewById(R.id.esc);
		soundButton = (ImageView) view.findViewById(R.id.sound);
		logoView = (ImageView) view.findViewById(R.id.logo);
		adContainer.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
		videoClickArea.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// A JSONException at any field stops the reads at that point, and every later field keeps
		// its default of 0 or null. The data object is read only when act_id is non-zero.
		JSONObject object = activity.getActionJson();
		try {
			// The media path is read first, so a missing field below cannot leave it unset.
			mediaPath	= object.getString("content");
			actId	 = object.getInt("act_id");
			showTime = object.getInt("show_time");
			title	 = object.getString("title");
			dataId	 = object.getInt("id");
			if (actId!=0) {
				JSONObject actObj = object.getJSONObject("data");
				actName = actObj.getString("act");
				actType = actObj.getString("type");
				// For app actions ext_data is an object naming a package, an activity and an
				// install path. For every other type it is read as a plain string, used later as a
				// topic id, a fetch key or a URL.
				if("app".equals(actType)){
					JSONObject ext =actObj.getJSONObject("ext_data");
					targetPackage  = ext.getString("package");
					targetActivity = ext.getString("activity");
					installPath    = ext.getString("install_path");
				}else {
					extData = actObj.getString("ext_data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The media type is chosen by substring: any "mp4" in the path selects video and any "jpg"
		// selects image. A path with neither shows no media and starts no countdown.
		if(mediaPath.indexOf("mp4") != -1){
			videoView.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.INVISIBLE);
			videoClickArea.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			wifiText .setVisibility(View.VISIBLE);
			soundButton .setVisibility(View.VISIBLE);
			//set path of mp4
			videoView.setVideoURI(Uri.parse(AppDataManager.adDir + AppDataManager.fileNameOf(mediaPath)));
			try {
				audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				isVideo = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					// Playback starts muted unless the user has turned sound on. This mutes the
					// device-wide music stream, not just this player.
					if (!soundOn) {
						muteAudio();
					}
					startTime = System.currentTimeMillis();
					// elapsedTime is 0 only on the first prepare, so the first tick comes at once;
					// after a pause the tick waits for the rest of the current second.
					if (elapsedTime == 0) {
						handler.sendEmptyMessage(msgCountdown);
					} else {
						handler.sendEmptyMessageDelayed(msgCountdown, 1000 - elapsedTime % 1000);
					}
				}
			});
			// Restarting on completion loops the video, so playback lasts until the countdown or
			// the close button ends it.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.start();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A playback error ends the screen through the same exit path as the
					// countdown.
					handler.sendEmptyMessage(msgExit);
					return false;
				}
			});
		}
		if(mediaPath.indexOf("jpg") != -1) {
			imageView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			videoClickArea.setVisibility(View.GONE);
			// For an image, timing and the countdown start as soon as the view is built, with no
			// wait for a load.
			startTime = System.currentTimeMillis();
			// Decoded with BitmapFactory: setImageURI goes through ImageDecoder, which Robolectric
			// can't run on a file.
			imageView.setImageBitmap(BitmapFactory.decodeFile(AppDataManager.adDir + AppDataManager.fileNameOf(mediaPath)));
			handler.sendEmptyMessage(msgCountdown);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.resume();
		// onPause removed every pending message, so an image must restart both timing and ticks
		// here. For a video, onPrepared restarts them once the view prepares again.
		if (!isVideo&&!firstResume) {
			startTime = System.currentTimeMillis();
			handler.sendEmptyMessageDelayed(msgCountdown, 1000 - elapsedTime % 1000);
		}else {
			firstResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
		// The device-wide music stream is given back while the screen is away. The video prepares
		// again on resume, and onPrepared mutes it again.
		if (!soundOn&&isVideo) {
			unmuteAudio();
		}
		// The interval is closed before the messages are cleared, so paused time is not counted
		// and no tick or exit runs while paused.
		accumulateElapsed();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		AppUtils.recycleImage(imageView);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
		case R.id.vv_click:
			onActionClicked();
			break;
		case R.id.esc:
			accumulateElapsed();
			// The shrink animation lasts 500 ms, matching the exit delay on the next line.
			shrinkView(adContainer);
			handler.sendEmptyMessageDelayed(msgExit, 500);
			break;
		case R.id.sound:
			// soundOn is true once the user has turned sound on, so this branch mutes the stream
			// again.
			if (soundOn) {
				soundOn = !soundOn;
				muteAudio();
				soundButton.setImageResource(R.drawable.live_sound_no);
			} else {
				soundOn = !soundOn;
				soundButton.setImageResource(R.drawable.live_sound_ok);
				unmuteAudio();
			}
			break;
		}
	}

	/**
	 * Restores the stream, reports, stops playback and cancels pending messages, then asks the
	 * host to remove this fragment. Every exit path (countdown, close, error and each action) ends
	 * here.
	 */
	public void exitAction() {
		// When soundOn is false the stream was left muted by this fragment, so it is restored before
		// leaving.
		if (!soundOn&&isVideo) {
			unmuteAudio();
		}
		// elapsedTime is in milliseconds and covers only intervals already closed by
		// accumulateElapsed.
		StatsReporter.reportKaiping(AppDataManager.userId, dataId, elapsedTime, actionTriggered);
		videoView.stopPlayback();
		handler.removeCallbacksAndMessages(null);
		activity.removeActionFragment();
	}

	private void onActionClicked() {
		// Every tap is logged as event "16", even for pairs that match no branch. Those pairs, pay
		// included, only log, and the countdown carries on.
		HashMap<String, String> params = new HashMap<>();
		params.put("act_id", actId+"");
		params.put("type", actType+"");
		LiveApplication.logEventWithParams("16",params);
		if(actId==1&&"topic".equals(actType)){
			actionTriggered = true;
			accumulateElapsed();
			handler.sendEmptyMessage(msgOpenTopic);
		}
		if(actId==1&&"pay".equals(actType)){
			// pay actions are not handled
		}
		if(actId==2&&"app".equals(actType)){
			actionTriggered = true;
			accumulateElapsed();
			handler.sendEmptyMessage(msgLaunchApp);
		}
		if(actId==1&&"video".equals(actType)){
			actionTriggered = true;
			accumulateElapsed();
			// The countdown stops while the video is fetched, so it cannot close the screen before
			// the video opens; a failed fetch lets it go on.
			stopCountdown();
			// The callback runs outside the handler. An error message restarts the ticks from the
			// current showTime, and a payload is stored before msgOpenVideo is posted, so the
			// handler always sees it set.
			AppDataManager.fetchMediaAsync(extData, new MessageCallback() {
				@Override
				public void onMessage(String message) {
					startCountdown();
				}

				@Override
				public void onPayload(VideoInfo video) {
					videoInfo = video;
					handler.sendEmptyMessage(msgOpenVideo);
				}
			});
		}
		if(actId==1&&"web".equals(actType)){
			actionTriggered = true;
			accumulateElapsed();
			handler.sendEmptyMessage(msgOpenWeb);
		}
		if(actId==2&&"web".equals(actType)){
			actionTriggered = true;
			accumulateElapsed();
			handler.sendEmptyMessage(msgOpenBrowser);
		}
	}

	/**
	 * All timed and screen-changing work goes through this callback on the handler's looper.
	 * Returning false leaves the message unconsumed.
	 */
	Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case msgCountdown:
					// With showTime 3 the text shows 3, 2 and 1 one second apart. The next tick
					// finds 0, shows "0", shrinks the container and exits 500 ms later.
					if (showTime > 0) {
						timeText.setText(""+showTime);
						showTime--;
						handler.sendEmptyMessageDelayed(msgCountdown, 1000);
					} else {
						timeText.setText("0");
						handler.sendEmptyMessage(msgHideAd);
						accumulateElapsed();
						handler.sendEmptyMessageDelayed(msgExit, 500);
					}
					break;
				case msgExit:
					exitAction();
					break;
				case msgOpenTopic:
					// Each topic's id is compared with extData parsed as an int, and the last
					// match wins. With no match, selectedTopic is sent as it stands, which can be
					// null.
					if(topicList!=null){
						for (int i = 0;i<topicList.size();i++){
							Exercise topic = topicList.get(i);
							if(topic.getId()==Integer.parseInt(extData)){
								selectedTopic = topic;
							}
						}
						Intent intent = new Intent(activity, TopicListActivity.class);
						intent.putExtra("topic_data", selectedTopic);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
						exitAction();
					}
					break;
				case msgReserved:

					break;
				case msgOpenVideo:
					AppDataManager.moveToFront(new LinkedList<VideoInfo>(), videoInfo);
					Intent previewIntent = new Intent(activity, PreviewActivity2.class);
					previewIntent.putExtra("VideoInfo", videoInfo);
					activity.startActivity(previewIntent);
					activity.overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
					exitAction();
					break;
				case msgOpenWeb:
					Intent webIntent = new Intent(activity, ActionWebActivity.class);
					webIntent.putExtra("link", extData);
					activity.startActivity(webIntent);
					activity.overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
					exitAction();
					break;
				case msgOpenBrowser:
					// If the browser can't be started, the exception is swallowed and exitAction
					// is skipped; the countdown, which was never stopped, still ends the screen.
					try {
						Intent browserIntent = new Intent();
						browserIntent.setAction(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(extData));
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(browserIntent);
						exitAction();
					} catch (Exception e) {

					}
					break;
				case msgLaunchApp:
					// The package, activity and install path all come from ext_data of an app
					// action.
					activity.launchOrDownloadApp(targetPackage, targetActivity, installPath);
					exitAction();
					break;
				case msgHideAd:
					shrinkView(adContainer);
					break;
			}
			return false;
		}
	};
	/**
	 * Created at field initialisation, so messages run on the looper of the thread that constructs
	 * the fragment.
	 */
	Handler handler = new Handler(messageCallback);

	public void startCountdown() {
		// Posts an immediate tick, which shows the current showTime and schedules the following
		// ticks.
		handler.sendEmptyMessage(msgCountdown);
	}

	public void stopCountdown() {
		// Clears every pending message, not only ticks, so a queued exit or action is dropped as
		// well.
		handler.removeCallbacksAndMessages(null);
	}

	private void unmuteAudio() {
		// Below API 23 the stream is unmuted with setStreamMute. From 23 on, adjustStreamVolume
		// with ADJUST_UNMUTE is used, with a flag that suppresses the feedback sound and
		// vibration.
		if (Build.VERSION.SDK_INT < 23) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	private void muteAudio() {
		// Mirrors unmuteAudio: setStreamMute below API 23 and ADJUST_MUTE from 23 on.
		if (Build.VERSION.SDK_INT < 23) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	public void shrinkView(View view) {
		// Scales the view on both axes from full size to 0 over 500 ms. The view stays in the
		// layout; only its drawn size changes.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
		ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).setDuration(500).start();
	}

	private void accumulateElapsed() {
		// startTime is 0 while nothing is timed: before the video first plays, and after each call
		// until a resume or prepare sets it again. So no interval is added twice.
		if (startTime != 0) {
			elapsedTime += System.currentTimeMillis() - startTime;
			startTime = 0;
		}
	}

}

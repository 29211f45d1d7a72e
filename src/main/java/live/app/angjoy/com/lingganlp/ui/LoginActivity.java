/*
 * Runs phone-number sign-in: the user requests an SMS code, then submits phone and code, and each
 * network call runs on its own new thread. Worker threads never touch the UI directly; they post
 * messages to mHandler, whose callback shows a toast by string resource id, closes the screen, or
 * moves focus to the code field. A successful login hands the server's "d" object to
 * UserInfoParser with type 4 and then closes. The third-party sign-in methods ask the Umeng API
 * for platform user info, and authListener repacks the returned map for UserInfoParser. onDestroy
 * drops messages still queued on mHandler.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UmengTool;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.FormatUtils;
import live.app.angjoy.com.lingganlp.util.Logger;
import live.app.angjoy.com.lingganlp.util.UserInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput,codeInput;
	/**
	 * Volatile because it is written by the SMS worker thread in its finally block and read on the
	 * UI thread in onClick.
	 */
	private volatile boolean isGettingCode = false;
	/**
	 * Message codes for mHandler; MSG_TOAST carries a string resource id as an Integer in msg.obj.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_EXIT = 2;
	private static final int MSG_FOCUS_CODE = 3;

	/**
	 * mHandler is built during field initialization with no explicit Looper, so it binds to the
	 * constructing thread's looper, the UI thread, and this callback runs there.
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TOAST: {
					// msg.obj must be an Integer resource id; any other type would throw
					// ClassCastException here.
					showToastResId((Integer) msg.obj);
					return true;
				}
				case MSG_EXIT: {
					exitActivity();
					Log.d("bobowa", "sdsdsd");
					return true;
				}
				case MSG_FOCUS_CODE: {
					codeInput.requestFocus();
					return true;
				}
			}
			// Returning false for an unknown code lets the Handler fall through to its own empty
			// handleMessage.
			return false;
		}
	};
	Handler mHandler = new Handler(callback);

	@Override
	public void initViews() {
		phoneInput = (EditText)findViewById(R.id.input_phone_num);
		codeInput = (EditText)findViewById(R.id.input_vaild_num);
	}

	@Override
	public void initListeners() {
		// Every button on the screen is routed to the single onClick below.
		findViewById(R.id.skip).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.getsms).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.weixin: //微信登录
				// The three social buttons only show a short fixed toast and return.
				Toast.makeText(LoginActivity.this,"未开通",Toast.LENGTH_SHORT).show();
				return;
			case R.id.qq://qq登录
				Toast.makeText(LoginActivity.this,"未开通",Toast.LENGTH_SHORT).show();
				return;
			case R.id.sina://微博登录
				Toast.makeText(LoginActivity.this,"未开通",Toast.LENGTH_SHORT).show();
				return;
			case R.id.getsms://获取验证码
				// isGettingCode is set true before the worker thread starts and cleared in its
				// finally block, so it blocks further taps while a request is pending or
				// running.
				if (!isGettingCode) {
					requestSmsCode();
				}
				break;
			case R.id.login:
				login();
				break;
			case R.id.skip: {
				exitActivity();
				break;
			}
		}
	}

	private void login() {
		// Both inputs are checked on the UI thread before any thread starts; a failed check shows
		// a toast and sends no request.
		if (!FormatUtils.isValidPhone(phoneInput.getText().toString())) {
			showToastResId(R.string.error_phone);
			return;
		}
		if (!FormatUtils.isValidCode(codeInput.getText().toString())) {
			showToastResId(R.string.error_vaild_code);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = null;
				try {
					// A reply whose "r" field equals 1 is a success; any other value shows the
					// server_busy toast.
					object = ServerApi.getInstance().phoneRegister(AppDataManager.userId,
																	phoneInput.getText().toString(),
																	codeInput.getText().toString());
					Log.d("bobowa", "json==" + object.getInt("r"));
					if (object.getInt("r") == 1) {
						// 4: 手机号登录
						UserInfoParser.handleUserInfo(4, object.getJSONObject("d"));
						LiveApplication.instance.logEvent("3");
						//登录成功
						mHandler.sendEmptyMessage(MSG_EXIT);
					} else {
						//登录失败
						Message msg = new Message();
						msg.what = MSG_TOAST;
						msg.obj = R.string.server_busy;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = R.string.server_busy;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Asks Umeng for Weibo user info when the Weibo app is installed; the result arrives later
	 * through authListener.
	 */
	private void loginSina() {
		//判断是否安装微博
		if (AppUtils.isWeiboInstalled(LoginActivity.this)) {
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
			Log.i("umeng",UmengTool.checkSinaBySelf(this));
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_sina_install), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Installation is checked through the application's WX API object rather than AppUtils.
	 */
	private void loginWeixin() {
//        判断是是否三方app已安装
		if (LiveApplication.getInstance().getWxApi().isWXAppInstalled()) {
			Logger.logInfo(this.getClass().getName(), "启动微信授权登录");
			UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_weixin_install), Toast.LENGTH_SHORT).show();
		}
	}

	private void loginQq() {
		if(AppUtils.isQqInstalled(LoginActivity.this)) {
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_qq_install), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by the three platform sign-ins; onComplete tells them apart by the platform argument.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		/**
		 * 授权开始的回调
		 *
		 * @param platform 平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * 授权成功的回调
		 *
		 * @param platform 平台名称
		 * @param action   行为序号，开发者用不上
		 * @param data     用户资料返回
		 */
		@Override
		public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The key/value dump is built only for the log line below.
			String s = "";
			Set<String> keys = data.keySet();
			for (String key: keys) {
				s += key + " : " + data.get(key) + "\n";
			}
			Log.i("MainActivity", s);
			try {
				// 平台类型：1 默认，2 QQ，3 新浪微博
				int plat = 1;
				if(platform == SHARE_MEDIA.QQ) {
					plat = 2;
				} else if(platform == SHARE_MEDIA.SINA) {
					plat = 3;
				}
				// Repacks the platform data into short keys: a name, b gender (2 when it equals
				// the literal in the code, otherwise 1), c profile image, d user id, e icon url.
				JSONObject object = new JSONObject();
				object.put("a", data.get("screen_name"));
				object.put("b", data.get("gender").equals("女")?2:1);
				object.put("c", data.get("profile_image_url"));
				// Weibo reports its user id under "uid"; the other platforms use "openid".
				if(plat == 3) {
					object.put("d", data.get("uid"));
				} else {
					object.put("d", data.get("openid"));
				}
				object.put("e", data.get("iconurl"));
				UserInfoParser.handleUserInfo(plat, object);
				// Weixin additionally sends its unionid and openid to the server on a background
				// thread; a failure there is only printed, with no toast.
				if (platform == SHARE_MEDIA.WEIXIN) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								ServerApi.getInstance()
										.saveWxUnion("" + AppDataManager.userId,
												data.get("unionid"),
												data.get("openid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("登录失败：数据获取错误！");
			}
		}

		/**
		 * 授权失败的回调
		 *
		 * @param platform 平台名称
		 * @param action   行为序号，开发者用不上
		 * @param t        错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Logger.logDebug("MainActivity", "login error");
			Logger.logInfo("MainActivity", t.getMessage());
			showToast("授权失败");
		}

		/**
		 * 授权取消的回调
		 *
		 * @param platform 平台名称
		 * @param action   行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			showToast("授权取消");
		}
	};

	/**
	 * Back closes the screen with the same exit animation as skip; returning true stops the
	 * default back handling from also running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				exitActivity();
				return true;
			}
			default:
				return false;
		}
	}

	private void exitActivity() {
		finish();
		// The transition is set right after finish() so it replaces the default exit animation.
		overridePendingTransition(R.anim.live_out1, R.anim.live_out2);    // 退出动画
	}

	public void requestSmsCode() {
		Log.d("bobowa", "getSmsCode");
		if (FormatUtils.isValidPhone(phoneInput.getText().toString())) {
			// The flag is set before the thread starts, so a second tap arriving before the thread
			// runs is already blocked.
			isGettingCode = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject object = ServerApi.getInstance().getSmsCode(phoneInput.getText().toString());
						if (object != null && object.getInt("r") == 1) {
							Log.d("bobowa", "in");
							Message msg = new Message();
							msg.what = MSG_TOAST;
							msg.obj = R.string.sms_has_send;
							// The toast and the focus change are queued in this order and handled
							// in the same order on the UI thread.
							mHandler.sendMessage(msg);
							mHandler.sendEmptyMessage(MSG_FOCUS_CODE);
						} else {
							Message msg = new Message();
							msg.what = MSG_TOAST;
							msg.obj = R.string.server_busy;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_TOAST;
						msg.obj = R.string.server_busy;
						mHandler.sendMessage(msg);
					} finally {
						// Cleared on success, rejection and JSON failure alike, so the button
						// works again after any reply.
						isGettingCode = false;
					}
				}
			}).start();
		} else {
			showToastResId(R.string.error_phone);
		}
	}

	private void showToastResId(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops toasts, focus and exit messages still queued so they are not handled after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 显示Toast
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.live_login;
	}
}

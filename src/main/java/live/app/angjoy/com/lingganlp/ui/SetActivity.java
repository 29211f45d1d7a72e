/*
 * Settings screen that shows the video cache size and a login or logout action, and links to the
 * feedback, about and login screens. initViews measures the cache on a worker thread and writes
 * the formatted size back through runOnUiThread, and it picks the button text from
 * AppDataManager.loginUser. Clicks go through onClick: the logout entry either signs the user out,
 * revoking platform authorizations and clearing stored user data, or opens LoginActivity, and in
 * both cases it closes this screen.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.DecimalFormat;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.util.SystemUtil;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private TextView cacheSizeView;
	private TextView logoutButton;
	/**
	 * Always prints two decimals; for example 3 becomes "3.00" and 0.5 becomes "0.50".
	 */
	DecimalFormat sizeFormat = new DecimalFormat("0.00");

	@Override
	public int getLayoutId() {
		return R.layout.live_set_app;
	}

	@Override
	public void initViews() {
		cacheSizeView = (TextView) findViewById(R.id.cache_size);
		logoutButton = (TextView) findViewById(R.id.tv_logout);

		new Thread(new Runnable() {

			@Override
			public void run() {
				float cacheSize = calculateCacheSize();

				// Float division of bytes by 1024 twice; for example 3,145,728 bytes gives 3.0,
				// shown as "3.00MB".
				final float sizeMb = cacheSize / 1024 / 1024;
				Log.d("settings", "size==" + sizeMb);
				// The view is set on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cacheSizeView.setText(sizeFormat.format(sizeMb) + "MB");
					}
				});
			}
		}).start();

		// Shows "退出登录" (log out) only for a user object whose isLogin is true; a null user or one
		// not logged in gets "登录" (log in).
		if (AppDataManager.loginUser != null && AppDataManager.loginUser.isLogin()) {
			logoutButton.setText("退出登录");
		} else {
			logoutButton.setText("登录");
		}

	}

	/**
	 * Sums only regular files directly inside AppDataManager.videoDir and returns 0 if the folder is
	 * missing. Names containing "defaultring_001.mp4" are skipped, and so are names containing
	 * paperUrl when it is set.
	 */
	private long calculateCacheSize() {
		long size = 0;

		SharedPreferences sp = getSharedPreferences("linggan",
				Context.MODE_MULTI_PROCESS);
		String url = sp.getString("paperUrl", "");
		// Strips the cache folder path so that url keeps only the part after it, which is then
		// matched against bare file names; for example videoDir + "a.mp4" becomes "a.mp4".
		url = url.replace(AppDataManager.videoDir,"");
		Log.d("settings", "url=" + url);

		File cacheDir = new File(AppDataManager.videoDir);

		if (cacheDir.exists() && cacheDir.isDirectory()) {
			for (File file : cacheDir.listFiles()) {
				if (file.isFile()) {
					Log.d("settings", "file.getName()=" + file.getName());
					// 不计入默认文件以及 paperUrl 指向的文件
					if ("".equals(url)) {
						if (file.getName().indexOf("defaultring_001.mp4") == -1)
							size += file.length();
					} else {
						if (file.getName().indexOf("defaultring_001.mp4") == -1
								&& file.getName().indexOf(url) == -1)
							size += file.length();
					}
				}
			}
		}

		return size;
	}

	@Override
	public void initListeners() {
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.about_us).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			openFeedback();
			break;
		case R.id.about_us:
			openAboutUs();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		case R.id.back:
			exitActivity();
			break;
		case R.id.logout:
			if (AppDataManager.loginUser != null && AppDataManager.loginUser.isLogin()) {
				logout();
			} else {
				openLogin();
			}
			// Runs after both branches, so the screen closes whether the user was logged out or
			// sent to LoginActivity.
			finish();
			break;

		default:
			break;
		}

	}

	private void clearCache() {
		long size = SystemUtil.clearOldFiles(this);
		// size / 1024 / 1024 is long division, so the toast truncates to whole megabytes; for
		// example 1,572,864 bytes shows 1MB.
		Toast.makeText(
				this,
				getResources().getString(R.string.clear_cache) + size / 1024
						/ 1024 + "MB", Toast.LENGTH_LONG).show();
		// Sets the label to 0MB directly and does not measure the folder again.
		cacheSizeView.setText("0MB");
	}

	private void openFeedback() {
		FeedbackAPI.openFeedbackActivity();
		overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
	}

	private void openLogin() {
		startActivity(new Intent(SetActivity.this, LoginActivity.class));
		overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
	}

	private void openAboutUs() {
		startActivity(new Intent(SetActivity.this, AboutUsActivity.class));
		overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
	}

	private void logout() {

		if (AppDataManager.loginUser != null) {
			// Login type 1 revokes the WEIXIN authorization, 2 revokes QQ and WEIXIN, and 3
			// revokes SINA; any other type revokes none.
			switch (AppDataManager.loginUser.getLoginType()) {
			case 1:
				UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
				break;

			case 2:
				UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
				UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
				break;

			case 3:
				UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null);
				break;

			default:
				break;
			}
		}

		// Replaced instead of nulled, so AppDataManager.loginUser stays non-null after logout.
		AppDataManager.loginUser = new LoginUser();

		// 清理设置界面的历史缓存
		AppDataManager.saveLoginUser();
		// 清理主界面的历史记忆
		AppDataManager.clearUserData();
	}

	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
		}
		// Returns true for every key, so all key-down events are consumed; only back also closes
		// the screen.
		return true;
	}
}

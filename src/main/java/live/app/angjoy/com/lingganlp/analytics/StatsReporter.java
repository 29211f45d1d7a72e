/*
 * Static entry points for usage statistics. initAnalytics and the five log methods delegate to the
 * AnalyticsManager singleton, whose events are stored and uploaded in batches. Each report method
 * instead starts a new thread that makes one direct ServerApi call and writes the result to the
 * log. Most of them also send the user id, channel and version held by AppDataManager. Failures
 * are printed and dropped; nothing is queued or retried.
 */
package live.app.angjoy.com.lingganlp.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;

import org.json.JSONException;

/**
 * <p>
 * Title: StatsReporter
 * </p>
 * <p>
 * Description:整合行为记录服务端接口
 * <p>
 * </p>
 */

public class StatsReporter {

	/**
	 * Starts the insert thread and the upload timer; a repeated call replaces the timer and also
	 * starts another insert thread.
	 */
	public static void initAnalytics(Context context) {
		AnalyticsManager.getInstance().init(context);
	}

	public static void logActivityStart(Context context) {
		AnalyticsManager.getInstance().logActivityStart(context);
	}

	public static void logActivityEnd(Context context) {
		AnalyticsManager.getInstance().logActivityEnd(context);
	}

	/**
	 * where becomes the record name; the matching logFragmentEnd must pass the same string for the
	 * pair to get a stay.
	 */
	public static void logFragmentStart(String where) {
		AnalyticsManager.getInstance().logFragmentStart(where);
	}

	public static void logFragmentEnd(String where) {
		AnalyticsManager.getInstance().logFragmentEnd(where);
	}

	/**
	 * where is stored as the record name and what as its params.
	 */
	public static void logClick(String where, String what) {
		AnalyticsManager.getInstance().logClick(where, what);
	}

	/**
	 * The server call runs off the calling thread; only a JSONException is caught here.
	 */
	public static void reportKaiping(final int memberId, final int kaipingId, final long showTime,
			final boolean isClick) {// 启动页统计
		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.d("ServerCount", "countKaiping");
				try {

					Log.d("ServerCount", "countKaiping=" + ServerApi.getInstance().countKaiping(memberId, kaipingId, showTime,
							isClick).getResult());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void reportInstall(final boolean isNewUser) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// For an existing user the thread ends without any call.
				if (isNewUser) {

					try {
						// Any exception here, such as a refused permission, is caught below, and
						// the install is then not reported.
						TelephonyManager tm = (TelephonyManager) LiveApplication.getInstance()
								.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
						// The subscriber id is null when none is available, and is then sent as an
						// empty string.
						String imsi = tm.getSubscriberId();
						if (imsi == null) {
							imsi = "";
						}
						String imei = tm.getDeviceId();

						long curTime = System.currentTimeMillis();
						Log.d("bobowa", "install");

						DisplayMetrics dm = LiveApplication.getInstance().getApplicationContext()
								.getResources().getDisplayMetrics();
						// The screen size is sent as width*height, for example 1080*1920.
						ServerApi.getInstance().install(imei, imsi, Build.MODEL, Build.VERSION.RELEASE,
								dm.widthPixels + "*" + dm.heightPixels, Build.MANUFACTURER,
								AppDataManager.umengChannel, AppDataManager.versionName);
						// Logs how many milliseconds the call took.
						Log.d("bobowa", "install=" + (System.currentTimeMillis() - curTime));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	public static void reportSetSing(final int singid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "CountSetSing");
					// The AppDataManager fields are read when the thread runs, not when
					// reportSetSing was called.
					Log.d("ServerCount", "countSetSing=" + ServerApi.getInstance().countSetSing(AppDataManager.userId,
							singid, 1, 1, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void reportPraise(final int singid) {// 点赞
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countPraise");
					// singid goes first, before the user id, unlike the order used by
					// reportSetSing.
					Log.d("ServerCount", "countPraise=" + ServerApi.getInstance().countPraise(singid, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void reportPhotograph() {// 拍照添加
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countPhotograph");
					// Sends only the user, channel and version; there is no item id.
					Log.d("ServerCount", "countPhotograph=" + ServerApi.getInstance().countPhotograph(AppDataManager.userId,
							AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void reportDeleteSing(final int singid) {// 删除设置的铃声
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countDeleteSing");
					// Same argument order as reportPraise.
					Log.d("ServerCount", "countDeleteSing=" + ServerApi.getInstance().countDeleteSing(singid, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void reportSpecial(final int specid) {// 专题记录
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSpecial");
					// specid is passed first, followed by the two fixed values.
					Log.d("ServerCount", "countSpecial=" + ServerApi.getInstance().countSpecial(specid, 1, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void reportSearch() {// 搜索点击数统计
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "CountSearch");
					// Counts a search without its text; reportSearchByHot sends the word.
					Log.d("ServerCount", "countSearch=" + ServerApi.getInstance().countSearch(AppDataManager.userId,
							AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void reportSearchByHot(final String hotWord) {// 热词搜索数统计
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSearchByHot");
					// hotWord is passed as given, and may be null.
					Log.d("ServerCount", "countSearchByHot=" + ServerApi.getInstance().countSearchByHot(hotWord,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void reportSingPreview(final int singid) {// 试听统计
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSingPreview");
					// Same argument order as reportPraise, with the id of the previewed item.
					Log.d("ServerCount", "countSingPreview=" + ServerApi.getInstance().countSingPreview(singid, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 下载统计
	 *
	 * @param singid 下载id
	 */
	public static void reportSingDownload(final int singid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSingDownload");
					// Same argument order as reportPraise, with the id of the downloaded item.
					Log.d("ServerCount", "countSingDownload=" + ServerApi.getInstance().countSingDownload(singid, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 铃声状态统计
	 **/
	public static void reportSingStatus(final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSingStatus");
					// type is forwarded unchanged, ahead of the user fields.
					Log.d("ServerCount", "countSingStatus=" + ServerApi.getInstance().countSingStatus(type,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 统计点击类型
	 **/
	public static void reportType(final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("countType", "countType");
					// Here the type string goes last, after the user id, channel and version.
					Log.d("countType", "countTypeResult=" + ServerApi.getInstance().countType(AppDataManager.userId,
							AppDataManager.umengChannel, AppDataManager.versionName, type).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 专题控件点击
	 */
	public static void reportSpecialClick(final int type, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("ServerCount", "countSpecialClick");
					// type and id are passed ahead of the fixed value and the user fields.
					Log.d("ServerCount", "countSpecialClick=" + ServerApi.getInstance().countSpecialClick(type, id, 1,
							AppDataManager.userId, AppDataManager.umengChannel, AppDataManager.versionName).getResult());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}

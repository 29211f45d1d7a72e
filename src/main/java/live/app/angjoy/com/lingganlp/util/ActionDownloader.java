/*
 * Fetches a list of startup ad actions on a background thread, then picks the first one not yet
 * shown whose file is downloaded and complete. Shown indexes and their count persist in
 * SharedPreferences, and the rotation starts over once the count reaches the number of actions. An
 * action whose file is missing, partial or the wrong size starts a download instead. The chosen
 * action goes through a Handler to MainActivity.showActionView.
 */
package live.app.angjoy.com.lingganlp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.DownloadTask;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDownloader {
  private LinkedList actions;
  private JSONObject pendingAction;
  private DownloadTask downloadTask;
  private boolean downloading = false;
  /**
   * Reads pendingAction when the message arrives; checkActions sets it just before sending.
   */
  Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      mainActivity.showActionView(pendingAction);
      return false;
    }
  };
  /**
   * Bound to the looper of the thread that constructs this object, so showActionView runs there
   * rather than on the fetch thread.
   */
  Handler handler = new Handler(messageCallback);

  /**
   * checkActions runs on the fetch thread only when the reply's "r" is 1; any other reply or a
   * JSON error leaves actions null.
   */
  public ActionDownloader(final MainActivity activity) {
    mainActivity = activity;
    new Thread(new Runnable() {
      @Override
      public void run() {
        JSONObject result;
        try {
          result = ServerApi.getInstance().getKaipingAd();
          if (result == null || result.getInt("r") != 1) {
            return;
          }
          JSONArray array = result.getJSONArray("d");
          actions = new LinkedList();
          for (int i = 0; i < array.length(); i++) {
            actions.add(array.get(i));
          }
          checkActions();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private MainActivity mainActivity;

  private void checkActions() {
    if (actions == null) {
      return;
    }
    SharedPreferences preferences =
        LiveApplication.getInstance()
            .getApplicationContext()
            .getSharedPreferences("linggan", Context.MODE_APPEND);
    int actionMax = preferences.getInt("actionMax", 0);
    // Copied because the set returned by getStringSet must not be modified.
    Set<String> actionSet =
        new HashSet<String>(preferences.getStringSet("actionset", new HashSet<String>()));
    // All shown: reset count and set so the rotation restarts, e.g. 3 actions with actionMax 3 go
    // back to 0 and an empty set.
    if (actionMax >= actions.size()) {
      SharedPreferences.Editor editor = preferences.edit();
      actionMax = 0;
      editor.putInt("actionMax", actionMax);
      actionSet = new HashSet<String>();
      editor.putStringSet("actionset", actionSet);
      editor.commit();
    }
    // Example: actions A, B, C with set {0}: A is skipped, B is shown if its file is ready, and C
    // then only downloads, since downloading is already true.
    for (int i = 0; i < actions.size(); i++) {
      boolean isShowed = false;
      //判断actionSet中是否存在i值
      for (String index : actionSet) {
        if (i == Integer.parseInt(index)) {
          //存在
          isShowed = true;
          break;
        }
      }
      if (isShowed == true) {
        continue;
      }

      JSONObject action = (JSONObject) actions.get(i);
      try {
        final String content = action.getString("content");
        final String sizeStr = action.getString("content_size");
        final File file = new File(AppDataManager.adDir + AppDataManager.fileNameOf(content));
        File marker = new File(AppDataManager.adDir + AppDataManager.fileNameOf(content) + ".download");
        // A file that still has its .download marker beside it counts as incomplete.
        if (!file.exists() || marker.exists()) {
          //检查网络环境
          if (new NetworkUtils().isConnected(mainActivity)) {
            startDownload(content);
          }
          // On the last index with nothing shown yet, MainActivity may show its permission tips
          // instead.
          if (i == actions.size() - 1 && !downloading) {
            mainActivity.showPermissionTipsIfNeeded();
          }
        } else {
          // content_size is parsed as a float and compared to the file's byte length; a mismatch
          // deletes and fetches again.
          if (file.exists() && file.length() != Float.parseFloat(sizeStr)) {
            //检查网络环境
            file.delete();
            if (new NetworkUtils().isConnected(mainActivity)) {
              startDownload(content);
            }
          } else {
            // downloading turns true after the first pick, so each pass shows at most one action;
            // its index is saved as a string before the message is sent.
            if (!downloading) {
              SharedPreferences.Editor editor = preferences.edit();
              actionSet.add(i + "");
              actionMax++;
              Log.d("bobowa", "baocun");
              editor.putInt("actionMax", actionMax);
              editor.putStringSet("actionset", actionSet);
              editor.commit();
              pendingAction = action;
              handler.sendEmptyMessage(0);
              downloading = true;
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Pauses the latest task; does nothing before any download has started.
   */
  public void cancelDownload() {
    if (downloadTask != null) {
      downloadTask.pause();
    }
  }

  /**
   * Each call starts its own thread, which starts the task it made and replaces downloadTask, so
   * cancelDownload pauses only the most recent task.
   */
  private void startDownload(final String content) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        DownloadTask task =
            new DownloadTask(AppDataManager.adDir
                + AppDataManager.fileNameOf(content), content);
        downloadTask = task;
        try {
          task.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }
}

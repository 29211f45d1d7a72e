/*
 * Shows the update dialog for AppDataManager.versionInfo and drives the APK download. init must
 * run first, setting the host activity, the SelectCallback, and the activity as LoadCallback.
 * update then builds a fresh dialog or dismisses the current one. startDownload fetches the APK on
 * a new thread, moves the progress bar, and hands the finished file to the installer.
 */
package live.app.angjoy.com.lingganlp.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.model.version.SoftVersionInfo;
import live.app.angjoy.com.lingganlp.base.LoadCallback;
import live.app.angjoy.com.lingganlp.base.SelectCallback;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.DownloadTask;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;

/**
 * The app-update dialog over AppDataManager.versionInfo. Updating downloads the APK at once on
 * Wi-Fi, otherwise the dialog goes and the host asks first (onDeselect); a finished download goes
 * to the installer and the dialog is dismissed (onSelect).
 */
public class UpdateDialog {

    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DISMISS = 2;

    private MainActivity activity;
    private SelectCallback selectCallback;
    private LoadCallback loadCallback;
    private AlertDialog dialog;
    /**
     * Set each time update builds a dialog; while it is still null, startDownload shows no
     * progress.
     */
    private ProgressBar progressBar;

    public void init(MainActivity activity, SelectCallback callback) {
        this.activity = activity;
        this.selectCallback = callback;
        // The host activity doubles as the LoadCallback, so download start, end and errors all go
        // to it.
        this.loadCallback = activity;
    }

    public void update(int type) {
        // Dismissing does nothing when no dialog has been built yet.
        if (type == TYPE_DISMISS) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        // Any type other than TYPE_DISMISS builds a new view and dialog and replaces the stored
        // ones, so TYPE_DISMISS only ever acts on the latest dialog.
        SoftVersionInfo info = AppDataManager.versionInfo.getData();
        // The size label below shows whole kilobytes by integer division: 5,300,000 bytes shows as
        // 5175KB.
        View view = View.inflate(activity, R.layout.live_update_dialog, null);
        ((TextView) view.findViewById(R.id.update_title)).setText(
                activity.getString(R.string.update_title) + " " + info.getVersionName());
        ((TextView) view.findViewById(R.id.update_size)).setText(info.getSize() / 1024 + "KB");
        ((TextView) view.findViewById(R.id.update_content)).setText(info.getUpdateContent());
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        view.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkUtils().isWifi(LiveApplication.getInstance())) {
                    // The dialog stays open during a Wi-Fi download so that its progress bar can
                    // show.
                    startDownload();
                } else {
                    dialog.dismiss();
                    selectCallback.onDeselect();
                }
            }
        });
        view.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; neither callback is told.
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
    }

    /** Downloads the APK on a worker thread and hands it to the installer. */
    public void startDownload() {
        final String url = AppDataManager.versionInfo.getData().getDownloadUrl();
        // The APK is saved under downloadDir with the file name that AppDataManager.fileNameOf
        // derives from the URL.
        final String path = AppDataManager.downloadDir + AppDataManager.fileNameOf(url);
        // The expected size from the version info is the base of the percentage; a size of 0 or
        // less leaves the bar where it is.
        final long size = AppDataManager.versionInfo.getData().getSize();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadTask task = new DownloadTask(path, url);
                task.setListener(new DownloadTask.DownloadListener() {
                    @Override
                    public void onStart() {
                        loadCallback.onLoadStart();
                    }

                    @Override
                    public void onProgress(final long currentSize) {
                        if (progressBar != null && size > 0) {
                            // The value is a percentage of the expected size: 2,600,000 of
                            // 5,200,000 bytes gives 50. Multiplying before dividing keeps the long
                            // arithmetic from truncating to 0.
                            progressBar.setProgress((int) (currentSize * 100 / size));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The task runs on this worker thread, so starting the installer and
                        // calling the host are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.openApk(path, activity);
                                selectCallback.onSelect();
                                loadCallback.onLoadEnd();
                            }
                        });
                    }

                    @Override
                    public void onPause() {
                    }
                });
                try {
                    task.start();
                } catch (Exception e) {
                    // Any exception from the task is reported to the host as a data error, called
                    // from this worker thread.
                    loadCallback.onDataError();
                }
            }
        }).start();
    }
}

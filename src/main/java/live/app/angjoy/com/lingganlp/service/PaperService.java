/*
 * Started service: onStartCommand stores the path in preferences and reports the id to
 * StatsReporter on the calling thread. It then hands the server lookup and
 * AppDataManager.downloadMedia to a new thread, which stops this start when it finishes.
 */
package live.app.angjoy.com.lingganlp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

/**
 * Sets a downloaded video as the wallpaper: started with the local file ("paper"), the member
 * ("userid") and the video ("videoid"). The file is kept as "paperUrl", which cache clearing
 * spares, and the video goes to the member's set records.
 */
public class PaperService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no extras has nothing to act on, so that start is stopped at
        // once.
        if (intent == null || intent.getExtras() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String paper = (String) intent.getExtras().getSerializable("paper");
        final String videoId = (String) intent.getExtras().getSerializable("videoid");
        // commit writes synchronously, so the path is on disk before the report and the download
        // begin.
        getSharedPreferences("linggan", Context.MODE_MULTI_PROCESS).edit().putString("paperUrl", paper).commit();
        // videoid must be a decimal string; otherwise parseInt throws NumberFormatException before
        // the worker thread starts.
        StatsReporter.reportSetSing(Integer.parseInt(videoId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoInfo video = AppDataManager.getMediaFromServer(videoId);
                if (video != null) {
                    AppDataManager.downloadMedia(video);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping requests each get to finish their own download.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Fetches one URL into a local file with HttpURLConnection, sending optional listener events.
 * getTotalSize asks for the length with a HEAD request. start creates the marker, streams the body
 * in 8 KB chunks while reporting running totals, and deletes the marker only after reaching end of
 * stream. pause sets a flag that start checks between chunks.
 */
package live.app.angjoy.com.lingganlp.model;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a local file on the calling thread. While it runs a sibling
 * "&lt;file&gt;.download" marks the file as incomplete; the marker is removed once the file is whole.
 */
public class DownloadTask {

    private final String localPath;
    private final String url;
    private DownloadListener listener;
    /**
     * Volatile, so a pause made on another thread is seen by the loop in start.
     */
    private volatile boolean paused;

    public DownloadTask(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Asks the server for the content length; -1 when it can't be had. */
    public long getTotalSize() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            // getContentLength returns an int and gives -1 when the length is not sent.
            return connection.getContentLength();
        } catch (IOException e) {
            Log.d("DownloadTask", "size of " + url + ": " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void start() throws IOException {
        File file = new File(localPath);
        File marker = new File(localPath + ".download");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        marker.createNewFile();
        // Cleared on each start, so a pause issued before start has no effect.
        paused = false;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        // FileOutputStream truncates, so each start writes from the first byte; a start after a
        // pause downloads the whole file again.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            if (listener != null) {
                listener.onStart();
            }
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // The chunk just read is dropped; returning here skips the marker delete, leaving
                // the file marked incomplete.
                if (paused) {
                    if (listener != null) {
                        listener.onPause();
                    }
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    // Reports the running total, not the chunk size: reads of 8192, 8192 and 100
                    // bytes report 8192, 16384 and 16484.
                    listener.onProgress(done);
                }
            }
        } finally {
            connection.disconnect();
        }
        // Reached only after a full read; an IOException from the stream leaves the marker in
        // place.
        marker.delete();
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void pause() {
        paused = true;
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(long currentSize);

        void onFinish();

        void onPause();
    }
}

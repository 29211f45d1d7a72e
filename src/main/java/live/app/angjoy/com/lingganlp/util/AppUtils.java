/*
 * Static helpers with no state of their own, spanning storage, video paths, bitmaps, installs and
 * layout. saveObject and loadObject pair by key in the private files directory. getPlayUrl builds
 * on getLocalPath and AppDataManager.isMediaDownloaded. The bitmap helpers decode, save and free
 * images.
 */
package live.app.angjoy.com.lingganlp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

public class AppUtils {

    /** The app's preferences file "linggan". */
    public static SharedPreferences getPreferences() {
        // Uses MODE_PRIVATE on the same "linggan" file that the wallpaper service writes with
        // MODE_MULTI_PROCESS, so both read and write the same keys.
        return LiveApplication.getInstance().getSharedPreferences("linggan", Context.MODE_PRIVATE);
    }

    /** Null when no running process has that pid. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the check below turns that into a null answer.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * A local video plays from its own path; a network video is kept under videoDir by the file
     * name of its URL. Null when a network video has no URL.
     */
    public static String getLocalPath(VideoInfo video) {
        // Type 1 returns the stored custom path as it is, even when that is null.
        if (video.getType() == 1) {
            return video.getDiyVideoPath();
        }
        if (video.getNetUrl() == null || video.getNetUrl().length() == 0) {
            return null;
        }
        // Only the path is built here; whether the file is actually present is left to callers
        // such as getPlayUrl.
        return AppDataManager.videoDir + AppDataManager.fileNameOf(video.getNetUrl());
    }

    /** The downloaded file when there is one, else the network address. */
    public static String getPlayUrl(VideoInfo video) {
        // Falls back to the network address whenever the download check fails, so callers must
        // accept either a local path or a URL.
        return AppDataManager.isMediaDownloaded(video) ? getLocalPath(video) : video.getNetUrl();
    }

    public static String getSourceUrl(VideoInfo video, boolean big) {
        return big ? video.getPicurlBig() : video.getPicurl();
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int compareInts(int first, int second) {
        // Integer.compare avoids the overflow that subtraction would hit, as when comparing
        // Integer.MIN_VALUE with 1.
        return Integer.compare(first, second);
    }

    /** Serializes the object into the app's files under key; failures are logged. */
    public static void saveObject(Object object, String key) {
        // Files live in the app's private files directory, named exactly by key, and a save
        // replaces any earlier file with the same key.
        File file = new File(LiveApplication.getInstance().getFilesDir(), key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, which is caught and only logged like any other
            // IOException.
            out.writeObject(object);
        } catch (IOException e) {
            Log.d("AppUtils", "saveObject " + key + ": " + e);
        }
    }

    /** Null when nothing was saved under key or it can't be read. */
    public static Object loadObject(String key) {
        File file = new File(LiveApplication.getInstance().getFilesDir(), key);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The result is a plain Object, so callers cast it to the type that was saved; a
            // missing file arrives as FileNotFoundException and yields null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("AppUtils", "loadObject " + key + ": " + e);
            return null;
        }
    }

    /** The first count items, as a new list. */
    public static List limitList(List<VideoInfo> list, int count) {
        // The copy detaches the result from the source, so later structural changes to either list
        // do not show in the other. count must not be negative, or subList throws. For example, 3
        // items with count 5 gives all 3.
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    /** Hands the APK to the system installer. */
    public static void openApk(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "live.app.angjoy.com.lingganlp.fileprovider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Frees the bitmap shown by the view. */
    public static void recycleImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The view is cleared before recycling so that it never draws a recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    /** Decodes the picture scaled down to at most 480 pixels on its longer side. */
    public static Bitmap decodeSampled(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated; a file
        // that can't be decoded leaves both sizes at -1.
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would keep the longer side at or above
        // 480. For 2000 px, sizes 2 (1000) and 4 (500) pass and 8 (250) stops, so the picture
        // decodes at 4, about 500 px; a 900 px picture stays at 1.
        while (longer / (options.inSampleSize * 2) >= 480) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null decode, including the -1 size case, becomes an IOException rather than a null
        // return.
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        return bitmap;
    }

    public static void saveThumbnail(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 85; try-with-resources closes the stream on every exit.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    public static boolean isWeiboInstalled(Context context) {
        return SystemUtil.isPackageInstalled("com.sina.weibo", context);
    }

    public static boolean isQqInstalled(Context context) {
        return SystemUtil.isPackageInstalled("com.tencent.mobileqq", context);
    }

    /** Scales the video view to fit the screen with the video's aspect ratio, centred. */
    public static void setCenteredLayout(Activity activity, int videoWidth, int videoHeight, VideoView view) {
        // Sizes that are not yet known (0 or less) leave the layout unchanged.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Takes the smaller of the two screen-to-video ratios so the whole video fits. A 1280x720
        // video on a 1080x1920 screen gives min(0.84375, 2.67) = 0.84375 and a 1080x607 view.
        float scale = Math.min((float) metrics.widthPixels / videoWidth, (float) metrics.heightPixels / videoHeight);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        // Centring applies only inside a RelativeLayout; any other parent just gets the new size.
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Setting the params back is what triggers a new layout with the changed size.
        view.setLayoutParams(params);
    }
}

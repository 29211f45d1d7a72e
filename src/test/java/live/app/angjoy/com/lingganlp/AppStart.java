/*
 * End-to-end run of app start-up under Robolectric. It starts the shared test server, launches
 * LogoActivity through the launcher intent, grants whatever permissions it asked for and delivers
 * the result, then pumps the main looper through TestBackend.waitFor until the splash starts
 * MainActivity. MainActivity is built from that intent and waited on until no ImageView has an
 * image-loader request pending. The tab labels, the banner dot count and the row titles are then
 * printed, and the decor view is rendered to a PNG. It asserts nothing beyond the two waits
 * succeeding.
 */
package live.app.angjoy.com.lingganlp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import live.app.angjoy.com.lingganlp.ui.LogoActivity;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

/**
 * Starts the app under Robolectric against the backend stand-in: the launcher's splash, the
 * permissions allowed as a user would, then the home screen, printed and saved to
 * target/app-start.png (a screen tall enough for every home row). Run with
 * `mvn -q test -Dtest=AppStart`; surefire's default run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2050dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first so the splash's requests reach the server.
        TestBackend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the splash through create, start and resume and makes it visible, so its
        // permission request has already been made when this returns.
        final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        System.out.println("启动页: " + logo.getClass().getSimpleName());

        // The splash asks for its permissions; allow them all.
        String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
        System.out.println("申请权限: " + Arrays.toString(asked));
        // Granting in the shadow application makes later permission checks pass; the callback
        // below is then invoked by hand so the splash continues as it would after a real dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        logo.onRequestPermissionsResult(shadowOf(logo).getLastRequestedPermission().requestCode, asked, granted);

        // Runs the main looper until the splash starts the home screen.
        final Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> {
            // getNextStartedActivity removes each intent as it returns it, so other started
            // activities are passed over rather than blocking the check.
            Intent i = shadowOf(logo).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        }, 60000);
        // Building MainActivity from the captured intent keeps any extras the splash put in it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final View decor = main.getWindow().getDecorView();
        // The screenshot is taken only after every image has finished loading, waiting up to 30
        // seconds.
        TestBackend.waitFor(() -> imagesLoaded(decor), 30000);

        System.out.println("首页标签: " + text(main, R.id.icon_recommand_text) + " " + text(main, R.id.icon_topic_text) + " "
                + text(main, R.id.icon_classes_text) + " " + text(main, R.id.icon_rank_text) + " " + text(main, R.id.icon_my_text));
        System.out.println("轮播图: " + ((ViewGroup) main.findViewById(R.id.banner_point)).getChildCount() + " 张");
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Only rows that are laid out are children of the ListView; child 0 is not printed.
        for (int i = 1; i < list.getChildCount(); i++) {
            System.out.println("第" + i + "行: " + firstTitle(list.getChildAt(i)));
        }

        // The decor view has to be laid out by now, since createBitmap throws on a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // Creates target if it is missing; the result is ignored, because mkdirs also returns
        // false when the directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + png.getAbsolutePath());
    }

    private static String text(MainActivity main, int id) {
        // A missing id or a view that isn't a TextView throws here and fails the test.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The first TextView of a row, which holds its title. */
    private static String firstTitle(View view) {
        // Depth-first, in child order; returns null when the subtree holds no TextView.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstTitle(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** True when no image view is still waiting for the image loader. */
    private static boolean imagesLoaded(View view) {
        if (view instanceof ImageView) {
            // Null means the loader has no task for the view, which is also the case for a view
            // never given an image; the first non-null result ends the walk with false.
            return ImageLoader.getInstance().getLoadingUriForView((ImageView) view) == null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}

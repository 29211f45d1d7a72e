/*
 * Tests the profile screen, PersionActivity, for a user registered by phone on the test backend.
 * It covers editing the nickname, gender and interest labels, choosing a head icon from the album
 * or the camera, and the cases where the picked image has no path or the screen is recreated while
 * the camera is open. setUp registers the phone directly through ServerApi, parses the returned
 * profile into AppDataManager.loginUser and stores one preference, so every test opens the screen
 * logged in with one label chosen. Results are checked on the server by logging in again, and on
 * the device through the login_user_icon_url preference that a finished upload writes.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.donkingliang.labels.LabelsView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;
import live.app.angjoy.com.lingganlp.model.VideoUploader;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.PermissionRequester;
import live.app.angjoy.com.lingganlp.util.UserInfoParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersionActivityTest {

    /**
     * The one phone number used both for registration and for later logins.
     */
    private static final String PHONE = "13700137201";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        ServerApi api = ServerApi.getInstance();
        // A code must be requested first so that lastSmsCode has one to return.
        api.getSmsCode(PHONE);
        // The profile sits under "d" in the response and is parsed with login type 4, the phone
        // login type.
        UserInfoParser.handleUserInfo(4, api.phoneRegister(AppDataManager.userId, PHONE,
                backend.lastSmsCode(PHONE)).getJSONObject("d"));
        // Gives the user exactly one preference, which the screen must show as already chosen.
        api.setPersonPreference(AppDataManager.loginUser.getUid(), "搞笑");
    }

    @After
    public void tearDown() {
        AppDataManager.loginUser = new LoginUser();
    }

    /** The profile the backend hands out at the next login. */
    private JSONObject loginAgain() throws Exception {
        // Registering the same phone again returns the profile stored on the server, with the
        // short keys a (nickname), b (gender) and e (head icon).
        ServerApi.getInstance().getSmsCode(PHONE);
        return ServerApi.getInstance().phoneRegister(AppDataManager.userId, PHONE, backend.lastSmsCode(PHONE))
                .getJSONObject("d");
    }

    @Test
    public void profileEditSavesNicknameGenderLabelsAndHeadIcon() throws Exception {
        final String uid = AppDataManager.loginUser.getUid();
        final PersionActivity persion = Robolectric.buildActivity(PersionActivity.class).setup().get();
        final LabelsView all = persion.findViewById(R.id.preference_list);
        final LabelsView mine = persion.findViewById(R.id.my_preference);
        // The full label list loads asynchronously; it is ready once all eight labels are shown.
        TestBackend.waitFor(() -> all.getChildCount() == 8, 5000);
        // Only the preference stored in setUp is listed as the user's own, and it is shown
        // selected in the full list.
        assertEquals(1, mine.getChildCount());
        assertTrue(all.getChildAt(0).isSelected());

        EditText nickname = persion.findViewById(R.id.nickname);
        assertEquals("用户7201", nickname.getText().toString());
        nickname.setText("小明");
        persion.findViewById(R.id.female).performClick();
        // Clicking the label at index 2 adds it to the user's labels; the saved string below shows
        // it as 萌宠.
        all.getChildAt(2).performClick();
        EditText input = persion.findViewById(R.id.input_preference);
        input.setText("爬山");
        // The done action adds the typed label, giving 1 + 1 + 1 = 3.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(3, mine.getChildCount());

        // A head icon from the album is uploaded and its URL saved with the profile
        File picture = File.createTempFile("head", ".jpg");
        // A few bytes in a temp file give the upload something to send.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        Uri picked = Uri.parse("content://gallery/images/1");
        // The cursor answers the query for the picked Uri with a DATA column holding the temp
        // file's path, which is how the screen finds the file.
        RoboCursor album = new RoboCursor();
        album.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        album.setResults(new Object[][]{{picture.getPath()}});
        shadowOf(persion.getContentResolver()).setCursor(picked, album);
        persion.findViewById(R.id.upload).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In the chooser dialog, item 1 is the album and item 0 is the camera.
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(persion).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the album result with the picked Uri as its data.
        shadowOf(persion).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        final String uploads = backend.baseUrl() + "/uploads/";
        // The upload has finished once the stored icon URL points under the backend's uploads
        // path.
        TestBackend.waitFor(() -> AppUtils.getPreferences().getString("login_user_icon_url", "").startsWith(uploads), 5000);

        persion.findViewById(R.id.save).performClick();
        // Saving closes the screen at once, while the server update happens in the background.
        assertTrue(persion.isFinishing());
        // Preferences are saved as one comma-joined string in order: the existing one, the clicked
        // one, then the typed one.
        TestBackend.waitFor(() -> "搞笑,萌宠,爬山".equals(ServerApi.getInstance().getPersonPreference(uid).getString("d")), 5000);
        JSONObject profile = loginAgain();
        assertEquals("小明", profile.getString("a"));
        // Gender 2 is what the female button stores.
        assertEquals(2, profile.getInt("b"));
        assertEquals(AppDataManager.loginUser.getHeadIcon(), profile.getString("e"));

        // A head icon from the camera is scaled down, saved where the camera wrote it and uploaded
        AppUtils.getPreferences().edit().remove("login_user_icon_url").commit();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The icon URL was removed above so the wait below passes only on the new upload.
        // FileProvider keeps its path setup in the static sCache map, which is cleared so it is
        // built again for this test's application. All three permissions are granted up front so
        // the camera opens without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersionActivity camera = Robolectric.buildActivity(PersionActivity.class).setup().get();
        camera.findViewById(R.id.upload).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names where the camera should write; the test writes a 1920×1080 JPEG
        // there, playing the camera's part.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data, so the screen must use the output location it chose itself.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        TestBackend.waitFor(() -> AppUtils.getPreferences().getString("login_user_icon_url", "").startsWith(uploads), 5000);
        Bitmap saved = BitmapFactory.decodeStream(camera.getContentResolver().openInputStream(output));
        // The photo is scaled down and written back in place: 1920 wide becomes 480, a quarter.
        assertEquals(480, saved.getWidth());

        // An empty nickname is refused with a toast
        PersionActivity again = Robolectric.buildActivity(PersionActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.nickname)).setText("");
        // An empty nickname is refused before anything is saved.
        again.findViewById(R.id.save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
    }

    /** Once an upload has closed its file, starting it again reports an error, not a success. */
    @Test
    public void uploadThatCannotReadItsFileReportsAnError() throws Exception {
        File picture = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        final List<String> results = new ArrayList<>();
        // Uploads straight to the backend's upload URL, with no activity involved.
        VideoUploader uploader = new VideoUploader(ServerApi.getInstance().getUploadUrl(), picture);
        uploader.setListener(new VideoUploader.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // Results are collected in call order.
                results.add(result);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        });
        uploader.start();
        uploader.start();
        // The assertions run right after the two starts with no waiting, so each start delivers
        // its callback before it returns.
        assertEquals(2, results.size());
        // The first run succeeds, and the server's JSON reply carries r = 1.
        assertEquals(1, new JSONObject(results.get(0)).getInt("r"));
        assertEquals("error", results.get(1));
    }

    @Test
    public void headIconWithoutPathAfterPartialGrantsAndAfterRecreation() throws Exception {
        // The controller is kept so the activity can be recreated later in this test.
        ActivityController<PersionActivity> controller = Robolectric.buildActivity(PersionActivity.class).setup();
        PersionActivity persion = controller.get();
        // The album's provider has no file path for the picked image: only the error toast
        Uri picked = Uri.parse("content://gallery/images/2");
        RoboCursor album = new RoboCursor();
        album.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // The DATA column is null, so the picked image has no file path.
        album.setResults(new Object[][]{{null}});
        shadowOf(persion.getContentResolver()).setCursor(picked, album);
        // Request code 1 is the album result, delivered here directly.
        persion.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("上传文件出错", ShadowToast.getTextOfLatestToast());

        // Audio is denied, then asked for again and allowed: the camera opens
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Opening the camera first asks for the permissions that have not been granted.
        persion.openCamera();
        int granted = android.content.pm.PackageManager.PERMISSION_GRANTED;
        int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
        // The first answer denies only audio.
        persion.onRequestPermissionsResult(PermissionRequester.REQUEST_CODE, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{granted, denied, granted});
        // The screen asks again for the denied permission alone, and granting it lets the camera
        // open.
        persion.onRequestPermissionsResult(PermissionRequester.REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{granted});
        Intent capture;
        // Other intents may have been started during the permission flow, so recorded intents are
        // skipped until the capture intent is found.
        do {
            capture = shadowOf(persion).getNextStartedActivity();
        } while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        assertNotNull(capture);

        // The screen is recreated while the camera is in front; the photo is still uploaded
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = persion.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Removing the icon URL means the wait below can only pass on this upload.
        AppUtils.getPreferences().edit().remove("login_user_icon_url").commit();
        // recreate returns a new instance, and request code 2, the camera result with no data,
        // goes to that instance. The photo's location must therefore outlive the old instance,
        // since the result does not carry it.
        controller.recreate().get().onActivityResult(2, Activity.RESULT_OK, null);
        final String uploads = backend.baseUrl() + "/uploads/";
        TestBackend.waitFor(() -> AppUtils.getPreferences().getString("login_user_icon_url", "").startsWith(uploads), 5000);
    }
}

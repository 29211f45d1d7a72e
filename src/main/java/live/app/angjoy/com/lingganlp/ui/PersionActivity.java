/*
 * Lets the signed-in user edit a profile made of a nickname, a gender code, a head icon and a set
 * of preference labels. Initial values come from AppDataManager.loginUser. A worker thread fetches
 * the held preferences and the preference dictionary and hands them to uiHandler, whose callback
 * fills the two LabelsView widgets. A new head icon comes from the album or from the camera, and
 * the camera path runs a runtime permission check first. onActivityResult passes the file to
 * uploadHeadIcon, whose upload reply sets the icon URL and calls saveProfile. saveProfile sends
 * the profile and then the comma-joined preferences, and its success message persists the user and
 * reloads the icon, which refreshes the header background.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.f.a.b;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.base.BaseActivity;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoUploader;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.PermissionRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts the granted entries within one permission result; onRequestPermissionsResult resets
     * it to zero at the start of each result.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    int grantedCount = 0;
    private View headBg;
    private ImageView headIcon;
    private EditText nickname;
    private int gender = 0;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private LabelsView preferenceList;
    private LabelsView myPreference;
    private EditText inputPreference;
    /**
     * Target file of the camera capture. launchCamera sets it and onActivityResult reads it back,
     * and it is kept across recreation through the saved instance state.
     */
    private File photoFile;
    /**
     * Preference names the user holds, in order of addition. The loading thread fills it, the
     * label and input listeners change it, and the saving thread reads it when building the comma
     * list.
     */
    private ArrayList<String> selectedPreferences = new ArrayList<>();
    /**
     * Dictionary of offered preferences in server order. Its index positions are the label
     * positions in preferenceList, which populateLabels and deselectLabel rely on.
     */
    private ArrayList<String> allPreferences = new ArrayList<>();
    // 1: blur head icon into header, 2: preference dictionary loaded, 3: server busy, 4: profile saved
    private Callback messageCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the thread that owns uiHandler, so the widget updates below happen there
            // even when a worker thread sent the message.
            switch (msg.what) {
                case MSG_BLUR_HEAD: {
                    // Null while headIcon has no size yet; the header then keeps its current
                    // background.
                    Bitmap bitmap = captureViewBitmap(headIcon);
                    if (bitmap != null) {
                        // The bitmap this call chain returns from the snapshot replaces headBg's
                        // background.
                        Bitmap blurBmp = b.a(PersionActivity.this)
                                .a(bitmap)
                                .b(20).a(4).a();
                        BitmapDrawable background = new BitmapDrawable(getResources(), blurBmp);
                        headBg.setBackground(background);
                    }
                }
                break;
                case MSG_PREFERENCES_LOADED: {
                    // Each element's "b" string is appended. An element without it is logged and
                    // skipped, so the list can be shorter than the array.
                    JSONArray result = (JSONArray) msg.obj;
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject obj = result.getJSONObject(i);
                            allPreferences.add(obj.getString("b"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The worker thread filled selectedPreferences before it sent this message, so
                    // both lists are complete here. My preferences is drawn first, then the
                    // dictionary with the held names marked.
                    populateMyPreference(selectedPreferences);
                    populateLabels(allPreferences);
                }
                break;
                case MSG_SERVER_BUSY: {
                    Toast.makeText(PersionActivity.this, R.string.server_busy, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_PROFILE_SAVED: {
                    // Persists the updated user and reinitialises user data. Reloading the icon
                    // then schedules a new MSG_BLUR_HEAD once the image arrives.
                    AppDataManager.saveLoginUser();
                    AppDataManager.initUserData();
                    loadHeadIcon();
                }
                break;
            }
            // Returning false lets the Handler also run its own handleMessage, which adds nothing
            // for a plain Handler.
            return false;
        }
    };
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing the
     * activity; the worker threads below only post messages to it.
     */
    private Handler uiHandler = new Handler(messageCallback);
    private static final int MSG_BLUR_HEAD = 1;
    private static final int MSG_PREFERENCES_LOADED = 2;
    private static final int MSG_SERVER_BUSY = 3;
    private static final int MSG_PROFILE_SAVED = 4;

    /**
     * Rebuilds preferenceList from the given names and marks the positions of names already held.
     * Example: dictionary [x, y, z] with held [z] gives selects [2]. indexOf returns the first
     * match, so a duplicated name marks only its first position.
     */
    private void populateLabels(List<String> preferences) {
        ArrayList<String> allLabels = new ArrayList<>();
        List<Integer> selectedForIndicator = new ArrayList<>();
        for (String l : preferences) {
            allLabels.add(l);
            if (selectedPreferences.contains(l)) {
                selectedForIndicator.add(preferences.indexOf(l));
            }
        }
        preferenceList.removeAllViews();
        preferenceList.setLabels(allLabels);
        preferenceList.setSelects(selectedForIndicator);
    }

    /**
     * Unmarks the dictionary label for a name removed from My preferences. A name the user typed
     * that is not in the dictionary leaves preferenceList untouched.
     */
    private void deselectLabel(String unselect) {
        if (allPreferences.contains(unselect)) {
            // Boxed as Integer so the remove below calls List.remove(Object) and drops the
            // matching value. With an int it would call remove(int) and delete by position
            // instead. Example: selects [0, 2] and index 2 leaves [0] rather than indexing past
            // the end.
            Integer index = allPreferences.indexOf(unselect);
            List<Integer> selectedForIndicator = preferenceList.getSelectLabels();
            if (selectedForIndicator.remove(index)) {
                preferenceList.setSelects(selectedForIndicator);
            }
        }
    }

    /**
     * Shows the held names in myPreference. The view gets a fresh list, so later changes to
     * selectedPreferences appear only on the next call.
     */
    private void populateMyPreference(ArrayList<String> selectedPreferences) {
        ArrayList<String> selects = new ArrayList<>();
        for (String l : selectedPreferences) {
            selects.add(l);
        }
        myPreference.removeAllViews();
        myPreference.setLabels(selects);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, or returns null for a
     * missing or unmeasured view. A 200 by 200 view gives 40,000 pixels at 4 bytes each, 160,000
     * bytes.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void initViews() {
        headIcon = (ImageView) findViewById(R.id.head_icon);
        headBg = findViewById(R.id.head_bg);

        nickname = (EditText) findViewById(R.id.nickname);
        nickname.setText(AppDataManager.loginUser.getNickname());
        maleIcon = (ImageView) findViewById(R.id.male);
        femaleIcon = (ImageView) findViewById(R.id.female);
        femaleIcon.setImageResource(R.drawable.live_icon_girl_q);
        maleIcon.setImageResource(R.drawable.live_icon_boy_q);
        // Both icons start in their _q image. Code 1 switches the male icon and code 2 the female
        // icon to _h, and any other code highlights neither.
        gender = AppDataManager.loginUser.getGender();
        switch (AppDataManager.loginUser.getGender()) {
            case 1: {
                maleIcon.setImageResource(R.drawable.live_icon_boy_h);
            }
            break;
            case 2: {
                femaleIcon.setImageResource(R.drawable.live_icon_girl_h);
            }
            break;
        }
        loadHeadIcon();

        preferenceList = (LabelsView) findViewById(R.id.preference_list);
        myPreference = (LabelsView) findViewById(R.id.my_preference);
        inputPreference = (EditText) findViewById(R.id.input_preference);
        // Comes after preferenceList and myPreference are assigned, since the loaded message fills
        // them.
        loadPreferences();
    }

    /**
     * Fetches the held preferences, then the dictionary, on one worker thread. A reply counts only
     * when its "r" is 1. The held list in "d" is a comma string whose empty pieces are skipped, so
     * "a,,b," gives [a, b]. A failed first request still lets the dictionary load. A dictionary
     * reply without "r" 1 sends nothing, and a JSON error posts MSG_SERVER_BUSY.
     */
    private void loadPreferences() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = ServerApi.getInstance().getPersonPreferenceWithLog(AppDataManager.loginUser.getUserId());
                    if (result != null && result.getInt("r") == 1) {
                        String datas = result.getString("d");
                        for (String data : datas.split(",")) {
                            if (!"".equals(data)) {
                                selectedPreferences.add(data);
                            }
                        }
                    }
                    result = ServerApi.getInstance().getPreferenceDic();
                    if (result != null && result.getInt("r") == 1) {
                        JSONArray array = result.getJSONArray("d");
                        Message msg = new Message();
                        msg.what = MSG_PREFERENCES_LOADED;
                        msg.obj = array;
                        uiHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_SERVER_BUSY);
                }
            }
        }).start();
    }

    /**
     * Shows the user's icon URL in headIcon. Only a completed load triggers the header refresh; a
     * failed or cancelled load leaves the old background.
     */
    private void loadHeadIcon() {
        ImageLoader.getInstance().displayImage(AppDataManager.loginUser.getHeadIcon(), headIcon, LiveApplication.getInstance().getThumbOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason fail) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The capture happens in the handler callback 10 ms later rather than inside this
                // listener.
                uiHandler.sendEmptyMessageDelayed(MSG_BLUR_HEAD, 10);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        femaleIcon.setOnClickListener(this);
        maleIcon.setOnClickListener(this);

        inputPreference.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done or an Enter key-down adds the typed text. A name already held shows a
                // toast and empty text is ignored. The field keeps its text in every case, and
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String pre = v.getText().toString();
                    if (selectedPreferences.contains(pre)) {
                        Toast.makeText(PersionActivity.this, R.string.lab_exist, Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(pre)) {
                        selectedPreferences.add(pre);
                        populateMyPreference(selectedPreferences);
                    }
                    return true;
                }
                return false;
            }
        });

        preferenceList.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView textView, Object o, int pos) {
                String txt = textView.getText().toString();
                // The label's selected state decides whether its name is added to or removed from
                // the held list.
                if (textView.isSelected()) {
                    selectedPreferences.add(txt);
                } else {
                    selectedPreferences.remove(txt);
                }
                populateMyPreference(selectedPreferences);
            }
        });

        myPreference.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView textView, Object o, int i) {
                String selected = textView.getText().toString();
                // Removes the first matching name, redraws My preferences and clears the matching
                // dictionary mark, so both views agree.
                selectedPreferences.remove(selected);
                populateMyPreference(selectedPreferences);
                deselectLabel(selected);
            }
        });
        findViewById(R.id.upload).setOnClickListener(this);
    }

    private void showPhotoChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_head_icon));
        String[] items = {getString(R.string.from_camera), getString(R.string.from_album)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions follow the items array: 0 is the camera and 1 the album. The negative
                // button only dismisses the dialog.
                switch (which) {
                    case 1: {
                        pickFromAlbum();
                    }
                    break;
                    case 0: {
                        openCamera();
                    }
                    break;
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Starts the gallery picker; its result comes back to onActivityResult under
     * REQUEST_PICK_IMAGE.
     */
    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
        overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
        LiveApplication.instance.logEvent("4");
    }

    private PermissionRequester permissionHelper;

    /**
     * Launches the camera at once when the helper reports that the needed permissions are held.
     * Otherwise it requests them, and launchCamera runs later from onRequestPermissionsResult. The
     * helper is kept in a field because that callback uses it for denial toasts.
     */
    public void openCamera() {

        permissionHelper = new PermissionRequester(this);
        if (!permissionHelper.checkCameraAudioStoragePermissions()) {
            permissionHelper.requestPendingPermissions();
        } else {
            launchCamera();
        }

    }

    private void launchCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped name under external storage, so each capture gets its own file; mkdirs
        // creates the folder when it is missing.
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vic/head_icon/"
                + System.currentTimeMillis() + ".jpg");
        photoFile.getParentFile().mkdirs();
        // The authority string must match a FileProvider declared for this app, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(PersionActivity.this
                , "live.app.angjoy.com.lingganlp.fileprovider", photoFile);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With EXTRA_OUTPUT the camera writes the image to this URI, so the result is read from
        // photoFile and not from the returned Intent.
        it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(it, REQUEST_CAMERA);
        overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
        LiveApplication.instance.logEvent("4");
    }

    // The camera's target file outlives a recreation of this screen while the camera is in front.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture target, so a camera result that arrives after recreation still
        // finds photoFile.
        if (savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("LiveLog", "requestCode" + requestCode);
        Log.d("LiveLog", "resultCode" + resultCode);
        // Album result: the picked content URI is resolved to a file path through the DATA column
        // and handed to uploadHeadIcon.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                uploadHeadIcon(picturePath);
                cursor.close();
            }
        }
        // Camera result: the captured file goes through AppUtils, which writes back to the same
        // file. It is then uploaded and announced to the media scanner. An IOException from these
        // steps is only logged, and the remaining steps are skipped.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                Log.d("LiveLog", "file.getAbsolutePath())" + photoFile.getAbsolutePath());
                Log.d("LiveLog", "file.exists())" + photoFile.exists());
                Bitmap bmp = AppUtils.decodeSampled(photoFile.getAbsolutePath());
                AppUtils.saveThumbnail(bmp, photoFile);
                Log.d("LiveLog", "1111");
                uploadHeadIcon(photoFile.getAbsolutePath());
                Log.d("LiveLog", "2222");
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri photoUri = FileProvider.getUriForFile(PersionActivity.this
                        , "live.app.angjoy.com.lingganlp.fileprovider", photoFile);
                intent.setData(photoUri);
                PersionActivity.this.sendBroadcast(intent);
            } catch (IOException e) {
                Log.d("LiveLog", "e=" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects a null or missing path, a path that is not a regular file, or a name not ending in
     * jpg, all with the same toast; photo.png and photo.jpeg both fail. A valid file uploads on a
     * worker thread. A reply whose "r" is 1 stores "d" as the new icon URL and calls saveProfile
     * to send it.
     */
    private void uploadHeadIcon(final String filePath) {
        Log.d("LiveLog", "upload_file==" + filePath);
        if (filePath == null || !new File(filePath).exists()) {
            Toast.makeText(PersionActivity.this, R.string.upload_file_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(filePath).isFile()) {
            Toast.makeText(PersionActivity.this, R.string.upload_file_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!filePath.endsWith("jpg")) {
            Toast.makeText(PersionActivity.this, R.string.upload_file_error, Toast.LENGTH_SHORT).show();
            return;
        }

        //上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoUploader uploader = new VideoUploader(ServerApi.getInstance().getUploadUrl(), new File(filePath));

                uploader.setListener(new VideoUploader.UploadListener() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d("LiveLog", "msg==" + msg);
                        JSONObject result = null;
                        try {
                            result = new JSONObject(msg);
                            if (result != null && result.getInt("r") == 1) {
                                String url = result.getString("d");
                                AppDataManager.loginUser.setHeadIcon(url);
                                saveProfile();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                uploader.start();
            }
        }).start();
    }

    /**
     * Does nothing without a logged-in user and only shows a toast for an empty nickname.
     * Otherwise gender and nickname go into loginUser first. A worker thread then sends the
     * profile and, only if that reply's "r" is 1, the preferences. Every other outcome posts
     * MSG_SERVER_BUSY.
     */
    private void saveProfile() {
        if (AppDataManager.loginUser == null) return;
        if (nickname.getText().toString() == null || "".equals(nickname.getText().toString())) {
            Toast.makeText(PersionActivity.this, R.string.input_nickname, Toast.LENGTH_SHORT).show();
        } else {
            AppDataManager.loginUser.setGender(gender);
            AppDataManager.loginUser.setNickname(nickname.getText().toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = null;
                    try {
                        result = ServerApi.getInstance().phoneRegisterSetInfo(AppDataManager.loginUser.getUserId(), AppDataManager.loginUser.getNickname(), "" + AppDataManager.loginUser.getGender(), AppDataManager.loginUser.getHeadIcon());
                        if (result != null && result.getInt("r") == 1) {
                            // Joins the held names with commas and trims the last comma: [a, b]
                            // builds "a,b," and then "a,b". An empty list stays "", so the
                            // trailing check does nothing.
                            String preferenceString = "";
                            for (String s : selectedPreferences) {
                                preferenceString += s + ",";
                            }
                            if (preferenceString.endsWith(",")) {
                                preferenceString = preferenceString.substring(0, preferenceString.length() - 1);
                            }
                            result = ServerApi.getInstance().setPersonPreference(AppDataManager.loginUser.getUserId(), preferenceString);
                            if (result != null && result.getInt("r") == 1) {
                                uiHandler.sendEmptyMessage(MSG_PROFILE_SAVED);
                            } else {
                                uiHandler.sendEmptyMessage(MSG_SERVER_BUSY);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(MSG_SERVER_BUSY);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(MSG_SERVER_BUSY);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                closeActivity();
            }
            break;
            case R.id.save: {
                // saveProfile only starts the network thread, so the screen closes without waiting
                // for its result. The event log gets the gender code and the list's toString form.
                saveProfile();
                HashMap<String, String> params = new HashMap<>();
                params.put("性别", "" + gender);
                params.put("喜好", selectedPreferences.toString());
                LiveApplication.instance.logEventWithParams("5", params);
                closeActivity();
            }
            break;
            case R.id.female: {
                // Both icons are reset before the chosen one gets its _h image, so only one shows
                // _h at a time.
                resetGenderIcons();
                femaleIcon.setImageResource(R.drawable.live_icon_girl_h);
                gender = 2;
            }
            break;
            case R.id.male: {
                resetGenderIcons();
                maleIcon.setImageResource(R.drawable.live_icon_boy_h);
                gender = 1;
            }
            break;
            case R.id.upload: {
                showPhotoChooser();
            }
            break;
        }
    }

    private void resetGenderIcons() {
        femaleIcon.setImageResource(R.drawable.live_icon_girl_q);
        maleIcon.setImageResource(R.drawable.live_icon_boy_q);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes with the same exit animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return false;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.live_out1, R.anim.live_out2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_persion;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // only handle the request started by the permission helper
        if (requestCode == PermissionRequester.REQUEST_CODE) {
            // and check if all permissions were granted
            if (grantResults.length > 0) {
                // each request counts its own grants
                grantedCount = 0;
                // launchCamera runs only when every entry was granted, because the count equals
                // the array length only on the final pass. For example, three grants reach 3 at
                // index 2. Any denial shows a toast for that permission and the camera stays
                // closed.
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // permission for this item is denied
                        permissionHelper.showPermissionToast(permissions[i]);
                    }
                    else {
                        ++grantedCount;
                    }

                    if (grantedCount == grantResults.length) {
                        // all permissions granted: open the camera
                        launchCamera();
                    }
                }
            }
        }
    }

}

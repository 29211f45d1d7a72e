/*
 * Drives the phone-number login flow against a locally started test backend, using Robolectric.
 * From MainActivity's mine tab it opens LoginActivity, reads back the SMS code the backend
 * recorded, types it in, then checks the logged-in user in AppDataManager and again after
 * preferences are reloaded. Every test resets the static AppDataManager.loginUser before and
 * after, because the activities read and write that one shared user. The second test checks that
 * malformed phone numbers and codes are turned away on the device before any request goes out.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.LoginUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Running backend, used to read the last SMS code it recorded for a phone and to build
     * expected URLs from its base URL.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        TestBackend.loadAppData();
        // Starts each test logged out, so the mine tab shows its logged-out text whatever an
        // earlier test left behind.
        AppDataManager.loginUser = new LoginUser();
        TestBackend.clearAds();
    }

    @After
    public void tearDown() {
        // Leaves a logged-out user for later tests in the same JVM, since the login below stores
        // the user in static state.
        AppDataManager.loginUser = new LoginUser();
    }

    @Test
    public void phoneLoginFromMineTabAndRestoreAfterRestart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my).performClick();
        // The mine tab's views only exist after the tab click has been handled, so the nickname
        // view is polled for instead of read at once.
        TestBackend.waitFor(() -> main.findViewById(R.id.nickname) != null, 5000);
        final TextView nickname = main.findViewById(R.id.nickname);
        assertEquals("点击登录", nickname.getText().toString());

        main.findViewById(R.id.login).performClick();
        // Robolectric records started intents rather than launching them, so the login screen is
        // built by hand from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText phone = login.findViewById(R.id.input_phone_num);
        EditText code = login.findViewById(R.id.input_vaild_num);
        // Each third-party login button answers with the same toast and performs no login.
        for (int id : new int[]{R.id.weixin, R.id.qq, R.id.sina}) {
            login.findViewById(id).performClick();
            assertEquals("未开通", ShadowToast.getTextOfLatestToast());
        }

        phone.setText("13800138001");
        login.findViewById(R.id.getsms).performClick();
        TestBackend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Takes the code from the backend's record for this phone, as a user would read it from
        // the SMS.
        String sent = backend.lastSmsCode("13800138001");
        // After the code is requested, focus moves to the code field.
        assertTrue(login.findViewById(R.id.input_vaild_num).hasFocus());

        // Changes only the first digit so the code keeps its length but is wrong: "4821" becomes
        // "0821", and "0375" becomes "1375".
        code.setText(sent.startsWith("0") ? "1" + sent.substring(1) : "0" + sent.substring(1));
        login.findViewById(R.id.login).performClick();
        // A rejected code surfaces as the same busy toast as a server failure, and the user stays
        // logged out.
        TestBackend.waitFor(() -> "服务器繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(!AppDataManager.loginUser.isLoggedIn());

        code.setText(sent);
        login.findViewById(R.id.login).performClick();
        // A successful login finishes the login screen.
        TestBackend.waitFor(login::isFinishing, 5000);
        // 4 is the type the phone path records, the same value the profile tests pass to
        // UserInfoParser.handleUserInfo after a phone registration.
        assertEquals(4, AppDataManager.loginUser.getLoginType());
        // The mine tab is refreshed once the user's lists are loaded
        TestBackend.waitFor(() -> "用户8001".equals(nickname.getText().toString()), 5000);

        // An app restart reads the user back from preferences
        String uid = AppDataManager.loginUser.getUid();
        // Clearing the field proves that loadPrefs builds the user again from stored values rather
        // than reusing the object.
        AppDataManager.loginUser = null;
        AppDataManager.loadPrefs();
        assertTrue(AppDataManager.loginUser.isLoggedIn());
        assertEquals("用户8001", AppDataManager.loginUser.getNickname());
        assertEquals(uid, AppDataManager.loginUser.getUserId());
        // The stored avatar is a path on the backend, so the expected URL is the base URL joined
        // with that path.
        assertEquals(backend.baseUrl() + "/img/avatar_default.png", AppDataManager.loginUser.getAvatarUrl());
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.input_phone_num);
        EditText code = login.findViewById(R.id.input_vaild_num);
        code.setText("123456");
        // Bad numbers: empty, ten digits, eleven digits not starting with 1, and one containing a
        // letter.
        for (String bad : new String[]{"", "1380013800", "23800138002", "138001380a2"}) {
            phone.setText(bad);
            // Toasts are reset before each click so the assertion sees only the toast that click
            // produced.
            ShadowToast.reset();
            login.findViewById(R.id.getsms).performClick();
            assertEquals(bad, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            login.findViewById(R.id.login).performClick();
            assertEquals(bad, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // The number starting with 2 has the right length yet never reached the backend, because
        // no code was recorded for it.
        assertNull(backend.lastSmsCode("23800138002"));

        phone.setText("13800138002");
        // Bad codes: empty, too short, and one containing a letter.
        for (String bad : new String[]{"", "123", "12a4"}) {
            code.setText(bad);
            ShadowToast.reset();
            login.findViewById(R.id.login).performClick();
            assertEquals(bad, "请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        }
        // Four digits pass and go to the backend, which has sent this phone no code
        code.setText("1234");
        login.findViewById(R.id.login).performClick();
        TestBackend.waitFor(() -> "服务器繁忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The backend's refusal leaves the user logged out, just as a wrong code does.
        assertTrue(!AppDataManager.loginUser.isLoggedIn());
    }
}

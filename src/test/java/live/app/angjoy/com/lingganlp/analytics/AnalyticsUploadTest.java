/*
 * Follows analytics from the app's local database to the test backend's CountCommonBehaviour
 * records, which the test reads back by name. One test moves from the splash screen to the main
 * screen and waits for the splash's stay to be posted. The other writes rows straight into the
 * analyzes table. It then checks how starts pair with ends, which rows are sent and which stay
 * behind for a later run. Uploaded records carry the kind in "b", the duration in "e", the name in
 * "c", the params in "f" and a time in "d".
 */
package live.app.angjoy.com.lingganlp.analytics;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.ui.LogoActivity;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    /**
     * Kept so the helpers below can read every body the app has posted.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @Test
    public void splashStayReachesTheServerAfterTheScreenChange() throws Exception {
        // Taken before the splash starts, so uploaded() ignores records from earlier tests whose
        // "d" is older.
        final long since = System.currentTimeMillis();
        // Both permissions are granted before the splash is built, so it runs with them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found; polling goes on for up
        // to 30 s until the splash starts its next screen.
        TestBackend.waitFor(() -> (next[0] = shadowOf(logo.get()).getNextStartedActivity()) != null, 30000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Pausing the splash before MainActivity starts is the screen change that the stay record
        // is expected to follow.
        logo.pause();
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();

        // The upload timer first runs 5 s after the application starts, then once a minute.
        TestBackend.waitFor(() -> uploaded(since).containsKey("LogoActivity"), 75000);
        JSONObject splash = uploaded(since).get("LogoActivity");
        assertEquals("Activity", splash.getString("b"));
        // A positive "e" shows that a stay was measured, not just the start recorded.
        assertTrue(splash.getLong("e") > 0);
    }

    @Test
    public void pairsStartsWithEndsAndDeletesUpToTheLastEndAndTheClicks() throws Exception {
        final File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("lg_analyze.db");
        // The app creates the database and its analyzes table on its own threads, so both are
        // polled for before any row is written.
        TestBackend.waitFor(() -> dbFile.exists(), 10000);
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("lg_analyze.db", Context.MODE_PRIVATE, null);
        TestBackend.waitFor(() -> count(db, "sqlite_master WHERE name = 'analyzes'") == 1, 10000);
        // type 1/2 activity start/end, 3/4 fragment start/end, 5 click; one transaction, so an
        // upload run sees all rows or none
        Object[][] rows = {{1, "RuleZ", 900}, {1, "RuleA", 1000}, {3, "RuleF", 1100}, {4, "RuleF", 1600},
                {3, "RuleG", 1700}, {4, "RuleQ", 1750}, {5, "RuleClick", 1800}, {2, "RuleA", 4500},
                {1, "RuleB", 5000}, {3, "RuleH", 5100}, {5, "RuleLate", 5200}};
        db.beginTransaction();
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO analyzes(type, name, params, created) VALUES (?, ?, ?, ?)",
                    new Object[]{row[0], row[1], "p" + row[1], row[2]});
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // The upload timer first runs 5 s after the application starts, then once a minute.
        TestBackend.waitFor(() -> uploaded(0).containsKey("RuleLate"), 75000);
        // Each later record of a name overwrites an earlier one here, so the assertions check the
        // last value sent.
        Map<String, JSONObject> sent = uploaded(0);
        // RuleA pairs its start at 1000 with its end at 4500: 4500 - 1000 = 3500.
        assertEquals(3500, sent.get("RuleA").getLong("e"));
        assertEquals("Activity", sent.get("RuleA").getString("b"));
        // RuleF ends at 1600 after starting at 1100, giving 500.
        assertEquals(500, sent.get("RuleF").getLong("e"));
        assertEquals("Fragment", sent.get("RuleF").getString("b"));
        assertEquals("Click", sent.get("RuleClick").getString("b"));
        assertEquals("pRuleClick", sent.get("RuleClick").getString("f"));
        // RuleZ starts before the last end but never ends, so it is deleted unsent. RuleG and
        // RuleQ have different names and do not pair. RuleB and RuleH come after the last end and
        // still wait.
        for (String name : new String[]{"RuleZ", "RuleG", "RuleQ", "RuleB", "RuleH"}) {
            assertTrue(name, !sent.containsKey(name));
        }
        // Counted over every body, so a row that stayed in the table and was sent again by a later
        // run would show up as 2.
        assertEquals(1, occurrences("RuleA"));

        // Left for the next run: the rows after the last end that are not clicks
        List<String> left = new ArrayList<>();
        // Only the inserted names match 'Rule%', so rows the app records for itself do not count.
        Cursor c = db.rawQuery("SELECT name FROM analyzes WHERE name LIKE 'Rule%' ORDER BY id", null);
        while (c.moveToNext()) {
            left.add(c.getString(0));
        }
        c.close();
        db.close();
        assertEquals("[RuleB, RuleH]", left.toString());
    }

    /**
     * The from argument carries its own WHERE clause and is pasted after FROM as it stands.
     */
    private static int count(SQLiteDatabase db, String from) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + from, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The uploaded records by name, started at or after since. */
    private Map<String, JSONObject> uploaded(long since) throws Exception {
        Map<String, JSONObject> byName = new HashMap<>();
        for (JSONObject body : backend.counts("CountCommonBehaviour")) {
            JSONArray array = body.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                if (record.getLong("d") >= since) {
                    byName.put(record.getString("c"), record);
                }
            }
        }
        return byName;
    }

    /**
     * Unlike uploaded(), this applies no time filter and keeps duplicates, so every record of the
     * name is counted.
     */
    private int occurrences(String name) throws Exception {
        int n = 0;
        for (JSONObject body : backend.counts("CountCommonBehaviour")) {
            JSONArray array = body.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                n += name.equals(array.getJSONObject(i).getString("c")) ? 1 : 0;
            }
        }
        return n;
    }
}

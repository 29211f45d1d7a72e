/*
 * Records activity, fragment and click events in a local SQLite table and uploads them to the
 * server in periodic JSON batches. The log methods only put a record on an in-memory queue. The
 * thread started by init creates the analyzes table if it is absent, then takes records from the
 * queue one at a time and inserts each one. A timer task, also set up by init, reads every row,
 * pairs start and end rows into records that carry a stay duration, deletes the rows it used and
 * sends the batch. Records logged before init stay on the queue until the insert thread starts.
 */
package live.app.angjoy.com.lingganlp.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 埋点管理<p>
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    private Context context;
    /**
     * Hands records from the log methods, on any caller thread, to the insert thread; the queue is
     * unbounded, so add does not block the caller.
     */
    private LinkedBlockingQueue<AnalyticsRecord> pendingQueue = new LinkedBlockingQueue<AnalyticsRecord>();
    /**
     * Made by init. A later init (a new application under Robolectric, which keeps this instance)
     * cancels the earlier one and schedules on a new timer.
     */
    private Timer timer;

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Each caller gets its own handle to the same file and closes it when done; the lock covers
     * only the open call.
     */
    private SQLiteDatabase openDatabase() {
        synchronized (this) {
            return context.openOrCreateDatabase("lg_analyze.db", Context.MODE_PRIVATE, null);
        }
    }

    public void init(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsRecord record;
                SQLiteDatabase db = openDatabase();
                // Counts matching sqlite_master rows so that the table is created only when none
                // exists.
                Cursor resultSet = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                        new String[]{"table", "analyzes"});
                boolean tableExisted = false;
                if (resultSet.moveToFirst()) {
                    tableExisted = resultSet.getInt(0) > 0;
                }
                resultSet.close();
                if (!tableExisted) {
                    db.execSQL("CREATE TABLE analyzes(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "type SMALLINT, name VARCHAR, params VARCHAR, created BIGINT)");
                }
                db.close();
                // Runs for the life of the process; take blocks until a log method queues a
                // record.
                for (; ; ) {
                    record = null;
                    try {
                        record = pendingQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // record is still null when take was interrupted, so the loop waits again
                    // instead of inserting.
                    if (record == null) {
                        continue;
                    }
                    db = openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("type", record.getType());
                    values.put("name", record.getName());
                    values.put("params", record.getParams());
                    values.put("created", record.getTime());
                    // Waits in 10 ms steps while the database reports a lock, and only then
                    // inserts.
                    while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    db.insert("analyzes", null, values);
                    db.close();
                }
            }
        }).start();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First run is 5 seconds after init, then every 60 seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SQLiteDatabase db = openDatabase();
                Cursor resultSet = db.rawQuery("SELECT * FROM analyzes", null);
                List<AnalyticsRecord> analyzes = new ArrayList<AnalyticsRecord>();
                Set<Integer> ids = new HashSet<Integer>();
                List<AnalyticsRecord> waitForFinishFragmentAnalyzes = new ArrayList<AnalyticsRecord>();
                Map<String, AnalyticsRecord> open = new HashMap<String, AnalyticsRecord>();
                // Latest activity start that has not been matched yet; a later type 1 row replaces
                // it, so an unmatched start is never uploaded.
                AnalyticsRecord pendingActivityStart = null;
                // Id of the last activity end row seen, whether or not it matched; every non-click
                // row up to this id is deleted below.
                int pendingActivityEndId = 0;
                while (resultSet.moveToNext()) {
                    AnalyticsRecord record = new AnalyticsRecord(resultSet);
                    // Type codes follow the log methods: 1 activity start, 2 activity end, 3
                    // fragment start, 4 fragment end, 5 click.
                    if (record.getType() == 1) {
                        pendingActivityStart = record;
                    } else if (record.getType() == 2) {
                        pendingActivityEndId = record.getId();
                        if (pendingActivityStart != null) {
                            // Example: start of MainActivity at 1000 and end of MainActivity at
                            // 4000 gives stay 3000; the activity record is emitted together with
                            // every fragment pair closed since.
                            if (record.getName().equals(pendingActivityStart.getName())) {
                                pendingActivityStart.setStay(record.getTime() - pendingActivityStart.getTime());
                                analyzes.add(pendingActivityStart);
                                if (waitForFinishFragmentAnalyzes.size() > 0) {
                                    analyzes.addAll(waitForFinishFragmentAnalyzes);
                                }
                                waitForFinishFragmentAnalyzes.clear();
                                // Fragment starts still open when the activity ends are dropped.
                                open.clear();
                                pendingActivityStart = null;
                            }
                        }
                    } else if (record.getType() == 3) {
                        open.put(record.getName(), record);
                    } else if (record.getType() == 4) {
                        // A fragment end with no open start of the same name is ignored.
                        AnalyticsRecord value = open.get(record.getName());
                        open.remove(record.getName());
                        if (value != null) {
                            value.setStay(record.getTime() - value.getTime());
                            waitForFinishFragmentAnalyzes.add(value);
                        }
                    } else if (record.getType() == 5) {
                        analyzes.add(record);
                        ids.add(record.getId());
                    }
                }
                resultSet.close();
                String sql = "";
                // Example: rows 1 start A, 2 fragment start, 3 fragment end, 4 end A, 5 start B
                // give id 4, so rows 1 to 4 are deleted and row 5 is read again on the next run.
                if (pendingActivityEndId > 0) {
                    sql = "(type < 5 and id <= " + pendingActivityEndId + ")";
                }
                // Click rows are deleted by id; with the example above and clicks 7 and 9 the
                // clause becomes (type < 5 and id <= 4) or id in ('7','9').
                if (ids.size() > 0) {
                    StringBuilder append = new StringBuilder();
                    if (!sql.equals("")) {
                        append.append(" or ");
                    }
                    append.append("id in (");
                    for (Integer id : ids) {
                        append.append('\'');
                        append.append(id);
                        append.append('\'');
                        append.append(',');
                    }
                    // Removes the comma after the last id.
                    append.deleteCharAt(append.length() - 1);
                    sql += append.append(')').toString();
                }
                if (!sql.equals("")) {
                    while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("analyze", "analyze sqL:" + sql);
                    db.delete("analyzes", sql, null);
                }
                db.close();
                // The delete above still runs when there is nothing to upload.
                if (analyzes.size() == 0) {
                    return;
                }

                JSONArray jsonArray = new JSONArray();

                // Each object uses the keys a to f for user id, type label, name, time, stay and
                // params.
                for (AnalyticsRecord record : analyzes) {
                    Log.d("analyze", "analyze log -> id:" + record.getId() + ",type:"
                            + typeLabel(record.getType()) + ",name:" + record.getName()
                            + ",time:" + record.getTime() + ",stay:" + record.getStay());
                    try {
                        JSONObject jb = new JSONObject();
                        jb.put("a", AppDataManager.userId);
                        jb.put("b", typeLabel(record.getType()));
                        jb.put("c", record.getName());
                        jb.put("d", record.getTime());
                        jb.put("e", record.getStay());
                        jb.put("f", record.getParams());
                        jsonArray.put(jb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One upload with every record of this run.
                try {
                    // Rows were deleted above, so this batch is not read from the table again
                    // whatever the call returns.
                    ServerApi.getInstance().countCommonBehaviour(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 5000, 60000L);
    }

    /**
     * The name is the context's simple class name; logActivityEnd derives it the same way, which
     * is what lets the flush pair them.
     */
    public void logActivityStart(Context context) {
        AnalyticsRecord record = new AnalyticsRecord();
        record.setType(1);
        record.setName(context.getClass().getSimpleName());
        record.setTime(System.currentTimeMillis());
        pendingQueue.add(record);
    }

    public void logActivityEnd(Context context) {
        AnalyticsRecord record = new AnalyticsRecord();
        record.setType(2);
        record.setName(context.getClass().getSimpleName());
        record.setTime(System.currentTimeMillis());
        pendingQueue.add(record);
    }

    /**
     * Fragment start and end are paired by name; a second start with the same name replaces the
     * first one.
     */
    public void logFragmentStart(String name) {
        AnalyticsRecord record = new AnalyticsRecord();
        record.setType(3);
        record.setName(name);
        record.setTime(System.currentTimeMillis());
        pendingQueue.add(record);
    }

    public void logFragmentEnd(String name) {
        AnalyticsRecord record = new AnalyticsRecord();
        record.setType(4);
        record.setName(name);
        record.setTime(System.currentTimeMillis());
        pendingQueue.add(record);
    }

    /**
     * Only clicks carry params; the other log methods leave them unset.
     */
    public void logClick(String name, String params) {
        AnalyticsRecord record = new AnalyticsRecord();
        record.setType(5);
        record.setName(name);
        record.setTime(System.currentTimeMillis());
        record.setParams(params);
        pendingQueue.add(record);
    }

    /**
     * Label sent as key b; an unknown type gives null.
     */
    private String typeLabel(int type) {
        switch (type) {
            case 1:
            case 2:
                return "Activity";
            case 3:
            case 4:
                return "Fragment";
            case 5:
                return "Click";
            default:
                return null;
        }
    }
}

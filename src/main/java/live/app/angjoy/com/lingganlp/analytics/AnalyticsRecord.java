/*
 * One analytics event, built either by the log methods of AnalyticsManager or from a row of the
 * analyzes table. stay is not a column; it is set only when the flush pairs a start with its end.
 */
package live.app.angjoy.com.lingganlp.analytics;

import android.database.Cursor;

class AnalyticsRecord {
    private int id;//id
    private int type;//类型
    private String name;//名称
    private long time;//时间
    private long stay;//停留时间
    private String params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        // Returns an empty string instead of null, so the flush can call equals on it and put it
        // into JSON.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStay() {
        return stay;
    }

    public void setStay(long stay) {
        this.stay = stay;
    }

    public String getParams() {
        return params == null ? "" : params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public AnalyticsRecord() {

    }

    /**
     * Indexes follow the column order of the table, id, type, name, params, created, so the cursor
     * must come from SELECT * on analyzes.
     */
    public AnalyticsRecord(Cursor cursor) {
        id = cursor.getInt(0);
        type = cursor.getInt(1);
        name = cursor.getString(2);
        params = cursor.getString(3);
        time = cursor.getLong(4);
    }
}

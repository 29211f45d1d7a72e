/*
 * Parses the home likes row into KeyValue pairs in server order; entries is final and only
 * appended to, so a second parseJson adds to the first result.
 */
package live.app.angjoy.com.lingganlp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The home likes row: {"title", "entries": [{"key": image URL, "value": caption}]}. */
public class KeyValueListResponse {

    private String title;
    private final List<KeyValue> entries = new ArrayList<>();

    public void parseJson(JSONObject json) throws JSONException {
        title = json.getString("title");
        JSONArray array = json.getJSONArray("entries");
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // Entries are added one by one, so a bad entry throws with the earlier ones already
            // kept.
            entries.add(new KeyValue(entry.getString("key"), entry.getString("value")));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<KeyValue> getEntries() {
        return entries;
    }
}

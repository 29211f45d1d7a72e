/*
 * Parses the home topic row into Tag objects in server order; tags is final and only appended to,
 * so parsing twice stacks both results.
 */
package live.app.angjoy.com.lingganlp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The home topic row: {"title", "tags": [{"label": image URL, "type": topic id, "value": caption}]}. */
public class TagListResponse {

    private String title;
    private final List<Tag> tags = new ArrayList<>();

    public void parseJson(JSONObject json) throws JSONException {
        title = json.getString("title");
        JSONArray array = json.getJSONArray("tags");
        for (int i = 0; i < array.length(); i++) {
            JSONObject tag = array.getJSONObject(i);
            // All three keys are required and type must read as an int; a failure partway through
            // keeps the tags already added.
            tags.add(new Tag(tag.getString("label"), tag.getInt("type"), tag.getString("value")));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<Tag> getTags() {
        return tags;
    }
}

/*
 * Parses the home focus row: a required title and one required lesson, wrapped in a VideoInfo.
 */
package live.app.angjoy.com.lingganlp.model;

import live.app.angjoy.com.lingganlp.json.parser.LessonParser;

import org.json.JSONException;
import org.json.JSONObject;

/** The home focus row: {"title", "item": lesson}. */
public class ItemResponse {

    private String title;
    private VideoInfo item;

    public void parseJson(JSONObject json) throws JSONException {
        title = json.getString("title");
        // A missing or malformed item throws after the title has already been set.
        item = new VideoInfo(LessonParser.parseLesson(json.getJSONObject("item")));
    }

    public String getTitle() {
        return title;
    }

    public VideoInfo getItem() {
        return item;
    }
}

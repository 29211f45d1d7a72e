/*
 * Parses one home row of videos, wrapping each lesson from LessonParser in a VideoInfo; parseJson
 * appends to items, so calling it twice on one object doubles the row.
 */
package live.app.angjoy.com.lingganlp.model;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.json.parser.LessonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A home row of videos: {"title", "subtitle" (the album's search word), "items": [lesson]}. */
public class ItemGroup {

    private String title;
    private String subtitle;
    private LinkedList<VideoInfo> items = new LinkedList<>();

    public void parseJson(JSONObject json) throws JSONException {
        title = json.getString("title");
        // A missing subtitle becomes an empty string, while title and items are required.
        subtitle = json.optString("subtitle");
        JSONArray array = json.getJSONArray("items");
        // parseLessons builds its whole list first, so a bad entry throws before any VideoInfo is
        // added, though the title is already set.
        for (Lesson lesson : LessonParser.parseLessons(array)) {
            items.add(new VideoInfo(lesson));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public LinkedList<VideoInfo> getItems() {
        return items;
    }
}

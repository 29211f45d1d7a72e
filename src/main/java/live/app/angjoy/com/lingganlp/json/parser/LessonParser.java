/*
 * Builds Lesson beans from server JSON, mapping snake_case keys onto the bean's fields;
 * ExerciseParser, ItemGroup and ItemResponse all go through here.
 */
package live.app.angjoy.com.lingganlp.json.parser;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonParser {

    public static List<Lesson> parseLessons(JSONArray array) throws JSONException {
        List<Lesson> lessons = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            // One malformed entry throws and discards the whole list.
            lessons.add(parseLesson(array.getJSONObject(i)));
        }
        return lessons;
    }

    /** Name and size are required; VideoInfo needs both. */
    public static Lesson parseLesson(JSONObject json) throws JSONException {
        Lesson lesson = new Lesson();
        // Only id, name and size use the get methods, so only their absence throws.
        lesson.setId(json.getInt("id"));
        lesson.setVideoName(json.getString("name"));
        // Optional text fields become empty strings when absent, and numbers become 0.
        lesson.setVideoAuthor(json.optString("author"));
        lesson.setVideoTime(json.optString("time"));
        lesson.setVideoSize(json.getString("size"));
        lesson.setNetUrl(json.optString("url"));
        lesson.setPicurl(json.optString("pic"));
        lesson.setPicurlBig(json.optString("pic_big"));
        lesson.setContent(json.optString("content"));
        lesson.setShareNum(json.optInt("share_num"));
        lesson.setDownloadNum(json.optInt("download_num"));
        lesson.setPraiseNum(json.optInt("praise_num"));
        // optLong keeps sizes beyond the int range.
        lesson.setFilesize(json.optLong("filesize"));
        lesson.setPreviewCount(json.optInt("preview_num"));
        lesson.setCommentCount(json.optInt("comment_num"));
        // Any value other than 1, including a missing key, gives false; for example 0 and 2 both
        // read as not passed.
        lesson.setPassed(json.optInt("passed") == 1);
        lesson.setPosition(json.optInt("position"));
        lesson.setSortIndex(json.optInt("sort_index"));
        return lesson;
    }
}

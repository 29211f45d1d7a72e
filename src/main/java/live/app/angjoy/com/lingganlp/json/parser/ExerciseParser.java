/*
 * Turns topic JSON into TopicGroup.Exercise objects, reusing LessonParser for each topic's
 * lessons; any error aborts the whole array with a JSONException.
 */
package live.app.angjoy.com.lingganlp.json.parser;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.api.data.TopicGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseParser {

    public static List<TopicGroup.Exercise> parseExercises(JSONArray array) throws JSONException {
        List<TopicGroup.Exercise> exercises = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            exercises.add(parseExercise(array.getJSONObject(i)));
        }
        return exercises;
    }

    public static TopicGroup.Exercise parseExercise(JSONObject json) throws JSONException {
        TopicGroup.Exercise exercise = new TopicGroup.Exercise();
        // id and type are required and throw JSONException when missing; the other fields fall
        // back to defaults.
        exercise.setId(json.getInt("id"));
        exercise.setType(json.getInt("type"));
        // A topic without state counts as 1.
        exercise.setState(json.optInt("state", 1));
        exercise.setTitle(json.optString("title"));
        exercise.setMemo(json.optString("memo"));
        exercise.setCoverUrl(json.optString("cover_url"));
        exercise.setImageUrl(json.optString("image_url"));
        JSONArray lessons = json.optJSONArray("lessons");
        // Without a lessons array the topic keeps its empty list rather than null.
        if (lessons != null) {
            exercise.getLessons().addAll(LessonParser.parseLessons(lessons));
        }
        return exercise;
    }
}

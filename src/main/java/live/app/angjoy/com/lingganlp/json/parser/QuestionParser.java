/*
 * Parses the banner array into the mixed list that BannerData holds, with topics built by
 * ExerciseParser and ad slots kept as Integers, in server order.
 */
package live.app.angjoy.com.lingganlp.json.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionParser {

    /**
     * Banner entries: an object is a topic, a plain number an ad slot kept as an Integer. The
     * list is mutable, since ad slots are later replaced by ads.
     */
    public static List<Object> parseQuestions(JSONArray array) throws JSONException {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object entry = array.get(i);
            if (entry instanceof JSONObject) {
                items.add(ExerciseParser.parseExercise((JSONObject) entry));
            } else {
                // Anything that is not an object must read as an int, or getInt throws and the
                // whole parse fails.
                items.add(array.getInt(i));
            }
        }
        return items;
    }
}

/*
 * Copies a JSON array of strings into an ArrayList in order; an entry that getString cannot read
 * throws and ends the parse.
 */
package live.app.angjoy.com.lingganlp.json.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WordParser {

    public static List<String> parseWords(JSONArray array) throws JSONException {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            words.add(array.getString(i));
        }
        return words;
    }
}

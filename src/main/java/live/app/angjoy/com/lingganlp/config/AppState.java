package live.app.angjoy.com.lingganlp.config;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.api.lesson.Lesson;

/** State handed between screens. */
public class AppState {
    /** The lessons of the topic last opened. */
    public static LinkedList<Lesson> ringItems;
    /** The search text for the search result screen. */
    public static String searchText;
}

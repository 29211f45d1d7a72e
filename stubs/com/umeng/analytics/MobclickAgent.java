// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), written from the project's
// callers (LiveApplication.logEvent / logEventWithParams). Nothing is sent anywhere; each event is
// kept in the static list events so it can be checked.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event; params is null for onEvent(Context, String). */
    public static class Event {
        public final String id;
        public final Map<String, String> params;

        Event(String id, Map<String, String> params) {
            this.id = id;
            this.params = params;
        }
    }

    /** Every event in the order it was logged. Some callers log from worker threads. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /**
     * Only appends to events, unlike Umeng's MobclickAgent, which reports the event to its
     * service.
     */
    public static void onEvent(Context context, String id) {
        events.add(new Event(id, null));
    }

    public static void onEvent(Context context, String id, Map<String, String> params) {
        // A copy, because callers may keep changing their map
        events.add(new Event(id, new HashMap<String, String>(params)));
    }
}

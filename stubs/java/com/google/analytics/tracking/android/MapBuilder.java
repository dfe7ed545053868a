// Stand-in for the Google Analytics v3 SDK's MapBuilder, which no registry serves: collects an
// event's category, action, label and value into a map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.fields.put("&t", "event");
        builder.fields.put("&ec", category);
        builder.fields.put("&ea", action);
        if (label != null) {
            builder.fields.put("&el", label);
        }
        if (value != null) {
            builder.fields.put("&ev", value.toString());
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}

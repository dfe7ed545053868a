// Stand-in for the Google Analytics v3 SDK's EasyTracker, which no registry serves: one shared
// instance that only logs each hit it is sent.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params) {
        Log.i("EasyTracker", "send: " + params);
    }
}

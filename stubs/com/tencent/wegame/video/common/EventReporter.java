// Stand-in for the app's analytics reporter, which can't be had here: it writes each event and its
// properties to the log.
package com.tencent.wegame.video.common;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public final class EventReporter {
    private static final String TAG = "EventReporter";

    private EventReporter() {
    }

    public static void report(Context context, String event, Properties properties) {
        Log.i(TAG, event + " " + properties);
    }
}

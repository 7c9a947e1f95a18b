// Stand-in for the vendor check-in library (no artifact is served): an event of named values that
// publish() writes through the content resolver to the check-in provider authority below.
// Tests register a provider under that authority to read the events back.
package com.motorola.android.checkin.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckinEventWrapper {
    public static final Uri CONTENT_URI = Uri.parse("content://com.motorola.android.server.checkin/events");

    private final String tag;
    private final String event;
    private final String version;
    private final long timestamp;
    private final Map<String, String> values = new LinkedHashMap<>();

    public CheckinEventWrapper(String tag, String event, String version, long timestamp) {
        this.tag = tag;
        this.event = event;
        this.version = version;
        this.timestamp = timestamp;
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public void publish(ContentResolver resolver) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            body.append('[').append(e.getKey()).append('=').append(e.getValue()).append(']');
        }
        ContentValues row = new ContentValues();
        row.put("tag", tag);
        row.put("event", event);
        row.put("version", version);
        row.put("timestamp", timestamp);
        row.put("data", body.toString());
        resolver.insert(CONTENT_URI, row);
    }
}

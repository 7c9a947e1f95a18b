// Stands in for the system call log provider (authority call_log, content://call_log/calls): the
// calls table in an in-memory SQLite database.
package com.motorola.cn.stubs;

public class CallLogProviderStandIn extends TableProviderStandIn {
    public CallLogProviderStandIn() {
        super("calls", "/calls", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, countryiso TEXT,"
                + " geocoded_location TEXT, is_read INTEGER, presentation INTEGER DEFAULT 1,"
                + " subscription_component_name TEXT, subscription_id TEXT,"
                + " features INTEGER NOT NULL DEFAULT 0, data_usage INTEGER, transcription TEXT,"
                + " post_dial_digits TEXT NOT NULL DEFAULT '', via_number TEXT NOT NULL DEFAULT '',"
                + " transcription_state INTEGER NOT NULL DEFAULT 0)");
    }
}

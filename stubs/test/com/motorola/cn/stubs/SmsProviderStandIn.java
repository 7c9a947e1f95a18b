// Stands in for the Telephony SMS provider (authority sms, content://sms): the sms table in an
// in-memory SQLite database; the sort order is passed to SQLite as given, so "date_sent ASC
// LIMIT 1" works as on a phone.
package com.motorola.cn.stubs;

public class SmsProviderStandIn extends TableProviderStandIn {
    public SmsProviderStandIn() {
        super("sms", "", "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER, body TEXT, subject TEXT, protocol INTEGER, sub_id INTEGER DEFAULT -1)");
    }
}

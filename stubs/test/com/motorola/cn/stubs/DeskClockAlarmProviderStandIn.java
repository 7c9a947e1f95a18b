// Stands in for the vendor clock app's alarm provider (authority
// com.motorola.cn.deskclock.alarmclock, PRC builds), which takes restored alarms at its root URI:
// one alarms table in an in-memory SQLite database with the columns the restore writes.
package com.motorola.cn.stubs;

public class DeskClockAlarmProviderStandIn extends TableProviderStandIn {
    public static final String AUTHORITY = "com.motorola.cn.deskclock.alarmclock";

    public DeskClockAlarmProviderStandIn() {
        super("alarms", "", "CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " enable INTEGER, hour INTEGER, minute INTEGER, label TEXT, ringtone TEXT,"
                + " isNeedSnooze INTEGER, snoozeMinute INTEGER, vibrate INTEGER, repeatSchedule INTEGER)");
    }
}

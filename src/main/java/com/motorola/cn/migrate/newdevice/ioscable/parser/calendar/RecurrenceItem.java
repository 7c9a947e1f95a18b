/*
 * Holds one recurrence row read for a calendar event and turns it into an RFC 5545 style RRULE
 * string. toRRule builds FREQ, INTERVAL and WKST, then an optional COUNT and an optional BYDAY, in
 * that order. Two private helpers map Calendar day constants and a weekday bitmask to two-letter
 * day codes.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

import java.util.Calendar;

public class RecurrenceItem {
    private int rowID;           // ROWID
    private int frequency;  // 1=DAILY, 2=WEEKLY, 3=MONTHLY, 4=YEARLY
    private int interval;   // 每隔几天/周/月/年
    private int week_start; // Calendar.SUNDAY等
    private int count;      // 0=无限
    private long end_date;  // end_date_p
    private String end_date_tz;
    private int by_month_months;
    private int owner_id;
    private int byDayMask;

    public RecurrenceItem(int rowID, int frequency, int interval, int week_start,
                          int count, long end_date, String end_date_tz,
                          int by_month_months, int owner_id, int byDayMask) {
        this.rowID = rowID;
        this.frequency = frequency;
        this.interval = interval;
        this.week_start = week_start;
        this.count = count;
        this.end_date = end_date;
        this.end_date_tz = end_date_tz;
        this.by_month_months = by_month_months;
        this.owner_id = owner_id;
        this.byDayMask = byDayMask;
    }

    /**
     * Frequency values outside 1 to 4 fall back to DAILY. For frequency 2, interval 1, count 0 and
     * mask 34, the result is FREQ=WEEKLY;INTERVAL=1;WKST=xx;BYDAY=MO,FR. COUNT is left out because
     * zero or negative counts are omitted.
     */
    public String toRRule() {
        StringBuilder sb = new StringBuilder();
        sb.append("FREQ=");
        switch (frequency) {
            case 1: sb.append("DAILY"); break;
            case 2: sb.append("WEEKLY"); break;
            case 3: sb.append("MONTHLY"); break;
            case 4: sb.append("YEARLY"); break;
            default: sb.append("DAILY"); break;
        }
        sb.append(";INTERVAL=").append(interval);
        // The week start comes from a default Calendar instance, so the WKST part follows the
        // device's default locale.
        int WEEK_START = java.util.Calendar.getInstance().getFirstDayOfWeek();
        sb.append(";WKST=").append(weekDayString(WEEK_START));
        if(count>0)
            sb.append(";COUNT=").append(count);
        if (byDayMask != 0) {
            sb.append(";BYDAY=").append(maskToWeekdays(byDayMask));
        }
        return sb.toString();
    }

    /**
     * Maps a java.util.Calendar day constant, where SUNDAY is 1 and SATURDAY is 7, to its
     * two-letter code; any other value yields MO.
     */
    private String weekDayString(int day) {
        switch (day) {
            case Calendar.MONDAY: return "MO";
            case Calendar.TUESDAY: return "TU";
            case Calendar.WEDNESDAY: return "WE";
            case Calendar.THURSDAY: return "TH";
            case Calendar.FRIDAY: return "FR";
            case Calendar.SATURDAY: return "SA";
            case Calendar.SUNDAY: return "SU";
            default: return "MO";
        }
    }

    /**
     * Walks bits 0 to 6 from low to high, so codes come out Sunday-first and comma-separated; for
     * mask 34 (bits 1 and 5) it returns MO,FR. Higher bits are ignored, so a mask with only high
     * bits gives an empty string.
     */
    private String maskToWeekdays(int mask) {
        // bit 0=Sunday ... bit 6=Saturday
        String[] days = {"SU","MO","TU","WE","TH","FR","SA"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                if (sb.length() > 0) sb.append(',');
                sb.append(days[i]);
            }
        }
        return sb.toString();
    }
}

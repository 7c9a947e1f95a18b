package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.motorola.cn.devicemigration.brcommon.BRCommon;
import com.motorola.cn.migrate.newdevice.ioscable.parser.Parser;
import com.motorola.cn.migrate.newdevice.ioscable.parser.ProgressUpdater;
import com.motorola.cn.migrate.universal.DMLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CalendarParser extends Parser {
    private static final String TAG = "CalendarParser";

    private static final int INDEX_CALENDAR_ROWID = 0;
    private static final int INDEX_CALENDAR_FLAGS = 3;
    private static final int INDEX_CALENDAR_EXTERNAL_ID = 9;

    private static final int INDEX_EVENT_ROWID = 0;
    private static final int INDEX_EVENT_SUMMARY = 1;
    private static final int INDEX_EVENT_LOCATION_ID = 2;
    private static final int INDEX_EVENT_DESCRIPTION = 4;
    private static final int INDEX_EVENT_START_DATE = 5;
    private static final int INDEX_EVENT_START_TIMEZONE = 6;
    private static final int INDEX_EVENT_END_DATE = 7;
    private static final int INDEX_EVENT_END_TIMEZONE = 8;
    private static final int INDEX_EVENT_ALL_DAY = 9;
    private static final int INDEX_EVENT_CALENDAR_ID = 10;
    private static final int INDEX_EVENT_HAS_RECURRENCES = 33;
    private static final int INDEX_EVENT_HAS_ATTENDEES = 34;

    public static final long BASE_TIME = 978307200L; // 2001年的时间戳

    private ContentResolver contentResolver;
    private int eventsCount = 0;
    private long calendarDBFileSize = 0;
    static private final SimpleDateFormat RRULE_UTC_FORMAT =
            new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", java.util.Locale.US);
    static private final SimpleDateFormat RRULE_DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd", java.util.Locale.US);

    static {
        java.util.TimeZone utc = java.util.TimeZone.getTimeZone("UTC");
        RRULE_UTC_FORMAT.setTimeZone(utc);
        RRULE_DATE_FORMAT.setTimeZone(utc);
    }

    public CalendarParser(ContentResolver contentResolver, ProgressUpdater progressUpdater) {
        super(progressUpdater);
        this.contentResolver = contentResolver;
        parserType = 0;
    }

    @Override
    public int parse(String path) {
        if (!new File(path).exists()) {
            DMLog.INSTANCE.e(TAG, path + " does not existed.");
            return -1;
        }
        String calendarDBPath = path + "/HomeDomain/Library/Calendar/Calendar.sqlitedb";
        DMLog.INSTANCE.v(TAG, "Calendar DB File: " + calendarDBPath);
        File file = new File(calendarDBPath);
        if (!file.exists()) {
            DMLog.INSTANCE.e(TAG, calendarDBPath + " does not existed");
            return -1;
        }
        calendarDBFileSize = file.length();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(calendarDBPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            DMLog.INSTANCE.e(TAG, "Fail to open db with error: " + e.toString());
            return -2;
        }
        try {
            if (db != null) {
                updateProgress(10);
                Cursor calendarCursor = db.rawQuery("select * from Calendar",null);
                if (calendarCursor == null) {
                    DMLog.INSTANCE.e(TAG, "cursor is null for accounts");
                    return -3;
                }
                updateProgress(20);
                // 查询日历
                ArrayList<Integer> cList = new ArrayList<>();
                while (calendarCursor.moveToNext()) {
                    int calendarStatus = ifNeedSyncCalendar(calendarCursor);
                    if (calendarStatus >= 0) {
                        cList.add(calendarStatus);
                    }
                }
                calendarCursor.close();
                if (cList.size() > 0) {
                    updateProgress(55);
                    eventsCount = 0;
                    int returnStatus = 0;
                    for (int i = 0; i < cList.size(); i++) {
                        Cursor eventCursor = db.rawQuery("select * from CalendarITEM where calendar_id=?", new String[]{cList.get(i)+""});  //遍历每个日程
                        if (eventCursor != null) {
                            updateProgress(65);
                            while (eventCursor.moveToNext()) {
                                int status = parseEvent(db, eventCursor);
                                if (status != 0) {
                                    DMLog.INSTANCE.e(TAG, "Fail to parse " + cList.get(i));
                                    returnStatus = -5;
                                    break;
                                }
                                eventsCount++;
                            }
                            eventCursor.close();
                            DMLog.INSTANCE.d(TAG, "Succeed to parse " + eventsCount + " events");
                        } else {
                            DMLog.INSTANCE.e(TAG, "cursor is null for events");
                            returnStatus = -3;
                        }
                    }
                    updateProgress(100);
                    return returnStatus;
                } else {
                    DMLog.INSTANCE.e(TAG, "Do not need to sync. Return.");
                    return 0;
                }
            } else {
                return 0;
            }
        } catch (SQLiteException e) {
            DMLog.INSTANCE.e(TAG, "Fail to open db with error: " + e.toString());
            return -2;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public int getCount() {
        DMLog.INSTANCE.d(TAG, "Events: " + eventsCount);
        return eventsCount;
    }

    @Override
    public long getFileSize() {
        return calendarDBFileSize;
    }

    //
    // Private Methods
    //
    private int parseEvent(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            int eventRowID = cursor.getInt(INDEX_EVENT_ROWID);
            String summary = cursor.getString(INDEX_EVENT_SUMMARY);
            int locationID = cursor.getInt(INDEX_EVENT_LOCATION_ID);
            int calendarID = cursor.getInt(INDEX_EVENT_CALENDAR_ID);
            String description = cursor.getString(INDEX_EVENT_DESCRIPTION);
            long startDate = cursor.getLong(INDEX_EVENT_START_DATE);
            String startTimezone = cursor.getString(INDEX_EVENT_START_TIMEZONE);
            long endDate = cursor.getLong(INDEX_EVENT_END_DATE);
            String endTimezone = cursor.getString(INDEX_EVENT_END_TIMEZONE);
            int allDay = cursor.getInt(INDEX_EVENT_ALL_DAY);
            int hasRecurrences = cursor.getInt(INDEX_EVENT_HAS_RECURRENCES);

            //重复数据标志
            boolean isRecurrence = false;

            // query location
            Location location = null;
            if (locationID != 0) {
                location = queryLocation(db, locationID);
            }

            // query recurrence
            RecurrenceItem recurrence = null;
            if (hasRecurrences != 0) {
                recurrence = queryRecurrence(db, eventRowID);
            }

            // query alarms
            ArrayList<Alarm> alarms = checkAlarm(db, eventRowID);
            long oriDate = BRCommon.INSTANCE.checkoutDefaultCalendar(contentResolver, true);
            List<EventModel> eventModels = new ArrayList<>();
            eventModels = filterData(eventModels, summary);
            for (EventModel eventModel : eventModels) {
                DMLog.INSTANCE.e(TAG, "标题:"+eventModel.getTitle()+" 开始日期:"+eventModel.getStartDate_calendar()+","+(startDate + BASE_TIME) * 1000L+" 结束日期:"+eventModel.getEndDate_calendar()+","+(endDate + BASE_TIME) * 1000L+""+" 定位Id:"+eventModel.getLocation_id_calendar()+","+locationID+","+eventModel.getCalendar_id_calendar()+","+calendarID+","+eventModel.getDescription_calendar()+","+description+""+" allDay:"+eventModel.getAll_day_calendar()+","+allDay+" 重复规则:"+eventModel.getRrule()+","+(recurrence==null?null: recurrence.toRRule()));
                // 所有字段（含 rrule）都一致才视为重复数据
                if(eventModel.getStartDate_calendar() == (startDate + BASE_TIME) * 1000L
                        && eventModel.getEndDate_calendar() == (endDate + BASE_TIME) * 1000L
                        && eventModel.getLocation_id_calendar() == locationID
                        && Objects.equals(eventModel.getDescription_calendar(), description)
                        && eventModel.getAll_day_calendar() == allDay
                        && Objects.equals(eventModel.getRrule(), (recurrence==null?null: recurrence.toRRule()))
                        && eventModel.getCalendar_id_calendar() == oriDate){
                    isRecurrence = true;
                    break;
                }
            }
            if(isRecurrence){
                DMLog.INSTANCE.e(TAG,"有重复数据，不插入");
            } else {
                int insertStatus = insertData(oriDate, summary, location, description, startDate, startTimezone, endDate, endTimezone, allDay, recurrence, alarms);
                if(insertStatus!=0){
                    return insertStatus;
                }
                return 0; // Success
            }
        }
        return 0;
    }

    private List<EventModel> filterData(List<EventModel> data,String titleFilter) {
        String[] projection = {
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.RRULE
        };

        String selection = CalendarContract.Events.TITLE+" = ?";
        String[] selectionArgs = new String[]{ titleFilter };

        String sortOrder = CalendarContract.Events.DTSTART + " ASC";
        Cursor cursor = contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);

        // 遍历结果集，获取事件信息
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                DMLog.INSTANCE.d(TAG,"标题："+title);
                long dtstart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                long dtend = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                int eventLocation = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                int calendarId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                int allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY));
                String rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.RRULE));
                data.add(new EventModel(title,dtstart,dtend,eventLocation,calendarId,description,allDay,rrule));
            }
            cursor.close();
        }
        return data;
    }

    private int ifNeedSyncCalendar(Cursor cursor) {
        if (cursor != null) {
            int calendarRowID = cursor.getInt(INDEX_CALENDAR_ROWID);
            int calendarFlags = cursor.getInt(INDEX_CALENDAR_FLAGS);
            String externalID = cursor.getString(INDEX_CALENDAR_EXTERNAL_ID);
            if (0 == calendarFlags) return calendarRowID;
            if (null != externalID) {
                DMLog.INSTANCE.d(TAG, "rowID: " + calendarRowID + " / externalId: " + externalID);
                boolean sync = true;
                if (externalID.endsWith("work/")) {
                    sync = true;
                } else if (externalID.endsWith("home/")) {
                    sync = true;
                } else if (externalID.endsWith("notification/")) {
                    sync = false;
                } else if (externalID.endsWith("inbox/")) {
                    sync = false;
                } else if (externalID.endsWith("__HolidayCalendar__")) {
                    sync = false;
                }
                if (sync)
                    return calendarRowID;
            }
        }
        return -1;
    }

    private int insertData(long oriDate, String summary, Location location, String description, long startDate, String startTimezone,
                           long endDate, String endTimezone, int allDay, RecurrenceItem recurrence, ArrayList<Alarm> alarms) {
        if (oriDate == 0) return -4;//oriDate为0，没有获取到默认calendar id，不再进行插入

        ContentValues contentValues = buildBaseValues(oriDate, summary, location, description, startDate, startTimezone, endTimezone, allDay);
        if (recurrence != null) {//有循环日期
            String rrule = buildRRuleWithUntil(recurrence, allDay);
            contentValues.put(CalendarContract.Events.RRULE, rrule);
            long durationSec = endDate - startDate;
            putDuration(contentValues, allDay, durationSec);
        } else { //无循环日期
            contentValues.put(CalendarContract.Events.DTEND, toUnixMillis(endDate));// 秒转毫秒
        }

        DMLog.INSTANCE.d(TAG,"values:"+contentValues);
        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
        DMLog.INSTANCE.d(TAG, "insert uri:"+uri);
        if (uri == null) return -5;
        else {
            long eventId = Long.parseLong(uri.getLastPathSegment());
            //插入相关提醒
            if (alarms != null && !alarms.isEmpty()) {
                insertAlarmsToReminder(eventId, alarms);
            }
        }
        return 0;
    }

    private ContentValues buildBaseValues(long oriDate, String summary, Location location, String description, long startDate, String startTimezone, String endTimezone,
                                          int allDay) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.CALENDAR_ID, oriDate);
        contentValues.put(CalendarContract.Events.TITLE, summary);
        if (location != null) {
            contentValues.put(CalendarContract.Events.EVENT_LOCATION, location.toLocation());
        }
        contentValues.put(CalendarContract.Events.DESCRIPTION, description);
        contentValues.put(CalendarContract.Events.DTSTART, toUnixMillis(startDate));// 秒转毫秒
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, startTimezone);
        contentValues.put(CalendarContract.Events.EVENT_END_TIMEZONE, endTimezone);
        contentValues.put(CalendarContract.Events.ALL_DAY, allDay);
        return contentValues;
    }

    private String buildRRuleWithUntil(RecurrenceItem recurrenceItem, int allDay) {
        String rrule = recurrenceItem.toRRule();
        long endSec = fetchRecurrenceEndSeconds(recurrenceItem);
        if (endSec <= 0) {
            return rrule;
        }
        long endMillis = toUnixMillis(endSec);
        String untilStr = allDay == 1
                ? RRULE_DATE_FORMAT.format(new java.util.Date(endMillis))
                : RRULE_UTC_FORMAT.format(new java.util.Date(endMillis));
        return rrule + ";UNTIL=" + untilStr;
    }

    private long fetchRecurrenceEndSeconds(RecurrenceItem item) {
        // 尝试多个可能的字段名
        String[] candidateNames = {"endDate", "mEndDate", "final_end_date", "end_date"};
        for (String name : candidateNames) {
            try {
                java.lang.reflect.Field field = item.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.getLong(item);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        return 0L;
    }

    private void putDuration(ContentValues values, int allDay, long durationSec) {
        if (allDay == 1) {
            int days = Math.round(durationSec / 86400.0F);
            values.put(CalendarContract.Events.DURATION, String.format(java.util.Locale.US, "P%dD", days));
        } else {
            values.put(CalendarContract.Events.DURATION, String.format(java.util.Locale.US, "P%dS", durationSec));
        }
    }

    // -------------- Query Location --------------
    private Location queryLocation(SQLiteDatabase db, int locationID) {
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from Location where ROWID=?",
                    new String[] {locationID + ""});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                int row = cursor.getInt(0);
                String title = cursor.getString(1);
                String address = cursor.getString(2);
                Location location = new Location(row, title, address);
                cursor.close();
                return location;
            }
        }
        return null;
    }

    // -------------- Query Recurrence --------------
    private RecurrenceItem queryRecurrence(SQLiteDatabase db, int owner_id) {
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from Recurrence where owner_id=?",
                    new String[]{String.valueOf(owner_id)});

            // 仅调试：把整行所有列打印出来
            String[] cols = cursor.getColumnNames();
            if (cursor != null && cursor.moveToFirst()) {
                StringBuilder sb = new StringBuilder("Recurrence row debug ⇒ ");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    sb.append('[').append(i).append(':')
                            .append(cursor.getColumnName(i)).append('=')
                            .append(cursor.getString(i))
                            .append("] ");
                }
                DMLog.INSTANCE.e(TAG, sb.toString());

                // ------- 正式解析 -------
                int rowid = cursor.getInt(0);
                int frequency = cursor.getInt(1);
                int interval = cursor.getInt(2);
                int end_type = cursor.getInt(3);
                int occurrence_count = cursor.getInt(4);
                long endDate = cursor.getLong(5);

                String by_day_nums = cursor.getString(6);

                long final_end_date = cursor.getLong(7);
                int week_start = cursor.getInt(9);

                int byDayMask = 0;
                int maskIdx = cursor.getColumnIndex("by_day_mask");
                if (maskIdx < 0)                                   // 字段不存在则改用 by_day_days
                    maskIdx = cursor.getColumnIndex("by_day_days");
                if (maskIdx >= 0) {
                    byDayMask = cursor.getInt(maskIdx);
                } else {
                    int specIdx = cursor.getColumnIndex("specifier");
                    if (specIdx >= 0) {
                        byDayMask = parseSpecifierToMask(cursor.getString(specIdx));
                    }
                }

                if (final_end_date != 0) endDate = final_end_date;

                RecurrenceItem recurrenceItem = new RecurrenceItem(
                        rowid, frequency, interval, end_type,
                        occurrence_count, endDate,
                        by_day_nums,           // specifier
                        week_start, owner_id,
                        byDayMask);            // by_day_mask
                cursor.close();
                return recurrenceItem;
            }
        }
        return null;
    }

    private int parseSpecifierToMask(String spec) {
        if (spec == null || !spec.startsWith("D=")) return 0; // 非周模式直接返回 0
        int mask = 0;
        String[] tokens = spec.substring(2).split(",");
        for (String t : tokens) {
            // 去掉前缀的数字 1MO → MO；1WE → WE；7SU → SU
            String code = t.replaceAll("\\d", "").trim();
            switch (code) {
                case "SU":  mask |= 1; break;
                case "MO":  mask |= 2; break;
                case "TU":  mask |= 4; break;
                case "WE":  mask |= 8; break;
                case "TH":  mask |= 0x10; break;
                case "FR":  mask |= 0x20; break;
                case "SA":  mask |= 0x40; break;
            }
        }
        return mask;
    }
    // -------------- Query Participant --------------
    private ArrayList<Participant> queryAttendees(SQLiteDatabase db,
                                                  int owerID, int calendarCreatorID, int personCreateID) {
        ArrayList<Participant> attendees = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from Participant where owner_id=?",
                    new String[]{String.valueOf(owerID)});
            if (cursor != null && cursor.moveToNext()) {
                while (cursor.moveToNext()) {
                    int person = cursor.getInt(0);
                    // skip self and organizer
                    if (person != calendarCreatorID && person != personCreateID) {
                        String mail = cursor.getString(10);
                        Participant participant = new Participant(owerID, mail);
                        attendees.add(participant);
                    }
                }
                cursor.close();
            }
        }
        return attendees;
    }

    // -------------- Query Alarm --------------
    private ArrayList<Alarm> checkAlarm(SQLiteDatabase db, int ownerID) {
        ArrayList<Alarm> alarms = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from Alarm where calendaritem_owner_id=?",
                    new String[]{String.valueOf(ownerID)});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    long triggerSeconds = cursor.getLong(2);
                    alarms.add(new Alarm(ownerID, -triggerSeconds));
                }
            }
        }
        return alarms;
    }

    private void insertAlarmsToReminder(long eventId, ArrayList<Alarm> alarms) {
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, alarm.minutes());
            values.put(CalendarContract.Reminders.EVENT_ID,eventId);
            values.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        }
    }

    private static long toUnixMillis(long iosSeconds) {
        return (iosSeconds + BASE_TIME) * 1000L;
    }
}

/*
 * Holds one calendar event's values as a plain mutable record. The constructor fills all eight
 * fields at once, and each field then has its own getter and setter with no checks or conversion.
 * No equals or hashCode is defined, so two instances holding the same values are unequal under
 * equals, and any comparison has to read the getters field by field.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

/**
 * 日程数据(用于比对)
 */
public class EventModel {

    /**
     * 标题
     */
    private String title;

    /**
     * 开始时间
     */
    private long startDate_calendar;

    /**
     * 结束时间
     */
    private long endDate_calendar;

    /**
     * 定位ID
     */
    private int location_id_calendar;

    /**
     * calendar_id
     */
    private int calendar_id_calendar;

    /**
     * 描述
     */
    private String description_calendar;

    /**
     * 全天
     */
    private int all_day_calendar;

    /**
     * 重复规则
     */
    private String rrule;

    /**
     * Returns the recurrence rule exactly as stored, which stays null if null was passed to the
     * constructor or setter.
     */
    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    /**
     * Assigns the arguments in order with no validation, so start may come after end and strings
     * may be null. The long times and int ids are stored as given, with no unit conversion.
     */
    public EventModel(String title, long startDate_calendar, long endDate_calendar, int location_id_calendar, int calendar_id_calendar, String description_calendar, int all_day_calendar, String rrule) {
        this.title = title;
        this.startDate_calendar = startDate_calendar;
        this.endDate_calendar = endDate_calendar;
        this.location_id_calendar = location_id_calendar;
        this.calendar_id_calendar = calendar_id_calendar;
        this.description_calendar = description_calendar;
        this.all_day_calendar = all_day_calendar;
        this.rrule = rrule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEndDate_calendar() {
        return endDate_calendar;
    }

    public void setEndDate_calendar(long endDate_calendar) {
        this.endDate_calendar = endDate_calendar;
    }

    public long getStartDate_calendar() {
        return startDate_calendar;
    }

    public void setStartDate_calendar(long startDate_calendar) {
        this.startDate_calendar = startDate_calendar;
    }

    public int getLocation_id_calendar() {
        return location_id_calendar;
    }

    public void setLocation_id_calendar(int location_id_calendar) {
        this.location_id_calendar = location_id_calendar;
    }

    public int getCalendar_id_calendar() {
        return calendar_id_calendar;
    }

    public void setCalendar_id_calendar(int calendar_id_calendar) {
        this.calendar_id_calendar = calendar_id_calendar;
    }

    public String getDescription_calendar() {
        return description_calendar;
    }

    public void setDescription_calendar(String description_calendar) {
        this.description_calendar = description_calendar;
    }

    /**
     * Returns the all-day flag as a raw int; nothing here restricts it to 0 or 1.
     */
    public int getAll_day_calendar() {
        return all_day_calendar;
    }

    public void setAll_day_calendar(int all_day_calendar) {
        this.all_day_calendar = all_day_calendar;
    }

}

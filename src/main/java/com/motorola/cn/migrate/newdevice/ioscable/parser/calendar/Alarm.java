/*
 * Pairs an owner id with a trigger interval. minutes() divides the interval by 60 with truncation
 * and maps any result below 1 to 0, so 90 gives 1 and -120 gives 0.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

public class Alarm {
    private int ownerID;
    private long triggerInterval;

    public Alarm(int ownerID, long triggerInterval) {
        this.ownerID = ownerID;
        this.triggerInterval = triggerInterval;
    }

    public long minutes() {
        long minutes = triggerInterval / 60;
        return minutes < 1 ? 0 : minutes;
    }
}

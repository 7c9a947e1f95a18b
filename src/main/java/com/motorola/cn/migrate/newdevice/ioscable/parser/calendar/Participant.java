/*
 * Pairs an owner id with an email taken from the property_ref argument.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

public class Participant {
    private int ownerID;
    private String email;

    public Participant(int ownerID, String property_ref) {
        this.ownerID = ownerID;
        this.email = property_ref;
    }

    @Override
    public String toString() {
        return email + "<" + email+ ">";
    }
}

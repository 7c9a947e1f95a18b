/*
 * Keeps a place's row id, title and address, but renders only the title and address.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser.calendar;

public class Location {

    private int rowid;
    private String title;
    private String address;

    public Location(int row, String title, String address) {
        this.rowid = row;
        this.title = title;
        this.address = address;
    }

    /**
     * Joins the two with a comma, so "Home" and "Main St" give "Home,Main St".
     */
    public String toLocation() {
        return title + "," + address;
    }
}

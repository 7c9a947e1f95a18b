/*
 * Mutable value object for one list row: a title, an optional summary and optional start and end
 * icons, all read and written through the IMotoListData getters and setters. Every shorter
 * constructor chains into the four-argument one and passes null for the parts it leaves out, so
 * any field may be null and code drawing the row must allow for that. No equals or hashCode is
 * defined, so MotoListAdapter.update(T) finds an entry only by identity.
 */
package com.motorola.myui.list;

import android.graphics.drawable.Drawable;

/**
 * The data class of a single item of the Motorock listview
 *
 * @hide
 */
public class MotoListData implements IMotoListData {

    private String title;

    private String summary;

    private Drawable startIconDrawable;

    private Drawable endIconDrawable;

    public MotoListData(String title, String summary, Drawable startIconDrawable,
            Drawable endIconDrawable) {
        this.title = title;
        this.summary = summary;
        this.startIconDrawable = startIconDrawable;
        this.endIconDrawable = endIconDrawable;
    }

    public MotoListData(String title, String summary, Drawable startIconDrawable) {
        this(title, summary, startIconDrawable, null);
    }

    /**
     * Takes a Drawable as its second argument, unlike the summary constructor with the same number
     * of arguments; the summary stays null.
     */
    public MotoListData(String title, Drawable startIconDrawable, Drawable endIconDrawable) {
        this(title, null, startIconDrawable, endIconDrawable);
    }

    public MotoListData(String title, Drawable startIconDrawable) {
        this(title, null, startIconDrawable, null);
    }

    public MotoListData(String title, String summary) {
        this(title, summary, null, null);
    }

    public MotoListData(String title) {
        this(title, null, null, null);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public Drawable getStartIconDrawable() {
        return startIconDrawable;
    }

    @Override
    public void setStartIconDrawable(Drawable drawable) {
        this.startIconDrawable = drawable;
    }

    @Override
    public Drawable getEndIconDrawable() {
        return endIconDrawable;
    }

    @Override
    public void setEndIconDrawable(Drawable drawable) {
        this.endIconDrawable = drawable;
    }

}

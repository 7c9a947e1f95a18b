package com.motorola.myui.list;

import android.graphics.drawable.Drawable;

/**
 * The data class of a single item of the Motorock listview checkbox type
 *
 * @hide
 */
public class MotoCheckListData extends MotoListData {

    /**
     * Starts out false; only the package can change it, through setChecked.
     */
    private boolean isChecked;

    public MotoCheckListData(String title, String summary, Drawable startIconDrawable,
            Drawable endIconDrawable) {
        super(title, summary, startIconDrawable, endIconDrawable);
    }

    public MotoCheckListData(String title, String summary, Drawable startIconDrawable) {
        this(title, summary, startIconDrawable, null);
    }

    public MotoCheckListData(String title, String summary) {
        this(title, summary, null);
    }

    /**
     * Summary and both icons are left null.
     */
    public MotoCheckListData(String title) {
        this(title, null);
    }

    /**
     * Returns the current checked status.
     *
     * @return the current checked status.
     */
    boolean isChecked() {
        return isChecked;
    }

    /**
     * Set checked status.
     *
     * @param checked the current checked status.
     */
    void setChecked(boolean checked) {
        isChecked = checked;
    }
}

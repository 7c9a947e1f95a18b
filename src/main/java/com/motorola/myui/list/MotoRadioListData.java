/*
 * Radio list item that adds a checked flag to the base list data, and its shorter constructors
 * pass null for a missing summary or icon. Only code in this package reads or changes the flag.
 */
package com.motorola.myui.list;

import android.graphics.drawable.Drawable;

public class MotoRadioListData extends MotoListData {

    /**
     * Starts false, so a new item is unchecked.
     */
    private boolean isRadioButtonChecked;

    public MotoRadioListData(String title, String summary, Drawable startIcon,
            Drawable endIcon) {
        super(title, summary, startIcon, endIcon);
    }

    public MotoRadioListData(String title, String summary, Drawable startIcon) {
        this(title, summary, startIcon, null);
    }

    public MotoRadioListData(String title, String summary) {
        this(title, summary, null);
    }

    public MotoRadioListData(String title) {
        this(title, null);
    }

    /* package */ boolean isRadioButtonChecked() {
        return isRadioButtonChecked;
    }

    /* package */ void setRadioButtonChecked(boolean enable) {
        isRadioButtonChecked = enable;
    }
}

/*
 * Carries the icon tint lists and pixel sizes that MotoListView reads from its XML attributes and
 * hands to the adapter for every row holder. A tint stays null when its attribute is absent, and a
 * size is 0 when unset or when the view was built without attributes.
 */
package com.motorola.myui.list;

import android.content.res.ColorStateList;

class MotoListAttrs {
    private ColorStateList startIconTintList = null;
    private ColorStateList endIconTintList = null;
    private int startIconSize;
    private int endIconSize;

    public ColorStateList getStartIconTintList() {
        return startIconTintList;
    }

    public ColorStateList getEndIconTintList() {
        return endIconTintList;
    }

    public void setStartIconTintList(ColorStateList startIconTint) {
        startIconTintList = startIconTint;
    }

    public void setEndIconTintList(ColorStateList endIconTint) {
        endIconTintList = endIconTint;
    }

    public int getStartIconSize() {
        return startIconSize;
    }

    public void setStartIconSize(int iconSize) {
        this.startIconSize = iconSize;
    }

    public int getEndIconSize() {
        return endIconSize;
    }

    public void setEndIconSize(int iconSize) {
        this.endIconSize = iconSize;
    }
}

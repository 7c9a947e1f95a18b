package com.motorola.myui.list;

import android.graphics.drawable.Drawable;

/**
 * The basic data interface structure of Moto listview.
 *
 * @hide
 */
public interface IMotoListData {

    /**
     * Get the item title of the list.
     *
     * @return The title of the item.
     */
    String getTitle();

    /**
     * Set the item title of the list.
     *
     * @param title The title of the item.
     */
    void setTitle(String title);

    /**
     * Get information about abstract items in the list.
     *
     * @return The summary of the item.
     */
    String getSummary();

    /**
     * Set information about the abstract of the item in the list.
     *
     * @param summary The summary of the item.
     */
    void setSummary(String summary);

    /**
     * Get the start icon drawable information of the list.
     *
     * @return The start icon drawable of the item.
     */
    Drawable getStartIconDrawable();

    /**
     * Set the start icon drawable information of the list.
     *
     * @param startIconDrawable The start icon drawable of the item.
     */
    void setStartIconDrawable(Drawable startIconDrawable);

    /**
     * Get the end icon drawable information of the list.
     *
     * @return The end icon drawable of the item.
     */
    Drawable getEndIconDrawable();

    /**
     * Set the end icon drawable information of the list.
     *
     * @param endIconDrawable The end icon drawable of the item.
     */
    void setEndIconDrawable(Drawable endIconDrawable);
}

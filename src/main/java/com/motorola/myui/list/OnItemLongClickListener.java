package com.motorola.myui.list;

import android.view.View;

/**
 * Callback for a long click on a list row. The return value decides whether the event is consumed.
 */
@FunctionalInterface
public interface OnItemLongClickListener {
    /**
     * Called when an item in the list has been long clicked.
     *
     * @param position the position of the item that was long clicked.
     * @param data     the item data of the item that was long clicked.
     * @param itemView the view within the adapter that was clicked.
     * @return true if the callback consumed the long click, false otherwise.
     */
    boolean onItemLongClicked(int position, MotoListData data, View itemView);
}

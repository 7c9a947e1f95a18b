package com.motorola.myui.list;

import android.view.View;

/**
 * Callback for a plain click on a list row.
 */
@FunctionalInterface
public interface OnItemClickListener {
    /**
     * Called when an item in the list has been clicked.
     *
     * @param position the position of the item that was clicked.
     * @param data     the item data of the item that was clicked.
     * @param itemView the view within the adapter that was clicked.
     */
    void onItemClicked(int position, MotoListData data, View itemView);
}

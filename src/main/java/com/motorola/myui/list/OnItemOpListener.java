/*
 * Callback pair the view holder calls on row click and long-click.
 */
package com.motorola.myui.list;

import android.view.View;

public interface OnItemOpListener {
    void onItemClicked(int position, MotoListData data, View itemView);

    boolean onItemLongClicked(int position, MotoListData data, View itemView);
}

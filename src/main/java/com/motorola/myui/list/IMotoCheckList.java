package com.motorola.myui.list;

import java.util.List;

/**
 * The external interface of Moto icon list checkbox type
 *
 * @hide
 */
interface IMotoCheckList<T extends MotoCheckListData> {

    /**
     * Get the checked list data.
     *
     * @return the list.
     */
    List<T> findCheckedItem();
}

package com.motorola.myui.list;

/**
 * The external interface of Moto list - radio type
 *
 * @hide
 */
interface IMotoRadioList<T extends MotoRadioListData> {
    /**
     * Returns the checked radio item.
     */
    T findCheckedRadioItem();
}

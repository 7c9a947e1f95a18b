package com.motorola.myui.list;

import java.util.List;

/**
 * Contract shared by Moto list adapters; positions are zero-based indexes into the backing list.
 */
interface IMotoList<T extends IMotoListData> {

    /**
     * Set list data
     *
     * @param data The data to set.
     */
    void setData(List<T> data);

    /**
     * Append data to the end of the list.
     *
     * @param data The data to append.
     * @return Whether the add is successful.
     */
    boolean add(List<T> data);

    /**
     * Append data to the end of the list.
     *
     * @param data The data to append.
     * @return Whether the add is successful.
     */
    boolean add(T data);

    /**
     * Insert data into the specified position in the list.
     *
     * @param position The position to insert
     * @param data     The data to insert.
     * @return Whether the add is successful.
     */
    boolean add(int position, List<T> data);

    /**
     * Insert data into the specified position in the list.
     *
     * @param position The position to insert
     * @param data     The data to insert.
     * @return Whether the add is successful.
     */
    boolean add(int position, T data);

    /**
     * update the list.
     *
     * @param data The data to update.
     * @return whether the update is successful.
     */
    boolean update(T data);

    /**
     * update the list.
     *
     * @param position The position to update.
     * @return whether the update is successful.
     */
    boolean update(int position);

    /**
     * Delete the item at the given position.
     *
     * @param position The position to delete.
     * @return whether the delete is successful.
     */
    boolean remove(int position);

    /**
     * Setup list item click listener callback interface
     *
     * @param listener list item click callback interface
     */
    void setOnItemClickListener(OnItemClickListener listener);

    /**
     * Setup the long click listener interface of each item of the list
     *
     * @param listener Long click event listener
     */
    void setOnItemLongClickListener(OnItemLongClickListener listener);

    /**
     * Get the current list of data
     *
     * @return all data of the list.
     */
    List<T> getData();

    /**
     * Get the list data for the corresponding location.
     *
     * @param position the position to be get.
     * @return The data of the current information at the specified location
     */
    T getDataForPosition(int position);
}

/*
 * Common state of the detail screens: subclasses fill selectionState with their (selected, total)
 * counts, and the menu drives select-all through isAllSelectedState. Subclasses supply the
 * unselected count and write their selection back in a suspend call.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Base of the detail screens (apps, settings, documents) opened from the data selection list.
 * The host activity observes selectionState for its title and menu, and asks for select-all or
 * deselect-all through isAllSelectedState, which the fragment of the category observes.
 */
abstract class DetailsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * (selected, total) as each subclass counts them.
     */
    val selectionState = MutableLiveData<Pair<Int, Int>>()

    /**
     * Holds no value at first, so an observer added when a fragment opens is not called until the
     * menu asks for a change. Callers use it both as a property and as a call.
     */
    @get:JvmName("isAllSelectedLiveData")
    val isAllSelectedState = MutableLiveData<Boolean>()

    /**
     * Returns the same LiveData as the property; the property's getter is renamed on the JVM so
     * the two do not share one signature.
     */
    fun isAllSelectedState(): MutableLiveData<Boolean> = isAllSelectedState

    /**
     * Property form of getUnselectedCount; 0 means everything is selected.
     */
    val unselectedCount: Int
        /**
         * Renamed because the default getter would have the same JVM name as getUnselectedCount
         * below.
         */
        @JvmName("unselectedCountValue")
        get() = getUnselectedCount()

    abstract fun getUnselectedCount(): Int

    /**
     * Publishes the current counts through selectionState.
     */
    abstract fun updateSelectionSummary()

    /**
     * Writes the selection made on the screen back to its database.
     */
    abstract suspend fun persistsSelection()
}

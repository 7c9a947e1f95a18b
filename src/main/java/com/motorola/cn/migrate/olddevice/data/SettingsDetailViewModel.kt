/*
 * Loads settings items from the DAO into one cached list that the selection screen reads and
 * changes in place, and publishes a (selected count, total items) pair into selectionState
 * whenever selection changes. queryDetails must run first, since every other method works on that
 * cached list. persistsSelection copies the in-memory flags onto rows re-read from the DAO and
 * writes those rows back.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsDao
import com.motorola.cn.migrate.brcore.settings.SettingsItem

class SettingsDetailViewModel(app: Application, private val itemDao: SettingsDao) :
  DetailsViewModel(app) {

  companion object {
    const val TAG = "SettingsDetailViewModel"
  }

  private val viewModelList = ArrayList<SettingsItem>()

  /**
   * Refills the same ArrayList rather than creating a new one, so every call returns the same
   * object and earlier callers see the new contents.
   */
  suspend fun queryDetails(): ArrayList<SettingsItem> {
    val details = itemDao.queryAllDetails()
    viewModelList.clear()
    viewModelList.addAll(details)

    return viewModelList
  }

  fun notifyUpdate() {
    updateSelectionSummary()
  }

  /**
   * Only items whose flag differs are changed; the summary is then recomputed and the shared list
   * is returned.
   */
  fun setAllSelected(selectAll: Boolean): ArrayList<SettingsItem> {
    if (selectAll) {
      viewModelList.filter { !it.isSelected }.onEach { it.isSelected = true }
    } else {
      viewModelList.filter { it.isSelected }.onEach { it.isSelected = false }
    }
    updateSelectionSummary()

    return viewModelList
  }

  override fun getUnselectedCount(): Int {
    return viewModelList.filter { !it.isSelected }.size
  }

  /**
   * Example: two selected Wi-Fi items, one unselected volume item and three other items with two
   * selected give 1 + 0 + 2 = 3, so the pair is (3, 6). The second value counts items, not groups.
   */
  override fun updateSelectionSummary() {
    var hasVolume = false
    var hasPKB = false
    var hasWiFiInfo = false
    var summary = 0

    // Wi-Fi, volume and PKB items each count once as a group
    viewModelList.forEach {
      if (it.category == SettingsCategory.WIFI_INFO.name) {
        if (!hasWiFiInfo && it.isSelected) {
          hasWiFiInfo = true
        }
      } else if (it.category == SettingsCategory.VOLUME.name) {
        if (!hasVolume && it.isSelected) {
          hasVolume = true
        }
      } else if (it.category == SettingsCategory.PKB.name) {
        if (!hasPKB && it.isSelected) {
          hasPKB = true
        }
      } else {
        if (it.isSelected) {
          summary++
        }
      }
    }

    if (hasWiFiInfo) {
      summary++
    }
    if (hasVolume) {
      summary++
    }
    if (hasPKB) {
      summary++
    }

    selectionState.value = Pair(summary, viewModelList.size)
  }

  override suspend fun persistsSelection() {
    // Only rows returned by querySelectItem are updated; cached items with no id match there are
    // not written back.
    val selectedItems= itemDao.querySelectItem()
    viewModelList.forEach {
      val findItem = selectedItems.find { db -> db.id.equals(it.id) }
      findItem?.isSelected = it.isSelected
    }

    itemDao.updateItemSelection(selectedItems)
  }
}

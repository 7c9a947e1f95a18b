/*
 * Wraps a zone response object and lazily copies its "zones" array into a cached list of JSON
 * objects on the first optZoneList call. getZoneId then reads the "zoneID" object of one entry by
 * index.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import org.json.JSONObject

data class PhotoZone(val zoneJson: JSONObject, var zoneList: ArrayList<JSONObject>? = null) {
    fun optZoneList(): ArrayList<JSONObject> {
        if (zoneList != null) {
            return zoneList!!
        }
        // The cache is set before filling, so later calls reuse this list even when it stays
        // empty.
        zoneList = ArrayList()
        val array = JsonUtil.getJSONArray("zones", zoneJson)
        var idx = 0;
        // Collect entries until the first missing one
        while (idx >= 0) {
            val item = JsonUtil.getJSONObject(array, idx)
            if (item == null) {
                idx = -1
            } else {
                zoneList?.add(item)
                ++idx
            }
        }
        return zoneList!!
    }

    fun getZoneId(index: Int): JSONObject? {
        val list = optZoneList()
        // An index out of range passes null on to JsonUtil instead of throwing.
        val item = if (index < 0 || index >= list.size) null else list[index]
        return JsonUtil.getJSONObject("zoneID", item)
    }
}

/*
 * Gives Gson the full generic type List<DownloadAppItem>, which a plain class literal loses to
 * erasure.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import com.google.gson.reflect.TypeToken
import com.motorola.cn.migrate.universal.models.DownloadAppItem

internal class DownloadAppListType : TypeToken<List<DownloadAppItem>>()

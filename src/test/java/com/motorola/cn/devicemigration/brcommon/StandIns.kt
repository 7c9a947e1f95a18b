/*
 * Lets tests swap a phone's content providers by authority: standIn registers a provider class
 * with the shadow package manager and Robolectric, shutting whatever was live under that authority
 * first, and shutDownStandIns shuts all that remain, so tests call it in tearDown.
 */
package com.motorola.cn.devicemigration.brcommon

import android.app.Application
import android.content.ContentProvider
import android.content.pm.ProviderInfo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * One live provider per authority, the one standIn created last.
 */
private val live = mutableMapOf<String, ContentProvider>()

/**
 * Registers a fresh stand-in under [authority] (replacing the one before it, so a test can move
 * from the old phone's providers to the new phone's), known to the package manager as well.
 */
fun <T : ContentProvider> standIn(cls: Class<T>, authority: String): T {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val info = ProviderInfo().apply {
        this.authority = authority
        name = cls.name
        packageName = app.packageName
    }
    shadowOf(app.packageManager).addOrUpdateProvider(info)
    live.remove(authority)?.shutdown()
    return Robolectric.buildContentProvider(cls).create(info).get().also { live[authority] = it }
}

/** Closes the stores of the stand-ins still registered. */
fun shutDownStandIns() {
    live.values.forEach { it.shutdown() }
    live.clear()
}

/*
 * Flips the held boolean state each time it is invoked, so false becomes true.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.runtime.MutableState

internal class HomeSettingsExpandToggle(
    private val state: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        state.value = state.value.not()
    }
}

/*
 * Inverts the held boolean state on every invocation, so two calls restore the original value.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.runtime.MutableState

internal class PersonalizeExpandToggle(
    private val state: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        state.value = state.value.not()
    }
}

package com.motorola.cn.migrate.olddevice.dataselect.compose

/**
 * Delegates header click to the host callback.
 */
internal class HeaderClickAction(
    private val onHeaderClicked: () -> Unit,
): () -> Unit {
    /**
     * Forwards with no arguments, so each click calls the host callback once.
     */
    override fun invoke() = onHeaderClicked()
}

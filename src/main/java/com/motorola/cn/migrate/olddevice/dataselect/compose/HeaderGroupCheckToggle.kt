package com.motorola.cn.migrate.olddevice.dataselect.compose

/**
 * Toggles the group check state when the header row is activated.
 */
internal class HeaderGroupCheckToggle(
    private val groupCheckChanged: (Boolean) -> Unit,
    private val isAllCheck: Boolean,
): () -> Unit {
    /**
     * Sends the inverse of the captured state, so a fully checked group asks to uncheck and
     * otherwise asks to check all.
     */
    override fun invoke() = groupCheckChanged(isAllCheck.not())
}

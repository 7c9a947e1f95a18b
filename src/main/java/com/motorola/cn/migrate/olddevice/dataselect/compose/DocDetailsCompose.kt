package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO

@Composable
fun DocDetails(
    dataList: List<DetailSelectionPOJO>,
    groupCheckCallback: (Int, Boolean) -> Unit,
    itemCheckCallback: (SettingsItem, Boolean) -> Unit
) {

}

@Preview
@Composable
fun DocPreview() {

}

/*
 * Shows a scrolling list of documents, one row each with name, readable size and a check box,
 * inside the app theme. DocDetails reads each DetailSelectionPOJO's isSelected when composing. A
 * toggle in a row writes the new state back into that same object, then reports it upward as a
 * SettingsItem. DocItemRow only draws and forwards clicks and holds no state, so what it shows
 * comes wholly from the isChecked it is given.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.compose.MoverTheme
import com.motorola.cn.migrate.universal.room.DetailSelectionPOJO

/**
 * One row per document, with its size and a check box. A check changes the row's isSelected in
 * place and then tells [itemCheckCallback], which takes a SettingsItem: it gets one carrying the
 * document's id, name and size.
 *
 * The fragment sets this content again with the same list after every change, so this function
 * must run on every such call and read the selection afresh; with unchanged arguments it would
 * otherwise be skipped.
 */
@NonSkippableComposable
@Composable
fun DocDetails(
    dataList: List<DetailSelectionPOJO>,
    groupCheckCallback: (Int, Boolean) -> Unit,
    itemCheckCallback: (SettingsItem, Boolean) -> Unit
) {
    // Taken once per composition, in the same order as dataList. With states [true, false], a tap
    // on the second row sets its isSelected to true, yet the row keeps showing unchecked until
    // this function runs again.
    val checkedStates = dataList.map { it.isSelected }
    MoverTheme {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // No key is given, so rows are tracked by their position in the list.
            itemsIndexed(dataList) { index, item ->
                DocItemRow(
                    name = item.fileName,
                    size = CommonUtils.sizeToReadableText(item.size),
                    isChecked = checkedStates[index]
                ) { isChecked ->
                    item.isSelected = isChecked
                    // The SettingsItem is built anew on each toggle and carries the new state in
                    // isSelected as well as in the second argument.
                    itemCheckCallback(
                        SettingsItem(
                            id = item.id, category = item.category, name = item.fileName,
                            size = item.size, isSelected = isChecked
                        ),
                        isChecked
                    )
                }
            }
        }
    }
}

/**
 * A click on the row asks [onCheckedChange] for the opposite state, as the check box does.
 */
@Composable
private fun DocItemRow(
    name: String,
    size: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // clickable comes before padding, so the full width, horizontal padding included, reacts to
    // taps.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable { onCheckedChange(!isChecked) }
            .padding(horizontal = 16.dp)
    ) {
        // Each element's constraint block is built from the other element's reference.
        val (title, checkbox) = createRefs()
        Column(
            modifier = Modifier
                .constrainAs(title, CheckboxConstraintBlock(checkbox))
                .padding(vertical = 8.dp)
        ) {
            Text(
                text = name,
                fontSize = 15.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = size,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Shares the row's callback, so a tap on the box and a tap elsewhere on the row both
        // report the flipped state.
        Checkbox(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.constrainAs(checkbox, TitleConstraintBlock(title))
        )
    }
}

@Preview
@Composable
fun DocPreview() {

}

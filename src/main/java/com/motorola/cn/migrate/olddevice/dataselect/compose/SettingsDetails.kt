/*
 * Builds the settings selection list in Compose from one flat list of SettingsItem rows. The rows
 * are split by category into the four groups, and each group's header state is derived from the
 * rows' isSelected flags. Expandable groups show their rows only while open. No selection is
 * stored here: every check, on a row or a header, goes out through groupCheckCallback or
 * itemCheckCallback, and the screen then shows whatever the list holds on the next call. Only the
 * open or closed state of the two expandable groups is kept inside.
 */
package com.motorola.cn.migrate.olddevice.dataselect.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.motorola.cn.migrate.brcore.settings.SettingsCategory
import com.motorola.cn.migrate.brcore.settings.SettingsItem
import com.motorola.cn.migrate.olddevice.R
import com.motorola.cn.migrate.universal.compose.MoverTheme

/**
 * Settings of the old phone in four groups, numbered as SelectSettingsFragment numbers them:
 * 0 personalize and 1 home settings (both expandable), 2 WLAN and 3 PKB (one row each).
 *
 * The fragment changes isSelected in place and then sets this content again with the same list,
 * so this function must run on every such call and read the selection afresh; with unchanged
 * arguments it would otherwise be skipped.
 */
@NonSkippableComposable
@Composable
fun SettingsDetails(
    list: ArrayList<SettingsItem>,
    groupCheckCallback: (Int, Boolean) -> Unit,
    itemCheckCallback: (SettingsItem, Boolean) -> Unit
) {
    // Both groups start closed; remember keeps the choice across recompositions, but it resets
    // when this content leaves the composition.
    val personalizeExpanded = remember { mutableStateOf(false) }
    val homeSettingsExpanded = remember { mutableStateOf(false) }

    // Categories with their own group; every other category falls into personalize.
    val groupedCategories = listOf(
        SettingsCategory.HOME_SETTINGS.name, SettingsCategory.WIFI_INFO.name,
        SettingsCategory.PKB.name
    )
    // Volume, font size and display size rows are checked as one, so each shows once.
    val unitCategories = listOf(
        SettingsCategory.VOLUME.name, SettingsCategory.FONT_SIZE.name,
        SettingsCategory.DISPLAY_SIZE.name
    )
    // Rows in a unit category are keyed by category and all others by id, and distinctBy keeps the
    // first of each key: two VOLUME rows and one FONT_SIZE row leave one of each. The group's
    // check state is then read from these kept rows only.
    val personalizeItems = list.filter { it.category !in groupedCategories }
        .distinctBy { if (it.category in unitCategories) it.category else it.id }
        .sortedBy { it.getRank() }
    // Ordered by getRank like personalize; WLAN and PKB rows stay in list order.
    val homeSettingsItems = list.filter { it.category == SettingsCategory.HOME_SETTINGS.name }
        .sortedBy { it.getRank() }
    val wlanItems = list.filter { it.category == SettingsCategory.WIFI_INFO.name }
    val pkbItems = list.filter { it.category == SettingsCategory.PKB.name }

    MoverTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // A group with no rows shows no header at all.
            if (personalizeItems.isNotEmpty()) {
                GroupHeader(
                    title = stringResource(R.string.personalize),
                    desc = "",
                    state = groupState(personalizeItems),
                    isExpanded = personalizeExpanded.value,
                    onHeaderClicked = PersonalizeExpandToggle(personalizeExpanded),
                    groupCheckChanged = PersonalizeGroupCheck(groupCheckCallback)
                )
                // Rows are drawn only while open; the header is drawn either way.
                if (personalizeExpanded.value) {
                    personalizeItems.forEach { item ->
                        SettingsItemRow(
                            item = item,
                            isChecked = item.isSelected,
                            onCheckedChange = PersonalizeItemCheck(itemCheckCallback, item),
                            onItemClicked = PersonalizeItemCheckAlt(itemCheckCallback, item)
                        )
                    }
                }
            }

            // Same layout as personalize, with its own expansion state and its own handlers.
            if (homeSettingsItems.isNotEmpty()) {
                GroupHeader(
                    title = stringResource(R.string.home_screen),
                    desc = "",
                    state = groupState(homeSettingsItems),
                    isExpanded = homeSettingsExpanded.value,
                    onHeaderClicked = HomeSettingsExpandToggle(homeSettingsExpanded),
                    groupCheckChanged = HomeSettingsGroupCheck(groupCheckCallback)
                )
                if (homeSettingsExpanded.value) {
                    homeSettingsItems.forEach { item ->
                        val itemCheck = HomeSettingsItemCheck(itemCheckCallback, item)
                        SettingsItemRow(
                            item = item,
                            isChecked = item.isSelected,
                            onCheckedChange = itemCheck,
                            onItemClicked = itemCheck
                        )
                    }
                }
            }

            // The networks are selected together, so any selected one checks the group.
            if (wlanItems.isNotEmpty()) {
                // Example: with three networks and one selected, the header shows On rather than
                // the Indeterminate that groupState would give.
                val isWlanChecked = wlanItems.any { it.isSelected }
                GroupHeader(
                    title = stringResource(com.motorola.cn.migrate.universal.R.string.settings_wlan),
                    desc = wlanItems.joinToString(", ") { it.name.removeSurrounding("\"") },
                    state = ToggleableState(isWlanChecked),
                    isExpanded = null,
                    onHeaderClicked = WlanGroupToggle(groupCheckCallback, isWlanChecked),
                    groupCheckChanged = WlanGroupCheck(groupCheckCallback)
                )
            }

            if (pkbItems.isNotEmpty()) {
                val isPkbChecked = pkbItems.any { it.isSelected }
                GroupHeader(
                    title = stringResource(com.motorola.cn.migrate.universal.R.string.moto_pkb_name),
                    desc = "",
                    state = ToggleableState(isPkbChecked),
                    isExpanded = null,
                    onHeaderClicked = PkbGroupToggle(groupCheckCallback, isPkbChecked),
                    groupCheckChanged = PkbGroupCheck(groupCheckCallback)
                )
            }
        }
    }
}

/**
 * On when every item is selected, off when none is, indeterminate otherwise.
 */
private fun groupState(items: List<SettingsItem>): ToggleableState = when {
    // all is tested first, so an empty list gives On; callers pass only non-empty groups. Two of
    // three selected fails both tests and gives Indeterminate.
    items.all { it.isSelected } -> ToggleableState.On
    items.none { it.isSelected } -> ToggleableState.Off
    else -> ToggleableState.Indeterminate
}

/**
 * Group row: the title area (with an arrow when [isExpanded] is not null) calls
 * [onHeaderClicked]; the check box, past a divider, asks [groupCheckChanged] for the opposite of
 * a fully checked state.
 */
@Composable
private fun GroupHeader(
    title: String,
    desc: String,
    state: ToggleableState,
    isExpanded: Boolean?,
    onHeaderClicked: () -> Unit,
    groupCheckChanged: (Boolean) -> Unit
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(horizontal = 16.dp)
    ) {
        val (header, divider, checkbox) = createRefs()
        // Clickable comes before padding, so the 12 dp above and below the text respond to taps
        // too.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .constrainAs(header, HeaderDividerConstraints(divider))
                .clickable(onClick = HeaderClickAction(onHeaderClicked))
                .padding(vertical = 12.dp)
        ) {
            // Weight 1 gives the text all the row's width the arrow does not use, which pushes the
            // arrow to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, fontSize = 16.sp)
                // An empty desc draws no second line, as for the expandable groups.
                if (desc.isNotEmpty()) {
                    Text(
                        text = desc,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Arrow up while open, down while closed.
            isExpanded?.let {
                Icon(
                    imageVector = if (it) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null
                )
            }
        }
        Box(
            modifier = Modifier
                .constrainAs(divider, HeaderCheckboxConstraints(checkbox))
                .width(1.dp)
                .height(24.dp)
                .background(MaterialTheme.colorScheme.outlineVariant)
        )
        // The handler is built with whether the box is fully On, so an indeterminate group is
        // treated like an unchecked one.
        TriStateCheckbox(
            state = state,
            onClick = HeaderGroupCheckToggle(groupCheckChanged, state == ToggleableState.On),
            modifier = Modifier.constrainAs(checkbox, HeaderEndConstraints)
        )
    }
}

/**
 * Item row of an expanded group; a click on the row asks [onItemClicked] for the opposite state.
 */
@Composable
private fun SettingsItemRow(
    item: SettingsItem,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onItemClicked: (Boolean) -> Unit
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable { onItemClicked(!isChecked) }
            .padding(start = 32.dp, end = 16.dp)
    ) {
        val (title, checkbox) = createRefs()
        Column(
            modifier = Modifier
                .constrainAs(title, CheckboxConstraintBlock(checkbox))
                .padding(vertical = 8.dp)
        ) {
            Text(text = getItemTitle(item), fontSize = 15.sp)
            val desc = getItemDesc(item)
            // Rows whose desc is empty show only their title.
            if (desc.isNotEmpty()) {
                Text(
                    text = desc,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The box shows isChecked as passed in and does not change by itself; it changes only when
        // the caller supplies a new value.
        Checkbox(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.constrainAs(checkbox, TitleConstraintBlock(title))
        )
    }
}

/*
 * Shows help sheets that guide the user through preparing the old device for migration, one for
 * each kind of old device: a Motorola phone, another Android phone, or an iPhone. Each public
 * composable wraps a Material 3 ModalBottomSheet in MoverTheme. It fills the sheet with a header,
 * a short message, and either a stack of step pictures or icon-and-text rows. None of them keeps
 * state: the caller shows a sheet by composing the function and learns through onDismiss when the
 * user swipes the sheet away or taps outside it.
 */
package com.motorola.cn.migrate.newdevice.userguide

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.motorola.cn.migrate.newdevice.BuildConfig
import com.motorola.cn.migrate.universal.R
import com.motorola.cn.migrate.universal.compose.MoverTheme

/**
 * Preview entry for the IDE only. It renders the Motorola sheet with a no-op dismiss, so closing
 * it in the preview does nothing.
 */
@Composable
@Preview
fun PreviewCard() {
    MotoDeviceHelp {}
}

/**
 * Sheet for a Motorola old device: a centered title, a message held to 280dp wide, then five step
 * images in a fixed top-to-bottom order. The function never hides itself; it only reports the
 * dismiss request through onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MotoDeviceHelp(onDismiss: () -> Unit) {
    // The theme wraps each sheet here rather than being expected from the caller, so each help
    // sheet can be composed on its own.
    MoverTheme {
        // onDismissRequest fires when the user drags the sheet down or taps the scrim, and the
        // lambda only relays it to onDismiss. containerColor is read through colorResource, so it
        // follows resource qualifiers such as night mode.
        ModalBottomSheet(
            onDismissRequest = { onDismiss() },
            containerColor = colorResource(id = R.color.dialog_bg),
        ) {
            // Chained paddings add up: 14dp vertical plus the extra 24dp gives 38dp below the
            // content, 14dp above it and 20dp on each side. CenterHorizontally centers every child
            // that is narrower than the sheet.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 14.dp)
                    .padding(bottom = 24.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the title the Row's leftover width, so TextAlign.Center
                    // centers the text across that whole span rather than only around its own
                    // glyphs.
                    Text(
                        text = stringResource(
                            id = R.string.motorola_old_device_header
                        ),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .weight(1f),
                        color = colorResource(id = R.color.dialog_title),
                        fontSize = 16.sp,
                    )
                }
                // width(280.dp) fixes the width first, so the later fillMaxWidth can only fill
                // those 280dp; on a narrower sheet the parent's limit wins. The 8dp top padding
                // separates the message from the title.
                Text(
                    text = stringResource(
                        id = R.string.motorola_old_device_msg
                    ),
                    color = colorResource(id = R.color.help_msg),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .padding(top = 8.dp).width(280.dp).fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                // This inner Column keeps the default Start alignment, so the images line up on
                // their left edges while the block as a whole is centered by the outer Column.
                // Each image adds 16dp above itself, so the five images bring 80dp of gaps in
                // total.
                Column() {
                    Image(
                        painter = painterResource(id = R.drawable.old_device_step1),
                        contentDescription = "step1_pic",
                        modifier = Modifier
                            .padding(top = 16.dp)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.old_device_step2),
                        contentDescription = "step2_pic",
                        modifier = Modifier
                            .padding(top = 16.dp)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.old_device_step3),
                        contentDescription = "step3_pic",
                        modifier = Modifier
                            .padding(top = 16.dp)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.old_device_step4),
                        contentDescription = "step4_pic",
                        modifier = Modifier
                            .padding(top = 16.dp)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.old_device_step5),
                        contentDescription = "step5_pic",
                        modifier = Modifier
                            .padding(top = 16.dp)
                    )
                }
            }
        }
    }
}

/**
 * Sheet for a non-Motorola Android old device: a title, a message, then numbered rows that pair an
 * image with a step text. Three rows always appear, and a fourth is added only in debug builds.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OtherAndroidHelp(onDismiss: () -> Unit) {
    MoverTheme {
        ModalBottomSheet(
            onDismissRequest = { onDismiss() },
            containerColor = colorResource(id = R.color.dialog_bg),
        ) {
            // The chained paddings give 16dp on the sides, 6dp on top and 24dp at the bottom.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(horizontal = 16.dp).padding(top = 6.dp).padding(bottom = 24.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                ) {
                    // The 55dp horizontal padding takes 110dp from the room for the title, so a
                    // long header wraps into a block well inside the sheet edges.
                    Text(
                        stringResource(id = R.string.android_old_device_header),
                        textAlign = TextAlign.Center,
                        fontSize = 20.sp,
                        modifier = Modifier.padding(horizontal = 55.dp, vertical = 16.dp)
                    )
                }
                // Unlike the Motorola sheet, this message sets no textAlign, so its lines start at
                // the left of its 280dp box.
                Text(
                    stringResource(id = R.string.android_old_device_msg),
                    color = colorResource(id = R.color.help_msg),
                    fontSize = 12.sp,
                    modifier = Modifier.width(280.dp).fillMaxWidth()
                )
                // Each step row centers its image and text vertically. The first row sits 36dp
                // below the message, and the later rows are 32dp apart. The step text is colored
                // Color.Black directly instead of through a resource, so it does not follow theme
                // or night-mode resources.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 36.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.old_android_no1),
                        contentDescription = "no1",
                        modifier = Modifier
                    )
                    Text(
                        stringResource(id = R.string.android_no1_msg),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 32.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.old_android_no2),
                        contentDescription = "no2",
                        modifier = Modifier
                    )
                    Text(
                        stringResource(id = R.string.android_no2_msg),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 32.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.old_android_no3),
                        contentDescription = "no3",
                        modifier = Modifier
                    )
                    Text(
                        stringResource(id = R.string.android_no3_msg),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
                // BuildConfig.DEBUG is fixed at build time, so release builds never compose this
                // fourth step or load its image and string.
                if (BuildConfig.DEBUG) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 32.dp)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.old_android_no4),
                            contentDescription = "no4",
                            modifier = Modifier
                        )
                        Text(
                            stringResource(id = R.string.android_no4_msg),
                            color = Color.Black,
                            fontSize = 15.sp,
                            modifier = Modifier.padding(start = 12.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sheet for an iPhone old device: a full-width centered title and subtitle, then four rows, each
 * pairing a 24dp icon with an instruction.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IosHelp(onDismiss: () -> Unit) {
    MoverTheme {
        ModalBottomSheet(
            onDismissRequest = { onDismiss() },
            containerColor = colorResource(id = R.color.dialog_bg),
        ) {
            // The chained paddings give 24dp on each side, 12dp on top and 24dp at the bottom.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(horizontal = 24.dp).padding(top = 12.dp).padding(bottom = 24.dp)
            ) {
                // Both the Row and the Text fill the width, so TextAlign.Center centers the title
                // over the whole content area.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        stringResource(id = R.string.ios_dual_migrate),
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // The Row fills the width, but the Text inside is held to 280dp. Because the Row
                // keeps its default Start arrangement, that box sits at the Row's start, and the
                // text is centered only within the 280dp.
                Row( modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Text(
                        stringResource(id = R.string.ios_use_motoplus),
                        color = colorResource(id = R.color.help_msg),
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.width(280.dp).fillMaxWidth()
                    )
                }
                // Each instruction row wraps its content and is centered on its own by the parent
                // Column, so rows with different text lengths start at different x positions.
                // Icons are forced to 24dp, and the text starts 32dp after the icon; the first row
                // sits 16dp below the subtitle and the later rows 24dp apart.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = (Modifier.padding(top = 16.dp))
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.mt_ic_backup_and_migrate),
                        contentDescription = "no1",
                        modifier = Modifier.size(24.dp)
                    )
                    Text(
                        stringResource(id = R.string.ios_backup_and_migrate),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 32.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 24.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.mt_apple_cell_phone),
                        contentDescription = "no2",
                        modifier = Modifier.size(24.dp)
                    )
                    Text(
                        stringResource(id = R.string.ios_choose_devicetype),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 32.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = (Modifier.padding(top = 24.dp))
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.apple_logo_android),
                        contentDescription = "no3",
                        modifier = Modifier.size(24.dp)
                    )
                    Text(
                        stringResource(id = R.string.ios_choose_androiddevice),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 32.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = (Modifier.padding(top = 24.dp))
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.mt_qr_code),
                        contentDescription = "no4",
                        modifier = Modifier.size(24.dp)
                    )
                    Text(
                        stringResource(id = R.string.ios_scan_qrcode),
                        color = Color.Black,
                        fontSize = 15.sp,
                        modifier = Modifier.padding(start = 32.dp)
                    )
                }
            }
        }
    }
}

/*
 * Compose footers for three iOS import screens, each wrapped in MoverTheme and laid out as a
 * full-width padded column. The host decides what each button does through the onClick lambda. The
 * guide footer passes a choice code, the cable selection footer passes a constant from
 * IosDataSelectActivity, and the iCloud footer passes nothing. The two selection footers take
 * enabled from their host and only grey out the button.
 */
package com.motorola.cn.migrate.newdevice.ioscable

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.motorola.cn.migrate.newdevice.R
import com.motorola.cn.migrate.universal.compose.MoverTheme

/**
 * Footer of the cable entry screen: the other two ways to move data from an iPhone. It calls
 * [onClick] with 1 for the QR code / Wi-Fi way and 2 for iCloud.
 */
@Composable
fun IosGuidePageFooter(onClick: (Int) -> Unit) {
    // Each footer applies the theme itself, so it renders the same wherever it is hosted.
    MoverTheme {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            OutlinedButton(
                onClick = { onClick(1) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(id = R.string.cable_use_qr_code))
            }
            // The 8 dp top padding separates the second button from the first.
            OutlinedButton(
                onClick = { onClick(2) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
            ) {
                Text(stringResource(id = R.string.cable_use_icloud))
            }
        }
    }
}

/**
 * Footer of the cable data selection: one start button, enabled while a category is checked; it
 * calls [onClick] with [IosDataSelectActivity.FOOTER_START_TRANSFER].
 */
@Composable
fun CableDataSelectFooter(enabled: Boolean, onClick: (Int) -> Unit) {
    MoverTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The code sent is the activity's own constant, so the activity's handler must compare
            // against that same value.
            Button(
                onClick = { onClick(IosDataSelectActivity.FOOTER_START_TRANSFER) },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(id = R.string.start_transfer))
            }
        }
    }
}

/**
 * Footer of the iCloud data selection: one start button, enabled while a category is checked.
 */
@Composable
fun ICloudDataSelectFooter(enabled: Boolean, onClick: () -> Unit) {
    MoverTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // Unlike the other footers, this callback takes no argument, because there is only one
            // action.
            Button(
                onClick = { onClick() },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(id = R.string.start_transfer))
            }
        }
    }
}

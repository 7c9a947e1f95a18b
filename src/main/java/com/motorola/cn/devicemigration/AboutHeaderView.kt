/*
 * Composable header that stacks the app icon, the app name and the caller's version text, centred
 * across the full width.
 */
package com.motorola.cn.devicemigration

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Header of the About screen: the app's icon, its name and the given version line.
 */
@Composable
fun AboutHeaderView(version: String) {
    // Leaves 24dp above and below the header and 8dp between the three items.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null content description marks the icon as decorative, so screen readers skip it and
        // read the name below.
        Image(
            painter = painterResource(R.drawable.ic_moto_mover),
            contentDescription = null,
            modifier = Modifier.size(72.dp)
        )
        // The name comes from resources; only the version line varies with the caller.
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
        Text(version, style = MaterialTheme.typography.bodyMedium)
    }
}

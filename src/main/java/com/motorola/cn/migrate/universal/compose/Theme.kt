/*
 * Wraps composable content in a Material 3 theme and makes the system bars match it. It picks the
 * color scheme from the dynamicColors flag and the platform version. A SideEffect applied after
 * composition makes the status bar transparent and sets the contrast of the bar icons. Text
 * without its own color defaults to the scheme's onSurface color.
 */
package com.motorola.cn.migrate.universal.compose

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.core.view.WindowCompat

const val TAG = "Theme"

@Composable
fun MoverTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColors: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        dynamicColors -> {
            val context = LocalContext.current
            // The test is strictly greater than 31, so API 31 falls back to the fixed
            // darkColorScheme or lightColorScheme and only API 32 and above get wallpaper-based
            // colors.
            if (Build.VERSION.SDK_INT > 31) {
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            } else {
                if (darkTheme) darkColorScheme() else lightColorScheme()
            }
        }

        else -> MaterialTheme.colorScheme
    }

    val view = LocalView.current
    // In edit mode, such as a layout preview, there is no real Activity window, so the bar changes
    // are skipped.
    if (!view.isInEditMode) {
        SideEffect {
            // The view's context must itself be an Activity, or this cast throws.
            val window = (view.context as Activity).window
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.Transparent.toArgb()
            // A light theme (darkTheme false) asks for light-appearance bars, meaning dark icons
            // on both the status and navigation bars.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // Merging with the current style keeps the inherited font settings and changes only the
    // default color to colorScheme.onSurface.
    ProvideTextStyle(value = LocalTextStyle.current.merge(TextStyle(color = colorScheme.onSurface))) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}

package com.motorola.cn.migrate.universal.compose

import androidx.compose.material3.Typography

// The app's text styles for Compose screens: Material 3's defaults.
val typography = Typography()

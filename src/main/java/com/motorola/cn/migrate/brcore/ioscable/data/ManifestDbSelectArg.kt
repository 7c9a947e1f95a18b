package com.motorola.cn.migrate.brcore.ioscable.data

/**
 * One OR branch of a Manifest.db Files query (see ManifestDBParser.getSqlCmd): [domain] and
 * [relativePath] are matched exactly/as a prefix when [isCaseSensitive], otherwise with LIKE
 * ignoring case, the path anywhere in relativePath. An empty value adds no condition.
 */
data class ManifestDbSelectArg(
    val domain: String,
    val relativePath: String,
    val isCaseSensitive: Boolean = false
)

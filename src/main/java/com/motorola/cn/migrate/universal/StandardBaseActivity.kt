package com.motorola.cn.migrate.universal

/**
 * Base of the detail screens that keep a standard toolbar; they share the app's screen frame,
 * title and footer with [BaseActivity].
 */
abstract class StandardBaseActivity : BaseActivity()

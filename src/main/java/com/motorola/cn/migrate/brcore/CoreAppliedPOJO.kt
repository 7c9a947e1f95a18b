/*
 * Carries a single flag saying whether something has been applied.
 */
package com.motorola.cn.migrate.brcore

data class CoreAppliedPOJO(val isApplied:Boolean)

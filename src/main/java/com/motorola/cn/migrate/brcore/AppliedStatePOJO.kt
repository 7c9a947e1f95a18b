/*
 * Pairs a numeric id with whether that item has been applied.
 */
package com.motorola.cn.migrate.brcore

data class AppliedStatePOJO(val id:Int,val isApplied:Boolean)

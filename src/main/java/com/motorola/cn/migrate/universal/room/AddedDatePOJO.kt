/*
 * Pairs an integer id with a Long added-date value.
 */
package com.motorola.cn.migrate.universal.room

data class AddedDatePOJO(val id: Int, val addedDate: Long)

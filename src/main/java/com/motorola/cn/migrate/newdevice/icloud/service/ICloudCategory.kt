/*
 * Names the content kinds that a content service reports as its category.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

enum class ICloudCategory {
    UNKNOWN, CONTACT, CALENDAR, PHOTO, VIDEO, DOCUMENT
}

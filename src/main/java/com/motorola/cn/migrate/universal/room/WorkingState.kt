/*
 * Lists a file's stages in order, each stored as an Int.
 */
package com.motorola.cn.migrate.universal.room

enum class WorkingState(val value : Int) {
    WAITING_TRANSFER(0),
    TRANSFERRING(1),
    WAITING_APPLY(2),
    APPLYING(3),
    DONE(4)
}

package com.motorola.cn.migrate.brcore.transport.bean

/**
 * One key/value entry of an app's key/value backup: the encoded key names the file the value is
 * stored in.
 */
data class KVOperation(val key: String, val value: ByteArray)

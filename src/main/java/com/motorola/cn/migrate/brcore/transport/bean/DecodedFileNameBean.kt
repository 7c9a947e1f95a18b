package com.motorola.cn.migrate.brcore.transport.bean

import android.util.Base64

import java.io.File

data class DecodedFileNameBean(val file: File) : Comparable<DecodedFileNameBean> {
    /**
     * The file name holds the key in Base64, with '_' for '/'. Ordering uses the decoded key, not
     * the raw name.
     */
    val key = String(Base64.decode(file.name.replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)
    override fun compareTo(other: DecodedFileNameBean): Int {
        return this.key.compareTo(other.key)
    }
}

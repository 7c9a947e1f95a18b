/*
 * Holds three identifying strings and a byte array as a value object. Equality and hashing are
 * overridden to work on the array's content, and the text form leaves the bytes out.
 */
package com.motorola.cn.migrate.brcore.ioscable.data

import java.util.Arrays

data class ManifestData(val fileId: String, val domain: String, val relativePath: String, val file: ByteArray) {
    override fun toString(): String {
        return "ManifestData{${"fileId: $fileId"}, ${"domain: $domain"}, ${"relativePath: $relativePath"}}"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ManifestData
        if (fileId != other.fileId) return false
        if (domain != other.domain) return false
        if (relativePath != other.relativePath) return false
        // contentEquals compares the bytes one by one. The generated data-class equals would
        // compare array references, so two equal copies would differ.
        if (!file.contentEquals(other.file)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = fileId.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + relativePath.hashCode()
        // contentHashCode keeps hashing consistent with the content-based equals above.
        result = 31 * result + file.contentHashCode()
        return result
    }
}

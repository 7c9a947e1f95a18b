/*
 * Checks that PlistParser.parseDictionary turns NSKeyedArchiver dictionaries into plain Kotlin
 * maps, lists and values. An archive built with keyedArchive is first written as a binary plist
 * and read back, and its root object is then resolved. Archives with a wrong version, no objects
 * array or an array that contains itself must each raise their own exception.
 */
package com.motorola.cn.migrate.brcore.ioscable

import com.dd.plist.BinaryPropertyListWriter
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.PropertyListParser
import com.dd.plist.UID
import com.motorola.cn.appcable.util.pblist.exception.CircularReferenceException
import com.motorola.cn.appcable.util.pblist.exception.MissingObjectsArrayException
import com.motorola.cn.appcable.util.pblist.exception.UnsupportedArchiveVersionException
import com.motorola.cn.migrate.brcore.ioscable.data.PlistParser
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The NSKeyedArchiver un-archiving the PosterBoard wallpaper restore reads its plists with. */
@RunWith(RobolectricTestRunner::class)
class IosCablePlistParserTest {
    /**
     * Round-trips the dictionary through the binary writer and parser, so the parser gets the
     * types a real file yields rather than the objects the test built.
     */
    private fun reread(dict: NSDictionary) =
        PropertyListParser.parse(BinaryPropertyListWriter.writeToArray(dict)) as NSDictionary

    @Test
    fun objectsComeBackAsMapsListsAndValues() {
        val uuid = "6F1B2C3D-4E5F-4A6B-8C7D-9E0F1A2B3C4D"
        // The root mixes a number, an array of archived objects, a nested UUID object and a plain
        // dictionary, so each kind the parser flattens is covered.
        val archive = keyedArchive(Archived("PFPosterConfiguration", mapOf(
            "configurationType" to 1,
            "media" to listOf(Archived("PFPosterMedia", mapOf("subpath" to "A1"))),
            "owner" to Archived("NSUUID", mapOf("NS.uuidbytes" to uuidBytes(uuid))),
            "names" to mapOf("en" to "Poster"),
        )))

        // The class wrappers are dropped, so nested archived objects come back as bare maps of
        // their fields.
        val root = PlistParser.parseDictionary(reread(archive))["root"] as Map<*, *>

        assertEquals(1, root["configurationType"])
        assertEquals(listOf(mapOf("subpath" to "A1")), root["media"])
        assertEquals(mapOf("en" to "Poster"), root["names"])
        // Byte data is returned as a Base64 string, so it is decoded before being compared with
        // the original bytes.
        val bytes = android.util.Base64.decode((root["owner"] as Map<*, *>)["NS.uuidbytes"] as String, android.util.Base64.DEFAULT)
        assertEquals(uuidBytes(uuid).toList(), bytes.toList())
        // a plist that is no archive is read as it is
        assertEquals(mapOf("imageFile" to "a.jpg"),
            PlistParser.parseDictionary(NSDictionary().apply { put("imageFile", "a.jpg") }))
    }

    @Test
    fun brokenArchivesAreRefused() {
        // The header is built by hand so that each part can be broken alone: the version defaults
        // to 100000, the objects array can be left out, and root points at UID 1.
        fun archive(objects: NSArray?, version: Int = 100000) = NSDictionary().apply {
            put("\$archiver", "NSKeyedArchiver")
            put("\$version", NSNumber(version))
            put("\$top", NSDictionary().apply { put("root", UID("", BigInteger.ONE)) })
            objects?.let { put("\$objects", it) }
        }
        val good = keyedArchive(listOf("a"))["\$objects"] as NSArray
        // Only the version differs from a valid archive here.
        assertThrows(UnsupportedArchiveVersionException::class.java) { PlistParser.parseDictionary(archive(good, 99)) }
        assertThrows(MissingObjectsArrayException::class.java) { PlistParser.parseDictionary(archive(null)) }
        // an array that holds itself
        val loop = keyedArchive(listOf("a"))["\$objects"] as NSArray
        ((loop.objectAtIndex(1) as NSDictionary)["NS.objects"] as NSArray).setValue(0, UID("", BigInteger.ONE))
        // Object 1 is the array, so pointing its first element at UID 1 makes it hold itself, and
        // following the references would never end.
        assertThrows(CircularReferenceException::class.java) { PlistParser.parseDictionary(archive(loop)) }
    }
}

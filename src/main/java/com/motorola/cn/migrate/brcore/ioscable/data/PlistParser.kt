/*
 * Converts a dd-plist NSDictionary tree into Kotlin values along one of two paths, and
 * parseDictionary picks the path. A plain dictionary is walked recursively by toMap and toValue. A
 * keyed archive goes to a new Unarchiver, whose resolve, decodeObject and decodeValue call one
 * another to follow UIDs into the flat $objects array. Both paths end in scalar and number, so
 * strings, numbers, data and dates come out the same either way. The only state lives inside each
 * Unarchiver for a single parseDictionary call, so the object itself keeps nothing between calls.
 */
package com.motorola.cn.migrate.brcore.ioscable.data

import android.util.Base64
import com.dd.plist.NSArray
import com.dd.plist.NSData
import com.dd.plist.NSDate
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSObject
import com.dd.plist.NSSet
import com.dd.plist.NSString
import com.dd.plist.UID
import com.motorola.cn.appcable.util.pblist.exception.CircularReferenceException
import com.motorola.cn.appcable.util.pblist.exception.MissingClassUIDException
import com.motorola.cn.appcable.util.pblist.exception.MissingObjectsArrayException
import com.motorola.cn.appcable.util.pblist.exception.MissingTopObjectException
import com.motorola.cn.appcable.util.pblist.exception.MissingTopObjectUIDException
import com.motorola.cn.appcable.util.pblist.exception.NSArchiverException
import com.motorola.cn.appcable.util.pblist.exception.UnsupportedArchiveVersionException
import java.math.BigInteger
import java.util.Date

/**
 * Turns a property list dictionary into plain Kotlin values: Map<String, Any?>, List, String,
 * Int (Long when it does not fit), Double, Boolean, Date, and NSData as a Base64 string.
 *
 * An NSKeyedArchiver archive (`$archiver`, `$version` 100000, `$top`, `$objects`) is un-archived:
 * the result holds the `$top` keys (normally "root") with their objects resolved through the UIDs
 * into `$objects`. NSDictionary/NSArray/NSSet/NSString/NSData/NSDate instances become the plain
 * values above; any other class (e.g. NSUUID, the PosterBoard models) becomes a map of its
 * encoded keys without `$class`. Any other dictionary is converted as it is.
 */
object PlistParser {

    /**
     * Keys of the keyed-archive layout. Each dollar sign is escaped so Kotlin keeps it literal
     * instead of reading a string template.
     */
    private const val KEY_ARCHIVER = "\$archiver"
    private const val KEY_VERSION = "\$version"
    private const val KEY_TOP = "\$top"
    private const val KEY_OBJECTS = "\$objects"
    private const val KEY_CLASS = "\$class"
    private const val KEY_CLASS_NAME = "\$classname"
    private const val KEY_NULL = "\$null"
    /**
     * uidOf reads this key from the one-entry dictionary that stands for a UID.
     */
    private const val KEY_XML_UID = "CF\$UID"
    /**
     * Compared with $version as a Long; any other value, or a missing one, makes unarchive throw.
     */
    private const val ARCHIVE_VERSION = 100000L

    /** Seconds from 1970-01-01 to the Apple reference date 2001-01-01 (UTC). */
    private const val APPLE_EPOCH_SECONDS = 978307200L

    /**
     * JvmStatic gives Java callers a static PlistParser.parseDictionary instead of a call through
     * INSTANCE.
     */
    @JvmStatic
    @Throws(NSArchiverException::class)
    fun parseDictionary(dict: NSDictionary): Map<String, Any?> {
        // Only the presence of $archiver selects the archive path; its value is never read.
        if (!dict.containsKey(KEY_ARCHIVER)) {
            return toMap(dict)
        }
        return Unarchiver(dict).unarchive()
    }

    private fun toMap(dict: NSDictionary): Map<String, Any?> {
        // LinkedHashMap keeps the keys in the order dict.hashMap yields them.
        val map = LinkedHashMap<String, Any?>()
        for ((key, value) in dict.hashMap) {
            map[key] = toValue(value)
        }
        return map
    }

    /**
     * Containers recurse element by element, and a set becomes a List in the order allObjects
     * returns.
     */
    private fun toValue(obj: NSObject?): Any? = when (obj) {
        null -> null
        is NSDictionary -> toMap(obj)
        is NSArray -> obj.array.map { toValue(it) }
        is NSSet -> obj.allObjects().map { toValue(it) }
        else -> scalar(obj)
    }

    /** Values that are the same in and out of an archive. */
    private fun scalar(obj: NSObject): Any? = when (obj) {
        is NSString -> obj.content
        is NSNumber -> number(obj)
        is NSData -> Base64.encodeToString(obj.bytes(), Base64.NO_WRAP)
        is NSDate -> obj.date
        else -> obj.toJavaObject()
    }

    /**
     * Booleans are tested before reals and integers. For example, 5 gives Int 5, 3000000000
     * exceeds Int.MAX_VALUE and stays a Long, and 1.5 gives Double 1.5.
     */
    private fun number(n: NSNumber): Any = when {
        n.isBoolean -> n.boolValue()
        n.isReal -> n.doubleValue()
        n.longValue() in Int.MIN_VALUE..Int.MAX_VALUE -> n.intValue()
        else -> n.longValue()
    }

    /** UID object or its XML spelling, a dictionary holding only `CF$UID`. */
    private fun uidOf(obj: NSObject?): Int? = when (obj) {
        is UID -> BigInteger(1, obj.bytes).toInt()
        is NSDictionary -> if (obj.count() == 1) (obj[KEY_XML_UID] as? NSNumber)?.intValue() else null
        else -> null
    }

    /**
     * One instance per archive. decoded caches each resolved UID, so an object referenced several
     * times is built once and the same value is shared. decoding holds the UIDs still being built,
     * for cycle detection.
     */
    private class Unarchiver(private val archive: NSDictionary) {
        /**
         * Initialised at construction, so a missing $objects array throws before unarchive checks
         * the version.
         */
        private val objects: Array<NSObject> = (archive[KEY_OBJECTS] as? NSArray)?.array
            ?: throw MissingObjectsArrayException("archive has no $KEY_OBJECTS array")
        private val decoded = HashMap<Int, Any?>()
        private val decoding = HashSet<Int>()

        fun unarchive(): Map<String, Any?> {
            // A missing or non-number $version gives null, which fails the check and appears as
            // "null" in the message.
            val version = (archive[KEY_VERSION] as? NSNumber)?.longValue()
            if (version != ARCHIVE_VERSION) {
                throw UnsupportedArchiveVersionException("unsupported archive version: $version")
            }
            val top = archive[KEY_TOP] as? NSDictionary
            // An empty $top is rejected like a missing one, so the result always has at least one
            // key.
            if (top == null || top.count() == 0) {
                throw MissingTopObjectException("archive has no $KEY_TOP object")
            }
            val result = LinkedHashMap<String, Any?>()
            // Each top entry must be a UID; for example, {root: UID 1} puts the decoded objects[1]
            // under "root".
            for ((key, value) in top.hashMap) {
                val uid = uidOf(value)
                    ?: throw MissingTopObjectUIDException("top object \"$key\" is not a UID")
                result[key] = resolve(uid)
            }
            return result
        }

        private fun resolve(uid: Int): Any? {
            // Uses containsKey instead of a null check, because a cached value can itself be null,
            // as for $null or an NSDate without NS.time.
            if (decoded.containsKey(uid)) {
                return decoded[uid]
            }
            // Runs only on a cache miss; a negative UID or one past the end of $objects is
            // reported as a missing object.
            if (uid < 0 || uid >= objects.size) {
                throw MissingObjectsArrayException("UID $uid is outside $KEY_OBJECTS (${objects.size})")
            }
            // add returns false when this UID is already being decoded higher up the same call
            // chain, for example an array object 3 whose NS.objects holds UID 3.
            if (!decoding.add(uid)) {
                throw CircularReferenceException("object $uid refers back to itself")
            }
            val value = decodeObject(objects[uid])
            // The UID leaves decoding before it is cached, so later references hit the cache
            // rather than the cycle check.
            decoding.remove(uid)
            decoded[uid] = value
            return value
        }

        /** A value inside an archived object: a UID is followed, anything else is inline. */
        private fun decodeValue(obj: NSObject?): Any? {
            // The UID test comes first, so a CF$UID dictionary is followed instead of being
            // decoded as a plain map.
            val uid = uidOf(obj)
            if (uid != null) {
                return resolve(uid)
            }
            return when (obj) {
                null -> null
                is NSArray -> obj.array.map { decodeValue(it) }
                is NSDictionary -> obj.hashMap.mapValues { decodeValue(it.value) }
                else -> scalar(obj)
            }
        }

        private fun decodeObject(obj: NSObject): Any? {
            // An object that is the $null string decodes to null; other strings and scalars are
            // returned inline.
            if (obj is NSString && obj.content == KEY_NULL) {
                return null
            }
            if (obj !is NSDictionary) {
                return decodeValue(obj)
            }
            // Every dictionary in $objects must name its class through a $class UID.
            val classUid = uidOf(obj[KEY_CLASS])
                ?: throw MissingClassUIDException("archived object has no $KEY_CLASS UID: ${obj.keys.joinToString()}")
            // getOrNull turns an out-of-range class UID into the same exception instead of an
            // index error. The class entry is read directly and never through resolve, so it is
            // not cached.
            val classDict = objects.getOrNull(classUid) as? NSDictionary
                ?: throw MissingClassUIDException("$KEY_CLASS UID $classUid is not a class description")
            // A missing $classname gives the empty string, which falls through to the generic map
            // branch.
            val className = (classDict[KEY_CLASS_NAME] as? NSString)?.content ?: ""
            return when (className) {
                "NSDictionary", "NSMutableDictionary" -> {
                    // zip stops at the shorter array, so unmatched keys or values are dropped, and
                    // a key that decodes to null becomes the string "null".
                    val keys = (obj["NS.keys"] as? NSArray)?.array ?: emptyArray()
                    val values = (obj["NS.objects"] as? NSArray)?.array ?: emptyArray()
                    val map = LinkedHashMap<String, Any?>()
                    keys.zip(values).forEach { (k, v) -> map[decodeValue(k).toString()] = decodeValue(v) }
                    map
                }
                "NSArray", "NSMutableArray", "NSSet", "NSMutableSet", "NSOrderedSet", "NSMutableOrderedSet" ->
                    ((obj["NS.objects"] as? NSArray)?.array ?: emptyArray()).map { decodeValue(it) }
                "NSString", "NSMutableString" -> decodeValue(obj["NS.string"])
                "NSData", "NSMutableData" -> decodeValue(obj["NS.data"])
                "NSDate" -> (obj["NS.time"] as? NSNumber)?.let {
                    // NS.time counts seconds from the Apple reference date; for example, 0.5 gives
                    // 978307200000 + 500 ms. Parts below a millisecond are cut off by toLong, and
                    // a missing NS.time yields null.
                    Date(APPLE_EPOCH_SECONDS * 1000L + (it.doubleValue() * 1000).toLong())
                }
                else -> {
                    // Other classes keep every encoded key except $class, with each value decoded
                    // so nested UIDs are followed.
                    val map = LinkedHashMap<String, Any?>()
                    for ((key, value) in obj.hashMap) {
                        if (key != KEY_CLASS) {
                            map[key] = decodeValue(value)
                        }
                    }
                    map
                }
            }
        }
    }
}

/*
 * Pulls the readable message text out of a serialized attributed-body blob by trying several
 * strategies in turn. First it reads the byte window after each "NSString" marker up to a lone
 * "i", "ii" or "iI" token. Next it gathers strings from an embedded binary plist, then scans
 * whitespace-delimited UTF-8 runs, and last it renders the bytes as printable ASCII. Candidates
 * from the later stages go through minimalClean and isUsefulText, and the one with the largest
 * visibleLen wins. If the marker appears anywhere but yields no text, parse stops there and does
 * not try the later stages.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

import com.dd.plist.NSArray
import com.dd.plist.NSData
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser
import com.motorola.cn.devicemigration.brcommon.CommLog
import java.nio.charset.Charset
import kotlin.math.min

object AttributedBodyParser {

    private const val TAG = "AttrBodyParser"
    /**
     * Regex character class of whitespace plus DEL, no-break space and zero-width characters; it
     * is spliced into the leading-plus patterns in stripLeadingPlusArtifacts.
     */
    private const val WSX = """[\s\u007F\u00A0\u200B\u200C\u200D\u2060\u180E]"""
    fun parse(body: ByteArray?): String? {
        if (body == null || body.isEmpty()) return null
        CommLog.d(TAG, "parse enter, bodyLen=${body.size}")

        // The check runs before extraction so that a marker that yields no visible text stops
        // every later fallback.
        val hasAnchor = indexOf(body, MARK_NSSTRING, 0) >= 0
        extractBetweenNSStringAndIi(body)?.let { txt ->
            CommLog.d(TAG, "between NSString & iI -> '${preview(txt)}'")
            return txt
        }
        if (hasAnchor) {
            CommLog.d(TAG, "anchor found but no useful text -> return EMPTY (no fallback)")
            return null
        }
        // The plist is parsed from the first "bplist00" magic to the end of the body. A parse
        // exception is only logged, and control falls through to the liberal scan.
        findInnerBplist(body)?.let { plistBytes ->
            try {
                (PropertyListParser.parse(plistBytes) as? NSObject)?.let { root ->
                    buildList {
                        collectNSString(root, this)
                    }.asSequence()
                        .map(::minimalClean)
                        .filter(::isUsefulText)
                        .maxByOrNull(::visibleLen)
                        ?.takeIf { it.isNotBlank() }
                        ?.also {
                            CommLog.d(TAG, "bplist choose -> '${preview(it)}'")
                            // This is a non-local return from parse; it skips the scan and the
                            // ASCII stages.
                            return it
                        }
                        ?: CommLog.d(TAG, "bplist has no useful text")
                }
            } catch (e: Exception) {
                CommLog.d(TAG, "bplist parse exception: ${e.message}")
            }
        }

        scanUtf8Segments(body).asSequence()
            .map(::minimalClean)
            .filter(::isUsefulText)
            .maxByOrNull(::visibleLen)
            ?.takeIf { it.isNotBlank() }
            ?.also {
                CommLog.d(TAG, "liberal scan choose -> '${preview(it)}'")
                return it
            }
            ?: CommLog.d(TAG, "liberal scan no useful text")
        // Last resort: the result is null when cleaning leaves nothing that passes isUsefulText.
        return fallbackAscii(body)
            ?.let(::minimalClean)
            ?.takeIf { isUsefulText(it) }
    }
    private val MAGIC_BPLIST = "bplist00".toByteArray(Charsets.UTF_8)
    private val MARK_NSSTRING = "NSString".toByteArray(Charsets.UTF_8)

    /**
     * A match ends at whitespace, brackets, angle brackets, quotes or ASCII and full-width closing
     * parentheses, so trailing junk after those characters is never treated as part of the URL.
     */
    private val URL_REGEX = Regex("""https?://[^\s\]\[<>"'））)]+""", RegexOption.IGNORE_CASE) // ★ preserve URL chars

    private val MULTI_SPACE = Regex("""\s+""")
    private val INVIS_WS_REGEX = Regex("""[\u007F\u00A0\u200B\u200C\u200D\u2060\u180E]""")
    /**
     * Compared against the whole candidate after lowercasing, so only a candidate that is exactly
     * one of these class names is rejected.
     */
    private val GARBAGE_EXACT = setOf(
        "streamtyped", "nsattributedstring", "nsmutableattributedstring",
        "nsobject", "nsstring", "nsdictionary", "nsnumber", "nsvalue",
        "ns.keys", "ns.objects"
    )
    /**
     * Any archiver key such as $objects or $top, or any word starting with __kim, bounded by
     * non-word characters, rejects the entire candidate.
     */
    private val GARBAGE_CONTAIN_REGEX = Regex(
        """(^|\W)(__kim[a-z0-9_]*|\${'$'}objects|\${'$'}archiver|\${'$'}top|\${'$'}version)($|\W)""",
        RegexOption.IGNORE_CASE
    )

    /**
     * For each marker occurrence, collects readable spans from at most 4096 following bytes until
     * a stop token, then joins and cleans them. The first occurrence with visible text wins.
     * Otherwise the search resumes one byte past the marker, and the method returns null when no
     * occurrences remain.
     */
    private fun extractBetweenNSStringAndIi(bytes: ByteArray): String? {
        var from = 0
        var anchorIdx = 0
        while (true) {
            val idx = indexOf(bytes, MARK_NSSTRING, from)
            if (idx < 0) return null
            anchorIdx++
            val windowStart = idx + MARK_NSSTRING.size
            val windowEnd = min(bytes.size, windowStart + 4096)
            CommLog.d(TAG, "anchor[$anchorIdx] 'NSString' at=$idx window=[$windowStart,$windowEnd)")

            val segments = mutableListOf<String>()
            var i = windowStart
            var stoppedByToken: String? = null

            while (true) {
                val span = nextReadableSpan(bytes, i, windowEnd) ?: break
                var s = safeUtf8(bytes.copyOfRange(span.first, span.second)).orEmpty()
                s = fixUtf8MojibakeIfNeeded(s).trim()
                val ls = s.lowercase()

                // A repeated class-name span is skipped rather than kept as text.
                if (ls == "nsstring") { i = span.second + 1; continue }

                // The case-insensitive match on "iI" already covers "ii"; such a span ends
                // collection for this anchor.
                if (s.equals("iI", true) || ls == "i" || ls == "ii") {
                    stoppedByToken = "stopToken='$s'"
                    break
                }

                if (s.isNotEmpty()) segments += s
                // span.second is the exclusive end and points at a separator byte, so +1 skips
                // that byte.
                i = span.second + 1
            }

            val text = minimalClean(segments.joinToString(" "))
            CommLog.d(
                TAG,
                "anchor[$anchorIdx] collectedCount=${segments.size} ${stoppedByToken ?: ""} -> '${preview(text)}'"
            )
            if (visibleLen(text) > 0) {
                return text
            } else {
                CommLog.d(TAG, "anchor[$anchorIdx] discard: no visible chars after clean")
            }

            from = windowStart + 1
        }
    }

    /**
     * Returns the [start, end) indices of the next run of non-separator bytes, or null if only
     * separators remain before end. For example, the bytes 01 'H' 'i' 02 scanned from 0 give (1,
     * 3).
     */
    private fun nextReadableSpan(data: ByteArray, from: Int, end: Int): Pair<Int, Int>? {
        var i = from
        while (i < end && isSoftWhitespace(data[i])) i++
        if (i >= end) return null
        var j = i
        while (j < end && !isSoftWhitespace(data[j])) j++
        return if (j > i) Pair(i, j) else null
    }

    /**
     * Depth-first walk: a dictionary adds its preferred keys first and then every key, so the same
     * string can be added twice. This is harmless because the caller only keeps the longest
     * candidate.
     */
    private fun collectNSString(node: NSObject?, out: MutableList<String>) {
        when (node) {
            is NSString -> { val s = node.toString(); if (s.isNotBlank()) out += s }
            is NSDictionary -> {
                listOf("NS.string", "NSString", "NSPlainText").forEach { k ->
                    node.objectForKey(k)?.let { collectNSString(it, out) }
                }
                node.allKeys()?.forEach { k -> collectNSString(node.objectForKey(k.toString()), out) }
            }
            is NSArray -> {
                for (i in 0 until node.count()) collectNSString(node.objectAtIndex(i), out)
            }
            is NSData -> {
                val inner = findInnerBplist(node.bytes())
                if (inner != null) {
                    // Once a nested plist parses, the return skips decoding the raw bytes as
                    // UTF-8.
                    try { (PropertyListParser.parse(inner) as? NSObject)?.let { collectNSString(it, out); return } }
                    catch (_: Exception) {}
                }
                safeUtf8(node.bytes())?.takeIf { it.isNotBlank() }?.let { out += it }
            }
        }
    }

    /**
     * Splits the whole body at separator bytes. Space, tab and newline are not separators, so a
     * run can hold several words.
     */
    private fun scanUtf8Segments(bytes: ByteArray): List<String> {
        val out = mutableListOf<String>()
        var i = 0
        val n = bytes.size
        while (i < n) {
            while (i < n && isSoftWhitespace(bytes[i])) i++
            if (i >= n) break
            var j = i
            while (j < n && !isSoftWhitespace(bytes[j])) j++
            val s = safeUtf8(bytes.copyOfRange(i, j))?.takeIf { it.isNotBlank() }
            if (s != null) out += fixUtf8MojibakeIfNeeded(s)
            i = j
        }
        return out
    }

    /**
     * The order matters: URL tails are trimmed first, then control and replacement characters are
     * dropped, invisible characters become spaces, and whitespace (newlines included) collapses to
     * single spaces. After that the leading '+' artifacts are stripped and a trailing stop token
     * is removed. The result is "" when no visible characters remain.
     */
    internal fun minimalClean(rawIn: String): String {
        if (rawIn.isBlank()) return ""
        // Strip trailing GARBAGE only *inside matched URL chunks* (do not affect plain text brackets)
        var s = URL_REGEX.replace(rawIn) { mr -> stripUrlGarbage(mr.value) }

        s = s.filter { ch -> ch != '\uFFFD' && (ch.code >= 0x20 || ch == '\t' || ch == '\n') }

        s = s.replace(INVIS_WS_REGEX, " ").replace("\uFFFC", " ")

        s = s.trim().replace(MULTI_SPACE, " ")

        s = stripLeadingPlusArtifacts(s)
        // A trailing stop token is removed, for example "Hello iI" becomes "Hello".
        s = Regex("""(?i)(?:\biI\b|\bi\b|\bii\b)\s*$""").replace(s, "").trim()

        if (visibleLen(s) == 0) return ""
        return s
    }

    /**
     * Removes a '+' prefix and the junk after it at the very start of the text. The rules run in
     * sequence on the previous output, and each removes at most one leading match. For example,
     * "+5【x" loses "+5" under R3, while "+86 123" is left unchanged because a digit follows '+'
     * and no CJK character follows the digits.
     */
    private fun stripLeadingPlusArtifacts(text: String): String {
        var out = text

        fun apply(name: String, r: Regex) {
            val before = out
            val after = out.replaceFirst(r, "")
            if (after != out) {
                CommLog.d(TAG, "stripPlus $name HIT before='${preview(before)}' after='${preview(after)}'")
                out = after
            }
        }

        // Leading BOM, invisible characters and whitespace are removed first so the '+' rules can
        // anchor at index 0.
        val pre = out.replaceFirst(Regex("^[\\uFEFF\\u200B\\u200C\\u200D\\u2060\\u00A0\\u180E\\u007F\\s]+"), "")
        if (pre != out) {
            CommLog.d(TAG, "stripPlus preHeadWS -> '${preview(out)}' => '${preview(pre)}'")
            out = pre
        }

        apply("R0:+WSX->nonDigit", Regex("^\\+$WSX+(?=\\D)"))
        apply("R1:+WSX->URL", Regex("^\\+$WSX+(?=https?://)", RegexOption.IGNORE_CASE))
        apply("R2:+[A-Za-z;]WSX", Regex("^\\+[A-Za-z;]$WSX*"))
        apply("R3:+\\d{1,2}WSX->(openPunct|emoji)* then CJK/【", Regex("^\\+\\d{1,2}$WSX*(?=(?:(?:[\\p{Ps}\\p{Pi}'\"`（［《〈〖「『]|\\p{So})$WSX*)*(?:【|\\p{IsHan}))"))
        apply("R6:+->【", Regex("^\\+(?=【)"))
        apply("R4a:+openPunctWSX->'[' (keep '[')", Regex("^\\+(?:(?!\\[)[\\p{Ps}\\p{Pi}'\"`{（［《〈〖])+$WSX*(?=\\[)"))
        apply("R4:+openPunctWSX->CJK/【 (keep '【')", Regex("^\\+(?:(?!【)[\\p{Ps}\\p{Pi}'\"`{（［《〈〖])+$WSX*(?=(【|\\p{IsHan}))"))
        apply("R5:+WSX+", Regex("^\\+$WSX+"))
        apply("R7:+ASCIIpunct{1,3}WSX->CJK/【/Alnum/Ps", Regex("^\\+[\\\\!\"#\$%&'()*,\\-./:;<=>?@\\[\\]^_`{|}~]{1,3}$WSX*(?=(【|\\p{IsHan}|[A-Za-z0-9]|\\p{Ps}))"))
        apply("R8:+bracketsWSX->CJK/【/Alnum/Ps", Regex("^\\+(?:(?!【)[\\p{Ps}\\p{Pe}<>])+$WSX*(?=(【|\\p{IsHan}|[A-Za-z0-9]|\\p{Ps}))"))
        apply("R9:++/+=/+- WSX", Regex("^\\+(?:[+=-]){1,3}$WSX*"))
        apply("R3x:+\\d{1,2}WSX->emoji* then CJK/【", Regex("^\\+\\d{1,2}$WSX*(?=(?:\\p{So}$WSX*)*(【|\\p{IsHan}))"))
        // Catch-all that drops '+' and any one following character, except a digit or '【', so
        // phone-number prefixes survive.
        apply("R10:+AnyOne(keep '【' or digit)", Regex("^\\+(?![\\d【]).$WSX*"))

        if (out != text) {
            CommLog.d(TAG, "stripPlus RESULT before='${preview(text)}' after='${preview(out)}'")
        } else {
            CommLog.d(TAG, "stripPlus RESULT no change head='${preview(out)}'")
        }
        return out
    }

    internal fun isUsefulText(s: String): Boolean {
        if (s.isBlank()) return false
        if (visibleLen(s) == 0) return false
        val l = s.lowercase()
        if (l in GARBAGE_EXACT) return false
        if (GARBAGE_CONTAIN_REGEX.containsMatchIn(s)) return false
        return true
    }

    /**
     * A character counts if it is a letter, a digit, a basic-block CJK ideograph or a character of
     * type surrogate or other symbol; an emoji stored as a surrogate pair therefore counts 2.
     */
    private fun visibleLen(s: String): Int = s.count { it.isLetterOrDigit() || isChinese(it) || isEmoji(it) }

    /**
     * The String constructor substitutes U+FFFD for malformed sequences, and minimalClean later
     * drops those; blank output maps to null.
     */
    private fun safeUtf8(bytes: ByteArray): String? = try {
        val s = String(bytes, Charsets.UTF_8)
        if (s.isNotBlank()) s else null
    } catch (_: Exception) { null }

    /**
     * Re-encodes the text as ISO-8859-1 and decodes those bytes as UTF-8, keeping the result only
     * if it contains more CJK characters than the input.
     */
    private fun fixUtf8MojibakeIfNeeded(s: String): String {
        if (!looksLikeMojibake(s)) return s
        try {
            val latin = Charset.forName("ISO-8859-1")
            val bytes = s.toByteArray(latin)
            val decoded = String(bytes, Charsets.UTF_8)
            val chinaNew = decoded.count { isChinese(it) }
            val chinaOld = s.count { isChinese(it) }
            return if (chinaNew > chinaOld) decoded else s
        } catch (_: Exception) {}
        return s
    }

    // Heuristic: characters commonly seen in mojibake; must have no Han
    private fun looksLikeMojibake(s: String): Boolean {
        // At least two suspect characters are needed, and any Han character disables the repair.
        val suspects = setOf('Ã','Â','æ','¢','£','¤','¨','©','º','¼','½','¿')
        val hit = s.count { it in suspects }
        val han = s.count { isChinese(it) }
        return hit >= 2 && han == 0
    }


    /**
     * The copy runs from the first magic occurrence to the end of the source, including any bytes
     * after the plist.
     */
    private fun findInnerBplist(src: ByteArray): ByteArray? {
        val idx = indexOf(src, MAGIC_BPLIST, 0)
        return if (idx >= 0) src.copyOfRange(idx, src.size) else null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        // When the pattern is longer than the bytes left after from, the range is empty and -1 is
        // returned.
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    internal fun stripUrlGarbage(s: String): String {
        if (s.isEmpty()) return s
        // First: cut at any control or glaring garbage char
        var cut = s.length
        for (i in s.indices) {
            val ch = s[i]
            if (
                ch == '\uFFFD' ||
                ch.code < 0x20 ||
                !"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!\$&'()*+,;%=%,".contains(ch)
            ) {
                cut = i
                break
            }
        }
        var core = s.substring(0, cut)
        // Then: iteratively trim trailing end punctuation/brackets
        val tail = "）)]}'\"。，、，．。,"
        while (core.isNotEmpty() && tail.indexOf(core.last()) >= 0) {
            core = core.dropLast(1)
        }
        return core + s.substring(cut)
    }

    private fun isEmoji(c: Char): Boolean {
        val t = Character.getType(c)
        return t == Character.SURROGATE.toInt() || t == Character.OTHER_SYMBOL.toInt()
    }

    /**
     * Maps each byte on its own; anything outside printable ASCII becomes a space. Returns null if
     * nothing is left after trimming.
     */
    private fun fallbackAscii(bytes: ByteArray): String? {
        val sb = StringBuilder()
        for (b in bytes) {
            val c = (b.toInt() and 0xFF).toChar()
            sb.append(if (c in ' '..'~') c else ' ')
        }
        return sb.toString().trim().ifEmpty { null }
    }

    /**
     * Used only for log output: newlines are escaped and text is cut at max characters with the
     * overflow count appended.
     */
    private fun preview(s: String, max: Int = 120): String {
        val t = s.replace("\n", "\\n")
        return if (t.length <= max) t else t.substring(0, max) + "...(+${t.length - max})"
    }

    /**
     * Covers only the basic CJK Unified Ideographs block.
     */
    private fun isChinese(c: Char) = c.code in 0x4E00..0x9FFF
    /**
     * Separators are control bytes other than tab and LF, plus DEL. Bytes of 0x80 and above are
     * never separators, so multi-byte UTF-8 sequences stay intact within a span.
     */
    private fun isSoftWhitespace(b: Byte): Boolean {
        val u = b.toInt() and 0xFF
        return (u < 0x20 && b.toInt() != 0x09 && b.toInt() != 0x0A) || u == 0x7F
    }
}

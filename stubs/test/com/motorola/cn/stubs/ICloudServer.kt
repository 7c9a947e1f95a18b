// Stand-in for Apple's sign-in service (idmsa.apple.com) and the iCloud web services
// (www.icloud.com, setup.icloud.com and the per-account services named by accountLogin), which
// can't be had here: one plain-HTTP server on 127.0.0.1 that answers every host's paths from the
// accounts it is given. The password is checked for real through an SRP-6a exchange (BouncyCastle's
// SRP6 server over the RFC 5054 2048-bit group, with the s2k PBKDF2 password key the app's client
// derives), the two-factor code against the account's code, and the content (contacts, calendar
// events per date range, photos and videos with their bytes, drive folders with documents) is
// served as the app asks for it. Files are served with Range support and can be cut off part-way
// once. The app reaches it through the debug.mover.server setting (NetUtil.SERVER_OVERRIDE_PROP),
// which sends every host's requests here with path and query kept, so paths tell the hosts apart;
// the per-account service URLs in the accountLogin answer point back here under /ws/<service>.
package com.motorola.cn.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.crypto.agreement.srp.SRP6Server
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6Util
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator
import org.bouncycastle.crypto.params.KeyParameter
import org.json.JSONArray
import org.json.JSONObject

class ICloudServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Base URL to put in debug.mover.server. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every request seen, as "METHOD /path?query". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The Range header of every file download served, in order (null: the whole file was asked for). */
    val downloadRanges: MutableList<String?> = Collections.synchronizedList(mutableListOf())

    /** What the sign-in page reports as enableSRPAuth; false makes the app send the password itself. */
    @Volatile var srpEnabled = true
    @Volatile var buildNumber = "2420Hotfix12"
    @Volatile var masteringNumber = "2420B33"
    /** How many contacts /co/startup gives; the rest come from /co/contacts by offset and limit. */
    @Volatile var contactsPageSize = 50
    /** Lifetime of the download links handed out (their "e" parameter); a past one gives 410. */
    @Volatile var downloadUrlLifetimeSeconds = 3600L

    private val cutAfter = AtomicLong(-1)

    /** The next file download sends this many bytes of its body, then drops the connection. */
    fun breakNextDownload(afterBytes: Long) = cutAfter.set(afterBytes)

    private val accounts = ConcurrentHashMap<String, Account>()

    fun addAccount(account: Account): Account {
        accounts[account.appleId.lowercase(Locale.ROOT)] = account
        return account
    }

    // ---- data ----

    /** A device the account is signed in on (trusted for two-factor codes, listed by getDevices). */
    class Device(val name: String, val modelDisplayName: String = "iPhone 14")

    class ContactGroup(val name: String, val contactIds: List<String>) {
        val groupId: String = UUID.randomUUID().toString().uppercase()
    }

    /**
     * One calendar event as iCloud gives it ("title", "startDate"/"endDate" date arrays, see
     * [icloudDate], "tz", "allDay", "duration", ...), with the rows it refers to; their guids are
     * filled in when served.
     */
    class CalendarEvent(
        val event: JSONObject,
        val alarms: List<JSONObject> = emptyList(),
        val recurrence: JSONObject? = null,
        val invitees: List<JSONObject> = emptyList(),
    )

    class Photo(
        val fileName: String,
        val bytes: ByteArray,
        /** Type identifier of the original, e.g. public.jpeg, public.heic, com.apple.quicktime-movie. */
        val uti: String = utiOf(fileName),
        val video: Boolean = uti in VIDEO_UTIS,
        /** Epoch milliseconds. */
        val assetDate: Long = System.currentTimeMillis(),
        val addedDate: Long = assetDate,
        val hidden: Boolean = false,
        val favorite: Boolean = false,
        val screenshot: Boolean = false,
        val burstId: String? = null,
        val burstFlags: Int = 0,
        /** The video half of a live photo. */
        val livePhotoVideo: ByteArray? = null,
        /** The rendered JPEG of a portrait-mode edit. */
        val portraitJpeg: ByteArray? = null,
    ) {
        val recordName: String = UUID.randomUUID().toString().uppercase()
        val masterRecordName: String = "M" + UUID.randomUUID().toString().replace("-", "").uppercase()
    }

    class Album(val name: String, val photos: List<Photo>) {
        val recordName: String = UUID.randomUUID().toString().uppercase()
    }

    class DriveDocument(
        /** Name with its extension, e.g. "Report.pdf". */
        val fileName: String,
        val bytes: ByteArray,
        /** Epoch milliseconds. */
        val dateModified: Long = System.currentTimeMillis(),
        /** For a .pages/.numbers/.key document: the Office file its export gives; null: export fails. */
        val exported: ByteArray? = null,
        /** Served through a package_token instead of a data_token. */
        val isPackage: Boolean = false,
    ) {
        val name: String = fileName.substringBeforeLast('.')
        val extension: String = if ('.' in fileName) fileName.substringAfterLast('.') else ""
        val docwsid: String = UUID.randomUUID().toString().uppercase()
        val drivewsid: String get() = "FILE::$DRIVE_ZONE::$docwsid"
    }

    class DriveFolder(val name: String, isRoot: Boolean = false) {
        val folders = mutableListOf<DriveFolder>()
        val documents = mutableListOf<DriveDocument>()
        val docwsid: String = if (isRoot) "root" else UUID.randomUUID().toString().uppercase()
        val drivewsid: String get() = "FOLDER::$DRIVE_ZONE::$docwsid"

        fun folder(name: String): DriveFolder = DriveFolder(name).also { folders.add(it) }
        fun add(document: DriveDocument): DriveDocument = document.also { documents.add(it) }
        internal fun size(): Long = documents.sumOf { it.bytes.size.toLong() } + folders.sumOf { it.size() }
        internal fun count(): Int = documents.size + folders.sumOf { it.count() }
    }

    class Account(
        val appleId: String,
        password: String,
        /** Two-factor account (authType hsa2): sign-in needs the code sent to a trusted device. */
        val twoFactor: Boolean = false,
        val securityCode: String = "123456",
        val devices: List<Device> = listOf(Device("iPhone")),
        val trustedPhoneNumbers: List<String> = emptyList(),
        /** Names of security keys; an account with any can only sign in with a key. */
        val securityKeys: List<String> = emptyList(),
        val locked: Boolean = false,
        val termsUpdateNeeded: Boolean = false,
        /** Set for an account of the other iCloud domain (e.g. "icloud.com.cn"). */
        val domainToUse: String? = null,
        val country: String = "USA",
        val locale: String = "en_US",
        val timeZone: String = "America/Los_Angeles",
        val firstName: String = "Test",
        val lastName: String = "User",
        iterations: Int = 1000,
    ) {
        val dsid: String = (10_000_000_000L + SecureRandom().nextInt(Int.MAX_VALUE)).toString()
        /** Contacts as iCloud gives them ("firstName", "lastName", "phones": [{"field","label"}], ...). */
        val contacts = mutableListOf<JSONObject>()
        val contactGroups = mutableListOf<ContactGroup>()
        val events = mutableListOf<CalendarEvent>()
        val photos = mutableListOf<Photo>()
        val albums = mutableListOf<Album>()
        val drive = DriveFolder("root", isRoot = true)
        var backupBytes = 0L
        var totalStorageBytes = 5L * 1024 * 1024 * 1024

        internal val iterations = iterations
        internal val salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }
        internal val verifier: BigInteger = verifierFor(password, salt, iterations)
        internal val passwordCheck: ByteArray = sha256(password.toByteArray())
        /**
         * Both tokens stay fixed for the account's life; the real contacts service issues new ones
         * as the address book changes.
         */
        internal val syncToken = "HwoECmNvbnRhY3Rz" + UUID.randomUUID().toString().take(8)
        internal val prefToken = "914266ad-" + UUID.randomUUID().toString().take(8)
    }

    // ---- sessions ----

    private class SrpExchange(
        val accountName: String,
        val account: Account?,
        val srp: SRP6Server,
        val a: BigInteger,
        val b: BigInteger,
        val salt: ByteArray,
    )

    /** An idmsa session (X-Apple-ID-Session-Id + scnt) after the password was accepted. */
    private class AuthSession(val id: String, val account: Account, val scnt: String) {
        @Volatile var verified = !account.twoFactor
    }

    private class SessionToken(val account: Account, val verified: Boolean)

    private class WebSession(val account: Account, val validateToken: String)

    private class ExportJob(val bytes: ByteArray?)

    /**
     * Entries in these maps never expire and stay until the server closes; Apple's sessions and
     * trust tokens lapse after a time.
     */
    private val srpExchanges = ConcurrentHashMap<String, SrpExchange>()
    private val authSessions = ConcurrentHashMap<String, AuthSession>()
    private val sessionTokens = ConcurrentHashMap<String, SessionToken>()
    private val trustTokens = ConcurrentHashMap<String, Account>()
    private val webSessions = ConcurrentHashMap<String, WebSession>()
    private val blobs = ConcurrentHashMap<String, ByteArray>()
    private val exportJobs = ConcurrentHashMap<String, ExportJob>()
    private val random = SecureRandom()

    /** Thrown to drop the connection (HttpServer closes it when the handler fails). */
    private class CutConnection : IOException("download cut off")

    private class Reply(val code: Int, val body: ByteArray, val contentType: String) {
        val headers = mutableListOf<Pair<String, String>>()
        fun header(name: String, value: String) = apply { headers.add(name to value) }
    }

    init {
        server.executor = executor
        server.createContext("/") { ex ->
            try {
                requests.add("${ex.requestMethod} ${ex.requestURI}")
                val reply = handle(ex)
                if (reply != null) send(ex, reply)
            } catch (e: CutConnection) {
                // Leaving the handler with an exception makes HttpServer drop the connection.
                throw e
            } catch (e: Exception) {
                send(ex, json(500, JSONObject().put("error", e.toString())))
            }
            ex.close()
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    // ---- dispatch ----

    private fun handle(ex: HttpExchange): Reply? {
        val path = ex.requestURI.path
        val get = ex.requestMethod == "GET"
        return when {
            path == "/" && get -> html(wwwPage())
            path == "/system/icloud.com/current/build.json" -> json(
                200, JSONObject().put("buildNumber", buildNumber).put("mastering", masteringNumber)
            )
            path.startsWith("/applications/") && path.endsWith("/index.html") -> html(wwwPage())
            path == "/appleauth/auth/signin" && get -> html(signinPage())
            path == "/appleauth/auth/signin" -> plainSignin(jsonBody(ex))
            path == "/appleauth/auth/signin/init" -> srpInit(jsonBody(ex))
            path == "/appleauth/auth/signin/complete" -> srpComplete(jsonBody(ex))
            path == "/appleauth/auth" && get -> twoFactorOptions(ex)
            path == "/appleauth/auth/verify/trusteddevice/securitycode" -> verifyCode(ex, phone = false)
            path == "/appleauth/auth/verify/phone/securitycode" -> verifyCode(ex, phone = true)
            path == "/appleauth/auth/2sv/trust" -> trust(ex)
            path == "/setup/ws/1/accountLogin" -> accountLogin(jsonBody(ex))
            path == "/setup/ws/1/storageUsageInfo" -> webSession(ex)?.let { storageUsage(it.account) }
                ?: unauthorized()
            path.startsWith("/ws/") -> webService(ex, path.removePrefix("/ws/"))
            path.startsWith("/cvws/") -> download(ex)
            else -> json(404, JSONObject().put("error", "no such path"))
        }
    }

    private fun webService(ex: HttpExchange, rest: String): Reply? {
        val session = webSession(ex) ?: return unauthorized()
        val account = session.account
        val query = query(ex)
        val dsid = query["dsid"]
        if (dsid != null && dsid.isNotEmpty() && dsid != account.dsid) {
            return json(403, JSONObject().put("success", false).put("error", "dsid does not match the session"))
        }
        val service = rest.substringBefore('/')
        val sub = "/" + rest.substringAfter('/', "")
        return when (service) {
            "account" -> if (sub == "/setup/web/device/getDevices") devices(account) else null
            "keyvalue" -> if (sub == "/json/sync") keyValue(account, jsonBody(ex)) else null
            "drivews" -> if (sub == "/retrieveItemDetailsInFolders") driveFolders(account, bytes(ex)) else null
            "contacts" -> when (sub) {
                "/co/startup" -> contactsStartup(account)
                "/co/contacts" -> contactsPage(account, query)
                "/co/changeset" -> contactsChangeset(account, query)
                else -> null
            }
            "calendar" -> if (sub == "/ca/events") calendarEvents(account, query) else null
            "ckdatabasews" -> photosDatabase(account, sub, ex)
            "docws" -> docws(session, sub, query, ex)
            "iworkexportws" -> iworkExport(ex, account, sub, query)
            else -> null
        } ?: json(404, JSONObject().put("error", "no such path"))
    }

    // ---- www.icloud.com ----

    private fun wwwPage() =
        "<!DOCTYPE html>\n<html lang=\"en-us\" data-cw-private-build-number=\"$buildNumber\" " +
            "data-cw-private-mastering-number=\"$masteringNumber\">\n<head><title>iCloud</title></head>\n" +
            "<body></body>\n</html>\n"

    // ---- idmsa.apple.com ----

    private fun signinPage() =
        "<!DOCTYPE html>\n<html><head><script type=\"text/javascript\">\n" +
            "window.appConfig = { \"skVersion\" : \"7\", \"enableSRPAuth\" : $srpEnabled, \"locale\" : \"en_US\" };\n" +
            "</script></head><body></body></html>\n"

    private fun srpInit(body: JSONObject): Reply {
        val accountName = body.optString("accountName")
        val protocols = body.optJSONArray("protocols") ?: JSONArray()
        if ((0 until protocols.length()).none { protocols.optString(it) == "s2k" }) {
            return json(400, serviceError("-20101", "Unsupported protocol."))
        }
        val a = BigInteger(1, Base64.getMimeDecoder().decode(body.optString("a")))
        val account = accounts[accountName.lowercase(Locale.ROOT)]
        // An unknown account gets a made-up salt and verifier, so it fails only at the proof.
        val salt = account?.salt ?: ByteArray(16).also { random.nextBytes(it) }
        val iterations = account?.iterations ?: 1000
        val verifier = account?.verifier ?: GROUP.g.modPow(BigInteger(256, random), GROUP.n)
        val srp = SRP6Server().apply { init(GROUP, verifier, SHA256Digest(), random) }
        val b = srp.generateServerCredentials()
        val c = "d-" + UUID.randomUUID() + ":RNO"
        srpExchanges[c] = SrpExchange(accountName, account, srp, a, b, salt)
        return json(
            200,
            JSONObject().put("iteration", iterations).put("salt", b64(salt)).put("protocol", "s2k")
                .put("b", b64(unsigned(b))).put("c", c)
        ).header("scnt", token())
    }

    private fun srpComplete(body: JSONObject): Reply {
        val exchange = srpExchanges.remove(body.optString("c"))
        if (exchange == null || !exchange.accountName.equals(body.optString("accountName"), true)) {
            return wrongPassword()
        }
        val account = exchange.account ?: return wrongPassword()
        if (account.locked) return locked()
        val m1 = BigInteger(1, Base64.getMimeDecoder().decode(body.optString("m1")))
        val m2 = BigInteger(1, Base64.getMimeDecoder().decode(body.optString("m2")))
        val proof = try {
            proofs(exchange)
        } catch (e: CryptoException) {
            null
        }
        if (proof == null || proof.first != m1 || proof.second != m2) return wrongPassword()
        return signedIn(account, trusted(account, body))
    }

    /** M1 = H(H(N) xor H(g), H(user), salt, A, B, K) and M2 = H(A, M1, K), as the app's client has them. */
    private fun proofs(exchange: SrpExchange): Pair<BigInteger, BigInteger> {
        val s = exchange.srp.calculateSecret(exchange.a)
        val key = SRP6Util.calculateKey(SHA256Digest(), GROUP.n, s)
        val hN = BigInteger(1, sha256(unsigned(GROUP.n)))
        val hG = BigInteger(1, sha256(padded(GROUP.g)))
        val user = sha256(exchange.accountName.lowercase(Locale.ROOT).toByteArray())
        val m1 = BigInteger(
            1, sha256(
                unsigned(hN.xor(hG)), user, exchange.salt, unsigned(exchange.a), unsigned(exchange.b), unsigned(key)
            )
        )
        val m2 = BigInteger(1, sha256(unsigned(exchange.a), unsigned(m1), unsigned(key)))
        return m1 to m2
    }

    private fun plainSignin(body: JSONObject): Reply {
        val account = accounts[body.optString("accountName").lowercase(Locale.ROOT)] ?: return wrongPassword()
        if (account.locked) return locked()
        if (!MessageDigest.isEqual(sha256(body.optString("password").toByteArray()), account.passwordCheck)) {
            return wrongPassword()
        }
        return signedIn(account, trusted(account, body))
    }

    private fun trusted(account: Account, body: JSONObject): Boolean {
        val tokens = body.optJSONArray("trustTokens") ?: return false
        return (0 until tokens.length()).any { trustTokens[tokens.optString(it)] === account }
    }

    private fun signedIn(account: Account, trusted: Boolean): Reply {
        val session = AuthSession(token(), account, token())
        if (trusted) session.verified = true
        authSessions[session.id] = session
        val sessionToken = token()
        sessionTokens[sessionToken] = SessionToken(account, session.verified)
        val needsCode = !session.verified
        val reply = json(
            if (needsCode) 409 else 200,
            JSONObject().put("authType", if (account.twoFactor) "hsa2" else "sa")
        )
        reply.header("X-Apple-Session-Token", sessionToken)
            .header("X-Apple-ID-Session-Id", session.id)
            .header("scnt", session.scnt)
            .header("X-Apple-ID-Account-Country", account.country)
        if (account.twoFactor) reply.header("X-Apple-TwoSV-Trust-Eligible", "true")
        return reply
    }

    private fun authSession(ex: HttpExchange): AuthSession? {
        val session = authSessions[ex.requestHeaders.getFirst("X-Apple-ID-Session-Id") ?: return null] ?: return null
        return if (session.scnt == ex.requestHeaders.getFirst("scnt")) session else null
    }

    private fun withSessionHeaders(reply: Reply, session: AuthSession) =
        reply.header("X-Apple-ID-Session-Id", session.id).header("scnt", session.scnt)

    /** The two-factor page: trusted phone numbers, whether there are trusted devices, security keys. */
    private fun twoFactorOptions(ex: HttpExchange): Reply {
        val session = authSession(ex) ?: return html(401, "")
        val account = session.account
        val twoSV = JSONObject().put("authenticationType", "hsa2")
        if (account.securityKeys.isNotEmpty()) {
            twoSV.put("fsaVerification", JSONObject().put("keyNames", JSONArray(account.securityKeys)))
        } else {
            val phones = JSONArray()
            account.trustedPhoneNumbers.forEachIndexed { i, number ->
                val digits = number.filter { it.isDigit() }
                // The masked number always has this one layout around its last two digits; Apple
                // lays it out with the number's own dial code and grouping.
                phones.put(
                    JSONObject().put("id", i + 1).put("pushMode", "sms")
                        .put("numberWithDialCode", "+•• •••• ••" + digits.takeLast(2))
                        .put("obfuscatedNumber", "•••• ••" + digits.takeLast(2))
                        .put("lastTwoDigits", digits.takeLast(2))
                )
            }
            twoSV.put(
                "phoneNumberVerification",
                JSONObject().put("trustedPhoneNumbers", phones)
                    .put("securityCode", JSONObject().put("length", account.securityCode.length))
                    .put("authenticationType", "hsa2")
            )
        }
        val direct = JSONObject().put("hasTrustedDevices", account.devices.isNotEmpty()).put("twoSV", twoSV)
        val page = "<!DOCTYPE html>\n<html><head>\n" +
            "<script type=\"application/json\" class=\"boot_args\">\n" +
            JSONObject().put("direct", direct).toString() + "\n</script>\n</head><body></body></html>\n"
        return withSessionHeaders(html(page), session)
    }

    private fun verifyCode(ex: HttpExchange, phone: Boolean): Reply {
        val session = authSession(ex) ?: return json(401, serviceError("-20101", "Your session has expired."))
        val body = jsonBody(ex)
        val code = body.optJSONObject("securityCode")?.optString("code") ?: ""
        if (phone) {
            val id = body.optJSONObject("phoneNumber")?.optInt("id") ?: 0
            if (id !in 1..session.account.trustedPhoneNumbers.size) {
                return json(400, serviceError("-21669", "Incorrect verification code."))
            }
        }
        // The code is the account's fixed securityCode, and nothing is pushed to a device or phone
        // to get it; Apple sends a fresh code for each sign-in.
        if (code != session.account.securityCode) {
            return json(400, serviceError("-21669", "Incorrect verification code.").put("hasError", true))
        }
        session.verified = true
        return withSessionHeaders(if (phone) json(200, JSONObject()) else empty(204), session)
    }

    private fun trust(ex: HttpExchange): Reply {
        val session = authSession(ex) ?: return empty(401)
        if (!session.verified) return empty(401)
        val sessionToken = token()
        sessionTokens[sessionToken] = SessionToken(session.account, true)
        val trustToken = "HSARMTK" + token()
        trustTokens[trustToken] = session.account
        return withSessionHeaders(empty(204), session)
            .header("X-Apple-Session-Token", sessionToken)
            .header("X-Apple-ID-Account-Country", session.account.country)
            .header("X-Apple-TwoSV-Trust-Token", trustToken)
    }

    // ---- setup.icloud.com ----

    private fun accountLogin(body: JSONObject): Reply {
        val token = sessionTokens[body.optString("dsWebAuthToken")]
            ?: return json(421, JSONObject().put("success", false).put("error", "Invalid global session"))
        val account = token.account
        if (account.domainToUse != null) {
            return json(200, JSONObject().put("domainToUse", account.domainToUse).put("dsInfo", dsInfo(account)))
        }
        val answer = JSONObject().put("dsInfo", dsInfo(account))
        if (account.termsUpdateNeeded) {
            return json(200, answer.put("termsUpdateNeeded", true))
        }
        if (!token.verified) {
            return json(200, answer.put("hsaChallengeRequired", true).put("hsaTrustedBrowser", false))
        }
        val extended = body.optString("extended_login") == "true"
        val services = JSONObject()
        for (name in listOf("account", "keyvalue", "contacts", "calendar", "ckdatabasews", "drivews", "docws", "iworkexportws")) {
            services.put(name, JSONObject().put("url", "$baseUrl/ws/$name").put("status", "active"))
        }
        answer.put("webservices", services).put("hsaChallengeRequired", false).put("hsaTrustedBrowser", true)
            .put("termsUpdateNeeded", false).put("isExtendedLogin", extended)
            .put("pcsServiceIdentitiesIncluded", extended).put("hasMinimumDeviceForPhotosWeb", true)
        val session = WebSession(account, token())
        val authToken = token()
        webSessions[authToken] = session
        return json(200, answer)
            .header("Set-Cookie", "X-APPLE-WEBAUTH-TOKEN=\"v=2:t=$authToken\"; Path=/; HttpOnly")
            .header("Set-Cookie", "X-APPLE-WEBAUTH-VALIDATE=\"v=1:t=${session.validateToken}\"; Path=/")
            .header("Set-Cookie", "X-APPLE-WEBAUTH-USER=\"v=1:s=0:d=${account.dsid}\"; Path=/")
    }

    private fun dsInfo(account: Account) = JSONObject().put("dsid", account.dsid).put("appleId", account.appleId)
        .put("primaryEmail", account.appleId).put("firstName", account.firstName).put("lastName", account.lastName)
        .put("fullName", "${account.firstName} ${account.lastName}").put("locale", account.locale)
        .put("languageCode", account.locale.replace('_', '-').lowercase(Locale.ROOT))
        .put("countryCode", account.country).put("isWebAccessAllowed", true).put("isICDRSDisabled", false)
        .put("isDeviceConsentedForPCS", true).put("hsaVersion", if (account.twoFactor) 2 else 0)

    private fun webSession(ex: HttpExchange): WebSession? {
        for (line in ex.requestHeaders["Cookie"] ?: emptyList()) {
            for (part in line.split(';')) {
                val name = part.substringBefore('=').trim()
                if (name != "X-APPLE-WEBAUTH-TOKEN") continue
                val value = part.substringAfter('=').trim().trim('"')
                webSessions[value.substringAfter("t=")]?.let { return it }
            }
        }
        return null
    }

    private fun unauthorized() = json(401, JSONObject().put("success", false).put("error", "Missing X-APPLE-WEBAUTH-TOKEN cookie"))

    private fun storageUsage(account: Account): Reply {
        val photos = account.photos.sumOf { photoBytes(it) }
        val docs = account.drive.size()
        val media = JSONArray()
            .put(JSONObject().put("mediaKey", "photos").put("displayLabel", "Photos and Videos").put("usageInBytes", photos))
            .put(JSONObject().put("mediaKey", "docs").put("displayLabel", "Documents").put("usageInBytes", docs))
            .put(JSONObject().put("mediaKey", "backup").put("displayLabel", "Backups").put("usageInBytes", account.backupBytes))
        val used = photos + docs + account.backupBytes
        return json(
            200, JSONObject().put("storageUsageByMedia", media)
                .put(
                    "storageUsageInfo", JSONObject().put("totalStorageInBytes", account.totalStorageBytes)
                        .put("usedStorageInBytes", used).put("availableStorageInBytes", account.totalStorageBytes - used)
                        .put("commerceStorageInBytes", 0)
                )
                .put("quotaStatus", JSONObject().put("overQuota", used > account.totalStorageBytes).put("paidQuota", false))
        )
    }

    // ---- account, keyvalue ----

    private fun devices(account: Account): Reply {
        val list = JSONArray()
        account.devices.forEachIndexed { i, d ->
            list.put(JSONObject().put("name", d.name).put("modelDisplayName", d.modelDisplayName).put("udid", "device-$i"))
        }
        return json(200, JSONObject().put("devices", list).put("paymentMethods", JSONArray()))
    }

    private fun keyValue(account: Account, body: JSONObject): Reply {
        val asked = body.optJSONArray("apps") ?: JSONArray()
        val apps = JSONArray()
        for (i in 0 until asked.length()) {
            val id = asked.optJSONObject(i)?.optString("app-id") ?: continue
            val keys = JSONArray()
            when (id) {
                "account" -> {
                    val startup = JSONObject().put(
                        "url", "$baseUrl/ws/contacts/co/startup?clientVersion=2.1&locale=${account.locale}&order=last,first"
                    )
                    keys.put(JSONObject().put("name", "startupUrls").put("data", JSONObject().put("contacts", startup.toString())))
                }
                "calendar" -> keys.put(JSONObject().put("name", "timeZone").put("data", account.timeZone))
            }
            apps.put(JSONObject().put("app-id", id).put("registry-version", "1").put("keys", keys))
        }
        return json(200, JSONObject().put("service-id", body.optString("service-id")).put("apps", apps))
    }

    // ---- contacts ----

    private fun contactList(account: Account): List<JSONObject> = account.contacts.mapIndexed { i, c ->
        JSONObject(c.toString()).also { if (it.optString("contactId").isEmpty()) it.put("contactId", "contact-$i") }
    }

    private fun contactsStartup(account: Account): Reply {
        val contacts = contactList(account)
        val groups = JSONArray()
        for (g in account.contactGroups) {
            groups.put(JSONObject().put("groupId", g.groupId).put("name", g.name).put("contactIds", JSONArray(g.contactIds)))
        }
        return json(
            200, JSONObject().put("contacts", JSONArray(contacts.take(contactsPageSize.coerceAtLeast(1))))
                .put("contactsOrder", JSONArray(contacts.map { it.getString("contactId") }))
                .put("groups", groups).put("syncToken", account.syncToken).put("prefToken", account.prefToken)
        )
    }

    private fun contactsPage(account: Account, query: Map<String, String>): Reply {
        val offset = query["offset"]?.toIntOrNull()
        val limit = query["limit"]?.toIntOrNull()
        if (offset == null || limit == null || offset < 0 || limit <= 0) {
            return json(400, JSONObject().put("errorCode", "INVALID_PARAMETERS"))
        }
        val contacts = contactList(account)
        val page = if (offset >= contacts.size) emptyList() else contacts.subList(offset, minOf(contacts.size, offset + limit))
        return json(
            200, JSONObject().put("contacts", JSONArray(page)).put("syncToken", account.syncToken)
                .put("prefToken", account.prefToken)
        )
    }

    /** Nothing changes after the startup, so the startup's tokens get an empty change set. */
    private fun contactsChangeset(account: Account, query: Map<String, String>): Reply {
        if (query["syncToken"] != account.syncToken || query["prefToken"] != account.prefToken) {
            return json(400, JSONObject().put("errorCode", "INVALID_SYNC_TOKEN"))
        }
        // Contacts a test adds to the account after startup are never reported here; the real
        // service returns the contacts, groups and deletions made since the tokens given.
        return json(
            200, JSONObject().put("syncToken", account.syncToken).put("prefToken", account.prefToken)
                .put("contacts", JSONArray()).put("groups", JSONArray()).put("deletes", JSONObject())
        )
    }

    // ---- calendar ----

    /** Events whose start day lies in [startDate, endDate], with the rows they refer to. */
    private fun calendarEvents(account: Account, query: Map<String, String>): Reply {
        val start = runCatching { LocalDate.parse(query["startDate"]) }.getOrNull()
        val end = runCatching { LocalDate.parse(query["endDate"]) }.getOrNull()
        if (start == null || end == null || query["usertz"].isNullOrEmpty()) {
            return json(400, JSONObject().put("error", "startDate, endDate and usertz are required"))
        }
        val events = JSONArray()
        val alarms = JSONArray()
        val recurrences = JSONArray()
        val invitees = JSONArray()
        account.events.forEachIndexed { i, e ->
            val event = JSONObject(e.event.toString())
            val day = runCatching {
                val d = event.getJSONArray("startDate")
                LocalDate.of(d.getInt(1), d.getInt(2), d.getInt(3))
            }.getOrNull() ?: return@forEachIndexed
            if (day.isBefore(start) || day.isAfter(end)) return@forEachIndexed
            val guid = event.optString("guid").ifEmpty { "event-$i" }
            event.put("guid", guid)
            if (e.alarms.isNotEmpty()) {
                event.put("alarms", JSONArray(e.alarms.mapIndexed { j, a -> linked(a, "$guid:alarm$j", alarms) }))
            }
            if (e.recurrence != null) {
                event.put("recurrence", linked(e.recurrence, "$guid*MME-RID", recurrences))
                if (!event.has("recurrenceMaster")) event.put("recurrenceMaster", true)
            }
            if (e.invitees.isNotEmpty()) {
                event.put("invitees", JSONArray(e.invitees.mapIndexed { j, v -> linked(v, "$guid:invitee$j", invitees) }))
            }
            events.put(event)
        }
        return json(
            200, JSONObject().put("Event", events).put("Alarm", alarms).put("Recurrence", recurrences)
                .put("Invitee", invitees)
        )
    }

    private fun linked(row: JSONObject, defaultGuid: String, into: JSONArray): String {
        val copy = JSONObject(row.toString())
        val guid = copy.optString("guid").ifEmpty { defaultGuid }
        into.put(copy.put("guid", guid))
        return guid
    }

    // ---- photos (ckdatabasews) ----

    private fun zoneId(account: Account) = JSONObject().put("zoneName", "PrimarySync")
        .put("ownerRecordName", "_" + sha256(account.dsid.toByteArray()).joinToString("") { "%02x".format(it) }.take(32))
        .put("zoneType", "REGULAR_CUSTOM_ZONE")

    private fun photosDatabase(account: Account, sub: String, ex: HttpExchange): Reply? {
        val prefix = "/database/1/com.apple.photos.cloud/production/private/"
        if (!sub.startsWith(prefix)) return null
        return when (sub.removePrefix(prefix)) {
            "zones/list" -> json(
                200, JSONObject().put(
                    "zones", JSONArray().put(
                        JSONObject().put("zoneID", zoneId(account)).put("syncToken", "AQAAAAAAAAABf//////////").put("atomic", true)
                    )
                )
            )
            "records/query" -> recordsQuery(account, jsonBody(ex))
            "records/lookup" -> recordsLookup(account, jsonBody(ex))
            else -> null
        }
    }

    private fun badZone(body: JSONObject, account: Account): Reply? {
        val zone = body.optJSONObject("zoneID")
        if (zone?.optString("zoneName") != "PrimarySync") {
            return json(400, JSONObject().put("serverErrorCode", "ZONE_NOT_FOUND").put("reason", "zone not found"))
        }
        val owner = zone.optString("ownerRecordName")
        if (owner.isNotEmpty() && owner != zoneId(account).getString("ownerRecordName")) {
            return json(400, JSONObject().put("serverErrorCode", "ZONE_NOT_FOUND").put("reason", "zone not found"))
        }
        return null
    }

    private fun filterValue(query: JSONObject, field: String): Any? {
        val filters = when (val f = query.opt("filterBy")) {
            is JSONArray -> (0 until f.length()).mapNotNull { f.optJSONObject(it) }
            is JSONObject -> listOf(f)
            else -> emptyList()
        }
        return filters.firstOrNull { it.optString("fieldName") == field }?.optJSONObject("fieldValue")?.opt("value")
    }

    private fun recordsQuery(account: Account, body: JSONObject): Reply {
        badZone(body, account)?.let { return it }
        val query = body.optJSONObject("query") ?: JSONObject()
        val desired = body.optJSONArray("desiredKeys")?.let { k -> (0 until k.length()).map { k.optString(it) }.toSet() }
        val limit = body.optInt("resultsLimit", 200).coerceAtLeast(1)
        val startRank = (filterValue(query, "startRank") as? Number)?.toInt() ?: 0
        val descending = filterValue(query, "direction") == "DESCENDING"
        val records = JSONArray()
        when (val type = query.optString("recordType")) {
            "CPLAlbumByPositionLive" -> {
                // Albums only; no folders, so an album has no children.
                if (filterValue(query, "parentId") == null) {
                    account.albums.forEachIndexed { i, album ->
                        records.put(
                            record(
                                album.recordName, "CPLAlbum", JSONObject()
                                    .put("albumNameEnc", field(b64(album.name.toByteArray()), "ENCRYPTED_BYTES"))
                                    .put("albumType", field(0, "INT64")).put("position", field(1024 * (i + 1), "INT64")),
                                desired
                            )
                        )
                    }
                }
            }
            "CPLContainerRelationLiveByPosition" -> {
                val album = account.albums.firstOrNull { it.recordName == filterValue(query, "parentId") }
                for ((i, photo) in ranked(album?.photos ?: emptyList(), startRank, descending, limit)) {
                    records.put(
                        record(
                            "${photo.recordName}-IN-${album!!.recordName}", "CPLContainerRelation", JSONObject()
                                .put("itemId", field(photo.recordName, "STRING"))
                                .put("containerId", field(album.recordName, "STRING"))
                                .put("position", field(1024 * (i + 1), "INT64")),
                            desired
                        )
                    )
                }
            }
            "HyperionIndexCountLookup" -> {
                val ids = filterValue(query, "indexCountID") as? JSONArray ?: JSONArray()
                for (j in 0 until ids.length()) {
                    val id = ids.optString(j)
                    val count = when {
                        id == "CPLAssetByAssetDateWithoutHiddenOrDeleted" -> account.photos.count { !it.hidden }
                        id == "CPLAssetHiddenByAssetDate" -> account.photos.count { it.hidden }
                        id.startsWith("CPLAssetForBurstId:") ->
                            account.photos.count { it.burstId == id.removePrefix("CPLAssetForBurstId:") }
                        else -> 0
                    }
                    records.put(record(id, "IndexCountResult", JSONObject().put("itemCount", field(count, "INT64")), null))
                }
            }
            "CPLAssetAndMasterByAssetDateWithoutHiddenOrDeleted", "CPLAssetAndMasterHiddenByAssetDate",
            "CPLAssetAndMasterInBurstByAssetDate" -> {
                val hidden = type == "CPLAssetAndMasterHiddenByAssetDate"
                val list = if (type == "CPLAssetAndMasterInBurstByAssetDate") {
                    val burstId = filterValue(query, "burstId") as? String
                    account.photos.filter { it.burstId != null && it.burstId == burstId }
                } else {
                    account.photos.filter { it.hidden == hidden }
                }.sortedBy { it.assetDate }
                // Each asset comes as two records, its master first.
                for ((_, photo) in ranked(list, startRank, descending, (limit / 2).coerceAtLeast(1))) {
                    records.put(masterRecord(account, photo, desired)).put(assetRecord(account, photo, desired))
                }
            }
            else -> return json(400, JSONObject().put("serverErrorCode", "BAD_REQUEST").put("reason", "Unknown record type $type"))
        }
        // Every query for every account gets this same syncToken; CloudKit returns a token that
        // moves on as the zone changes.
        return json(200, JSONObject().put("records", records).put("syncToken", "AQAAAAAAAAACf//////////"))
    }

    private fun <T> ranked(list: List<T>, startRank: Int, descending: Boolean, count: Int): List<Pair<Int, T>> {
        val ranks = if (descending) (startRank downTo 0) else (startRank until list.size)
        return ranks.filter { it in list.indices }.take(count).map { it to list[it] }
    }

    private fun recordsLookup(account: Account, body: JSONObject): Reply {
        badZone(body, account)?.let { return it }
        val desired = body.optJSONArray("desiredKeys")?.let { k -> (0 until k.length()).map { k.optString(it) }.toSet() }
        val asked = body.optJSONArray("records") ?: JSONArray()
        val records = JSONArray()
        for (i in 0 until asked.length()) {
            val name = asked.optJSONObject(i)?.optString("recordName") ?: ""
            val master = account.photos.firstOrNull { it.masterRecordName == name }
            val asset = account.photos.firstOrNull { it.recordName == name }
            records.put(
                when {
                    master != null -> masterRecord(account, master, desired)
                    asset != null -> assetRecord(account, asset, desired)
                    else -> JSONObject().put("recordName", name).put("reason", "Record not found")
                        .put("serverErrorCode", "NOT_FOUND")
                }
            )
        }
        return json(200, JSONObject().put("records", records))
    }

    private fun masterRecord(account: Account, photo: Photo, desired: Set<String>?): JSONObject {
        val fields = JSONObject()
            .put("filenameEnc", field(b64(photo.fileName.toByteArray()), "ENCRYPTED_BYTES"))
            .put("dataClassType", field(if (photo.video) 2 else 1, "INT64"))
            .put("resOriginalRes", assetField("${photo.masterRecordName}-orig", photo.bytes))
            .put("resOriginalFileType", field(photo.uti, "STRING"))
        photo.livePhotoVideo?.let {
            fields.put("resOriginalVidComplRes", assetField("${photo.masterRecordName}-vid", it))
                .put("resOriginalVidComplFileType", field("com.apple.quicktime-movie", "STRING"))
        }
        return record(photo.masterRecordName, "CPLMaster", fields, desired, account, photo.assetDate)
    }

    private fun assetRecord(account: Account, photo: Photo, desired: Set<String>?): JSONObject {
        val subtype = when {
            photo.livePhotoVideo != null -> 2
            photo.screenshot -> 3
            else -> 0
        }
        val fields = JSONObject()
            .put("assetDate", field(photo.assetDate, "TIMESTAMP"))
            .put("addedDate", field(photo.addedDate, "TIMESTAMP"))
            .put(
                "masterRef", field(
                    JSONObject().put("recordName", photo.masterRecordName).put("action", "DELETE_SELF")
                        .put("zoneID", zoneId(account)), "REFERENCE"
                )
            )
            .put("isHidden", field(if (photo.hidden) 1 else 0, "INT64"))
            .put("isFavorite", field(if (photo.favorite) 1 else 0, "INT64"))
            .put("assetSubtypeV2", field(subtype, "INT64"))
        photo.burstId?.let {
            fields.put("burstId", field(it, "STRING")).put("burstFlags", field(photo.burstFlags, "INT64"))
        }
        photo.portraitJpeg?.let {
            fields.put("adjustmentRenderType", field(2, "INT64"))
                .put("resJPEGFullRes", assetField("${photo.recordName}-jpeg", it))
                .put("resJPEGFullFileType", field("public.jpeg", "STRING"))
        }
        return record(photo.recordName, "CPLAsset", fields, desired, account, photo.addedDate)
    }

    private fun record(
        name: String, type: String, fields: JSONObject, desired: Set<String>?,
        account: Account? = null, created: Long? = null,
    ): JSONObject {
        if (desired != null) {
            for (key in fields.keys().asSequence().toList()) if (key !in desired) fields.remove(key)
        }
        // Each record always has change tag 1 and is never marked deleted; CloudKit gives each
        // saved version of a record a new change tag.
        val record = JSONObject().put("recordName", name).put("recordType", type).put("fields", fields)
            .put("recordChangeTag", "1").put("deleted", false)
        if (account != null && created != null) {
            record.put(
                "created", JSONObject().put("timestamp", created).put("userRecordName", "_" + account.dsid)
                    .put("deviceID", "2")
            )
        }
        return record
    }

    private fun field(value: Any, type: String) = JSONObject().put("value", value).put("type", type)

    /** An ASSETID field whose download link (with iCloud's ${'$'}{f} file-name slot) points back here. */
    private fun assetField(id: String, bytes: ByteArray): JSONObject {
        blobs[id] = bytes
        val url = "$baseUrl/cvws/B/$id/\${f}?o=${token().take(16)}&v=1&e=${expiry()}"
        return field(
            JSONObject().put("size", bytes.size).put("downloadURL", url)
                .put("fileChecksum", b64(sha256(bytes).copyOf(20))),
            "ASSETID"
        )
    }

    private fun expiry() = System.currentTimeMillis() / 1000 + downloadUrlLifetimeSeconds

    private fun photoBytes(p: Photo) =
        p.bytes.size.toLong() + (p.livePhotoVideo?.size ?: 0) + (p.portraitJpeg?.size ?: 0)

    // ---- drive (drivews, docws, iworkexportws) ----

    private fun findFolder(folder: DriveFolder, drivewsid: String): DriveFolder? {
        if (folder.drivewsid == drivewsid) return folder
        for (f in folder.folders) findFolder(f, drivewsid)?.let { return it }
        return null
    }

    private fun allDocuments(folder: DriveFolder): List<DriveDocument> =
        folder.documents + folder.folders.flatMap { allDocuments(it) }

    private fun driveFolders(account: Account, body: ByteArray): Reply {
        val asked = JSONArray(String(body))
        val answer = JSONArray()
        for (i in 0 until asked.length()) {
            val id = asked.optJSONObject(i)?.optString("drivewsid") ?: ""
            val folder = findFolder(account.drive, id)
            if (folder == null) {
                answer.put(JSONObject().put("drivewsid", id).put("status", "ID_INVALID"))
                continue
            }
            val items = JSONArray()
            for (f in folder.folders) items.put(folderJson(f, folder))
            for (d in folder.documents) {
                // Creation, change and modification dates all come from dateModified, and the etag
                // is always 1; iCloud Drive keeps each date separately and gives an item a new
                // etag when it changes.
                items.put(
                    JSONObject().put("drivewsid", d.drivewsid).put("docwsid", d.docwsid).put("zone", DRIVE_ZONE)
                        .put("name", d.name).put("extension", d.extension).put("size", d.bytes.size)
                        .put("dateModified", isoDate(d.dateModified)).put("dateCreated", isoDate(d.dateModified))
                        .put("dateChanged", isoDate(d.dateModified)).put("parentId", folder.drivewsid)
                        .put("etag", "1").put("type", "FILE")
                )
            }
            answer.put(folderJson(folder, null).put("status", "OK").put("items", items))
        }
        return json(200, answer)
    }

    private fun folderJson(folder: DriveFolder, parent: DriveFolder?) = JSONObject()
        .put("drivewsid", folder.drivewsid).put("docwsid", folder.docwsid).put("zone", DRIVE_ZONE)
        .put("name", folder.name).put("parentId", parent?.drivewsid ?: "").put("etag", "1").put("type", "FOLDER")
        .put("assetQuota", folder.size()).put("fileCount", folder.count())
        .put("directChildrenCount", folder.folders.size + folder.documents.size)
        .put("numberOfItems", folder.folders.size + folder.documents.size)

    private fun docws(session: WebSession, sub: String, query: Map<String, String>, ex: HttpExchange): Reply? {
        // /ws/<zone>/download/batch[/<owner>] and /ws/<zone>/list/lookup_by_id
        val parts = sub.removePrefix("/").split('/')
        if (parts.size < 4 || parts[0] != "ws") return null
        val zone = parts[1]
        val documents = if (zone == DRIVE_ZONE) allDocuments(session.account.drive) else emptyList()
        return when ("${parts[2]}/${parts[3]}") {
            "download/batch" -> {
                if (query["token"] != session.validateToken) {
                    return json(401, JSONObject().put("error_code", "AUTHENTICATION_FAILED"))
                }
                val asked = JSONArray(String(bytes(ex)))
                val answer = JSONArray()
                for (i in 0 until asked.length()) {
                    val id = asked.optJSONObject(i)?.optString("document_id") ?: ""
                    val doc = documents.firstOrNull { it.docwsid == id }
                    if (doc == null) {
                        answer.put(JSONObject().put("document_id", id).put("error_code", "NOT_FOUND"))
                        continue
                    }
                    blobs["doc-${doc.docwsid}"] = doc.bytes
                    val url = "$baseUrl/cvws/D/doc-${doc.docwsid}/${URLEncoder.encode(doc.fileName, "UTF-8")}?e=${expiry()}"
                    answer.put(
                        JSONObject().put("document_id", id).put("double_etag", "1::1").put(
                            if (doc.isPackage) "package_token" else "data_token",
                            JSONObject().put("url", url).put("token", token()).put("signature", token())
                        )
                    )
                }
                json(200, answer)
            }
            "list/lookup_by_id" -> {
                val doc = documents.firstOrNull { it.docwsid == query["document_id"] }
                    ?: return json(404, JSONObject().put("error_code", "NOT_FOUND"))
                json(
                    200, JSONObject().put("document_id", doc.docwsid).put("name", doc.name).put("extension", doc.extension)
                        .put("size", doc.bytes.size).put("type", "FILE").put("zone", DRIVE_ZONE)
                )
            }
            else -> null
        }
    }

    private fun iworkExport(ex: HttpExchange, account: Account, sub: String, query: Map<String, String>): Reply? {
        val prefix = "/iw/export-ws/${account.dsid}/"
        if (!sub.startsWith(prefix)) return null
        return when (sub.removePrefix(prefix)) {
            "export_document" -> {
                val form = parseQuery(String(bytes(ex)))
                val doc = allDocuments(account.drive).firstOrNull { it.docwsid == form["document_id"] }
                    ?: return json(404, JSONObject().put("error", "NOT_FOUND"))
                val jobId = token()
                // The export works only for an iWork document asked for as its Office counterpart.
                val ok = form["zone"] == DRIVE_ZONE && EXPORT_FORMATS[doc.extension.lowercase(Locale.ROOT)] == form["format"]
                // The job is finished the moment it is made, so check_export_status never reports
                // it still in progress, as the real export service can while it converts.
                exportJobs[jobId] = ExportJob(if (ok) doc.exported else null)
                json(200, JSONObject().put("job_id", jobId))
            }
            "check_export_status" -> {
                val job = exportJobs[query["job_id"] ?: ""]
                    ?: return json(200, JSONObject().put("job_status", "unknown"))
                val bytes = job.bytes
                    ?: return json(200, JSONObject().put("job_status", "failure"))
                json(200, JSONObject().put("job_status", "success").put("size", bytes.size))
            }
            "download_exported_document" -> {
                val bytes = exportJobs[query["job_id"] ?: ""]?.bytes
                    ?: return json(404, JSONObject().put("error", "NOT_FOUND"))
                serveBytes(ex, bytes)
                null
            }
            else -> null
        }
    }

    // ---- file downloads ----

    /** /cvws/<B|D>/<id>/<file name>?...&e=<expiry, epoch seconds> */
    private fun download(ex: HttpExchange): Reply? {
        val parts = ex.requestURI.path.removePrefix("/cvws/").split('/')
        val bytes = (if (parts.size >= 2) blobs[parts[1]] else null)
            ?: return json(404, JSONObject().put("error", "NOT_FOUND"))
        val expires = query(ex)["e"]?.toLongOrNull() ?: 0
        if (expires < System.currentTimeMillis() / 1000) return json(410, JSONObject().put("error", "GONE"))
        serveBytes(ex, bytes)
        return null
    }

    /** 200, or 206 with Content-Range for "Range: bytes=N-[M]", 416 past the end; cut once if asked. */
    private fun serveBytes(ex: HttpExchange, bytes: ByteArray) {
        val size = bytes.size.toLong()
        val range = ex.requestHeaders.getFirst("Range")
        downloadRanges.add(range)
        var start = 0L
        var end = size - 1
        if (range != null) {
            val m = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range.trim())
            if (m == null) {
                send(ex, empty(416).header("Content-Range", "bytes */$size"))
                return
            }
            start = m.groupValues[1].toLong()
            if (m.groupValues[2].isNotEmpty()) end = minOf(end, m.groupValues[2].toLong())
            if (start >= size || start > end) {
                send(ex, empty(416).header("Content-Range", "bytes */$size"))
                return
            }
            ex.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
        }
        val length = end - start + 1
        ex.responseHeaders.add("Content-Type", "application/octet-stream")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        ex.sendResponseHeaders(if (range != null) 206 else 200, length)
        val cut = cutAfter.getAndSet(-1)
        val out = ex.responseBody
        if (cut in 0 until length) {
            out.write(bytes, start.toInt(), cut.toInt())
            out.flush()
            throw CutConnection()
        }
        out.write(bytes, start.toInt(), length.toInt())
    }

    // ---- plumbing ----

    private fun bytes(ex: HttpExchange): ByteArray = ex.requestBody.readBytes()

    private fun jsonBody(ex: HttpExchange): JSONObject =
        runCatching { JSONObject(String(bytes(ex))) }.getOrElse { JSONObject() }

    private fun query(ex: HttpExchange) = parseQuery(ex.requestURI.rawQuery ?: "")

    private fun parseQuery(raw: String): Map<String, String> = raw.split("&").filter { "=" in it }.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to runCatching { URLDecoder.decode(v, "UTF-8") }.getOrDefault(v)
    }

    private fun json(code: Int, body: Any) =
        Reply(code, body.toString().toByteArray(), "application/json;charset=UTF-8")

    private fun html(page: String) = html(200, page)

    private fun html(code: Int, page: String) = Reply(code, page.toByteArray(), "text/html;charset=UTF-8")

    private fun empty(code: Int) = Reply(code, ByteArray(0), "text/plain")

    private fun serviceError(code: String, message: String) = JSONObject().put(
        "service_errors", JSONArray().put(JSONObject().put("code", code).put("message", message).put("suppressDismissal", false))
    )

    private fun wrongPassword() = json(401, serviceError("-20101", "Your Apple ID or password was incorrect."))

    private fun locked() = json(403, serviceError("-20209", "This Apple ID has been locked for security reasons."))

    private fun send(ex: HttpExchange, reply: Reply) {
        for ((name, value) in reply.headers) ex.responseHeaders.add(name, value)
        if (reply.body.isNotEmpty()) ex.responseHeaders.add("Content-Type", reply.contentType)
        if (reply.code == 204 || reply.body.isEmpty()) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
    }

    private fun token(): String = ByteArray(24).also { random.nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun isoDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    companion object {
        /** The RFC 5054 2048-bit group with g = 2, the one the app's client uses. */
        private val GROUP = SRP6StandardGroups.rfc5054_2048
        const val DRIVE_ZONE = "com.apple.CloudDocs"
        private val VIDEO_UTIS = setOf("com.apple.quicktime-movie", "public.mpeg-4", "public.avi")
        private val EXPORT_FORMATS = mapOf(
            "pages" to "org.openxmlformats.wordprocessingml.document",
            "numbers" to "org.openxmlformats.spreadsheetml.sheet",
            "key" to "org.openxmlformats.presentationml.presentation",
        )

        fun utiOf(fileName: String): String = when (fileName.substringAfterLast('.').lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "public.jpeg"
            "heic" -> "public.heic"
            "png" -> "public.png"
            "gif" -> "com.compuserve.gif"
            "mov" -> "com.apple.quicktime-movie"
            "mp4" -> "public.mpeg-4"
            else -> "public.data"
        }

        /** iCloud's calendar date array: ["yyyyMMdd", year, month, day, hour, minute, minutes of day]. */
        fun icloudDate(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): JSONArray =
            JSONArray().put("%04d%02d%02d".format(year, month, day)).put(year).put(month).put(day)
                .put(hour).put(minute).put(hour * 60 + minute)

        /** The s2k password key: PBKDF2-HMAC-SHA256 over SHA-256(password), then v = g^H(salt | H(":" | key)). */
        private fun verifierFor(password: String, salt: ByteArray, iterations: Int): BigInteger {
            val generator = PKCS5S2ParametersGenerator(SHA256Digest())
            generator.init(sha256(password.toByteArray()), salt, iterations)
            val key = (generator.generateDerivedParameters(256) as KeyParameter).key
            return SRP6VerifierGenerator().apply { init(GROUP, SHA256Digest()) }.generateVerifier(salt, ByteArray(0), key)
        }

        private fun sha256(vararg parts: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-256").apply { parts.forEach { update(it) } }.digest()

        /** Big-endian bytes without the sign byte, as the client writes numbers. */
        private fun unsigned(v: BigInteger): ByteArray {
            val b = v.toByteArray()
            return if (b.size > 1 && b[0] == 0.toByte()) b.copyOfRange(1, b.size) else b
        }

        private fun padded(v: BigInteger): ByteArray {
            val length = (GROUP.n.bitLength() + 7) / 8
            val b = unsigned(v)
            return if (b.size >= length) b else ByteArray(length - b.size) + b
        }

        private fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
    }
}

// Stand-in for the app store's servers, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app-info request (the latest version code of the app) and the filter-list
// request (apps not to move, only for a request whose signature checks out) from its own data.
// For the iPhone cable path it also serves the iOS-to-Android app mapping (ios_android_{prc,row}.json)
// and the App Store's lookup by bundle id (itunes.apple.com/lookup: the app's name).
// The app reaches it through the debug.mover.server setting (NetUtil.SERVER_OVERRIDE_PROP).
package com.motorola.cn.stubs

import android.content.Context
import android.util.Base64
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import org.json.JSONArray
import org.json.JSONObject

class AppStoreServer(
    context: Context,
    /** Version code the store has for each package. */
    val versions: MutableMap<String, Long> = mutableMapOf(),
    /** Packages on the filter list. */
    val filterList: MutableList<String> = mutableListOf(),
    /** The key it checks signatures with: by default the one of the app's client key. */
    private val publicKey: PublicKey = clientPublicKey(context),
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = mutableListOf<String>()
    /** The app mapping: iOS bundle id to Android package. */
    val iosToAndroid: MutableMap<String, String> = mutableMapOf()
    /** The App Store's name of each iOS app, by bundle id. */
    val appStoreNames: MutableMap<String, String> = mutableMapOf()
    /** The APK size the store gives for each package (0 when not set). */
    val apkSizes: MutableMap<String, Long> = mutableMapOf()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/ams/api/appinfo4thirdparty") { ex ->
            val pn = query(ex)["pn"]
            val code = versions[pn]
            if (code == null) {
                reply(ex, 404, JSONObject().put("msg", "unknown package"))
            } else {
                val appInfo = JSONObject().put("packagename", pn).put("versioncode", code.toString())
                    .put("name", pn).put("version", code.toString()).put("apkSize", apkSizes[pn] ?: 0L)
                reply(ex, 200, JSONObject().put("success", true).put("data", JSONObject().put("appInfo", appInfo)))
            }
        }
        server.createContext("/api/v1/onekey/black_info") { ex ->
            val params = query(ex)
            val signed = params["deviceId"] != null && params["sign"] != null &&
                verify(params["deviceId"]!!, params["sign"]!!)
            val body = if (signed) {
                JSONObject().put("status", 0).put("msg", "ok")
                    .put("data", JSONArray(filterList.map { JSONObject().put("packageName", it) }))
            } else {
                JSONObject().put("status", 401).put("msg", "bad signature").put("data", JSONArray())
            }
            reply(ex, 200, body)
        }
        for (region in listOf("prc", "row")) server.createContext("/migrate/ios_android_$region.json") { ex ->
            requests.add(ex.requestURI.toString())
            val list = JSONArray(iosToAndroid.map { (ios, android) -> JSONObject().put("ios", ios).put("android", android) })
            val bytes = list.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.createContext("/lookup") { ex ->
            val name = appStoreNames[query(ex)["bundleId"]]
            val results = JSONArray()
            // Only trackName is given here; the App Store's lookup results carry many more fields,
            // such as the app's version and icon links.
            if (name != null) results.put(JSONObject().put("trackName", name))
            reply(ex, 200, JSONObject().put("resultCount", results.length()).put("results", results))
        }
        server.start()
    }

    private fun query(ex: HttpExchange): Map<String, String> {
        requests.add(ex.requestURI.toString())
        return (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun verify(data: String, sig: String): Boolean = try {
        Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update(data.toByteArray())
            verify(Base64.decode(sig, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        false
    }

    private fun reply(ex: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        /** The server's half of the client key pair the app ships (the public key of its private key). */
        private fun clientPublicKey(context: Context): PublicKey {
            val pem = context.assets.open("filter_api_key.pem").bufferedReader().use { it.readText() }
            val der = Base64.decode(pem.lines().filterNot { it.startsWith("-----") }.joinToString(""), Base64.DEFAULT)
            val factory = KeyFactory.getInstance("RSA")
            val key = factory.generatePrivate(PKCS8EncodedKeySpec(der)) as RSAPrivateCrtKey
            return factory.generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
        }
    }
}

/*
 * Uploads files, requests downloads and exchanges WebSocket text with one server address, over
 * OkHttp clients that trust a server through a trust manager built from certFp. Callers first set
 * the server address, the message resolver and the upload callback with the chained setters, then
 * call initHttpClient. Those fields are lateinit and are read there and in uploadFile. Uploads go
 * to an idle client from a small pool. Their results come back through httpCallback, which reads
 * the category and file path back out of the multipart parts and hands them to UploadCallback.
 * Downloads and socket messages use only the default client.
 */
package com.motorola.cn.migrate.olddevice.network

import android.os.RemoteException

import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.NetUtil
import com.motorola.cn.migrate.universal.UniversalApp
import com.motorola.cn.migrate.universal.message.NetMsgFormatter
import com.motorola.cn.migrate.universal.models.DownloadRequestInfo
import com.motorola.cn.migrate.universal.models.FileUploadFormData
import com.motorola.cn.migrate.universal.models.NetMessage
import com.motorola.cn.migrate.universal.ssl.SslUtil
import com.motorola.cn.migrate.universal.ssl.VerifyFpX509TrustManager

import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.WebSocket

import okio.Buffer

/**
 * Delegating to MainScope makes every launch in this class run on the main dispatcher.
 */
class RequestManager constructor(private val certFp: String?) :
    CoroutineScope by MainScope() {
    /**
     * Carries the WebSocket, all downloads and any upload that finds no idle pool client. It stays
     * null if initHttpClient fails before building it.
     */
    private var defaultHttpClient: OkHttpClient? = null
    private var webSocket: WebSocket? = null
    private lateinit var mMsgResolver: ClientMessageResolver
    /**
     * Filled with THREADS_NUM clients by initHttpClient. Calling it again appends five more rather
     * than replacing them.
     */
    private val fileClients = ArrayList<OkHttpClient>()

    private lateinit var serverAddress: InetSocketAddress
    private lateinit var mUploadCallback: UploadCallback

    /**
     * Scratch space shared by both callback paths. It is touched only while UniversalApp.MUTEX is
     * held, so the two paths never mix bytes.
     */
    internal val buffer = Buffer()

    /**
     * OkHttp calls this on its own threads, and launch moves the work to the main scope. This
     * callback is enqueued only by uploadFile, so the cast to ExRequestBody holds for every call
     * it sees.
     */
    private val httpCallback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            launch {
                UniversalApp.MUTEX.withLock {
                    val requestBody = call.request().body
                    if (requestBody != null) {
                        val exRequestBody = call.request().body as ExRequestBody
                        val multipartBody = exRequestBody.requestBody
                        // The buffer is cleared before each write so that leftover bytes from a
                        // previous part don't prefix the decoded text.
                        buffer.clear()
                        // Part indexes follow the addFormDataPart order in uploadFile: 0 is
                        // dataCategory and 1 is filePath.
                        multipartBody.parts[CATEGORY_INDEX].body.writeTo(buffer)
                        val category = buffer.readUtf8()
                        buffer.clear()
                        multipartBody.parts[FILE_PATH_INDEX].body.writeTo(buffer)
                        val filePath = buffer.readUtf8()
                        mUploadCallback.onFailure(category, filePath, e)
                    } else {
                        DMLog.e(TAG, "Request body is null")
                    }
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            launch {
                UniversalApp.MUTEX.withLock {
                    val exRequestBody = call.request().body as ExRequestBody
                    val multipartBody = exRequestBody.requestBody
                    buffer.clear()
                    multipartBody.parts[CATEGORY_INDEX].body.writeTo(buffer)
                    val category = buffer.readUtf8()
                    // string() blocks while reading the network, so it runs on IO. A missing body
                    // passes null to onResponse.
                    val responseStr = withContext(Dispatchers.IO) { response.body?.string() }
                    mUploadCallback.onResponse(
                        category,
                        responseStr, response.code
                    )
                }
            }
        }
    }

    /**
     * Any exception is logged and swallowed, and this is still returned, so later calls may find a
     * null socket or a short pool. For example, if the third pool client throws, fileClients keeps
     * two.
     */
    suspend fun initHttpClient(): RequestManager {
        DMLog.d(TAG, "Init HTTP & Socket client")
        return withContext(Dispatchers.IO) {
            try {
                defaultHttpClient = getOkHttpClient()
                // If serverAddress or mMsgResolver was never set, the lateinit access throws. The
                // catch below handles it and leaves webSocket null.
                val wsUrl = NetUtil.formatWebSocketUrl(serverAddress)
                val client = defaultHttpClient
                webSocket = client?.newWebSocket(
                    Request.Builder().url(wsUrl).build(), ClientSocketListener(
                        mMsgResolver
                    )
                )
                (0 until THREADS_NUM).forEach { _ ->
                    fileClients.add(getOkHttpClient())
                }
            } catch (ex: Exception) {
                DMLog.e(TAG, "Init RequestManager failed : ${ex.message}")
            }
            return@withContext this@RequestManager
        }
    }

    fun setServerAddress(serverInetAddress: InetSocketAddress): RequestManager {
        serverAddress = serverInetAddress
        return this@RequestManager
    }

    fun setOnMessageListener(clientMsgResolver: ClientMessageResolver): RequestManager {
        mMsgResolver = clientMsgResolver
        return this@RequestManager
    }

    fun setFileUploadCallback(callback: UploadCallback): RequestManager {
        mUploadCallback = callback
        return this@RequestManager
    }

    /**
     * Only pool clients are counted, so calls running on the default client do not stop this from
     * returning true.
     */
    fun noMoreRunningCalls(): Boolean {
        val totalCount: Int = fileClients.fold(0) { acc, okClient ->
            acc + okClient.dispatcher.runningCallsCount()
        }
        return totalCount == 0
    }

    /**
     * Returns false only for a missing file. It returns true even when no client exists, because
     * the null client makes enqueue a no-op.
     */
    fun uploadFile(params: FileUploadFormData): Boolean {
        val file = File(params.filePath)
        if (!file.exists()) {
            DMLog.e(TAG, "File not exists : ${file.path}")
            return false
        }
        val fileBody = file.asRequestBody("application/octet-stream".toMediaType())

        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "dataCategory", params.dataCategory.name
            )
            .addFormDataPart(
                "filePath", params.filePath
            )
            .addFormDataPart("file", params.fileName, fileBody)
            .build()

        // Wrapping in ExRequestBody is what lets httpCallback cast the request body back and read
        // its parts.
        val exRequestBody = ExRequestBody(multipartBody, mMsgResolver)
        val request = Request.Builder()
            .url(NetUtil.formatUploadUrl(serverAddress))
            .post(exRequestBody).build()

        val okHttpClientPair = getIdleClient()

        DMLog.d(TAG, "Upload file ${params.fileName}, client: ${okHttpClientPair.second}")
        okHttpClientPair.first?.newCall(request)?.enqueue(httpCallback)

        return true
    }

    /**
     * Picks the first pool client, in list order, whose dispatcher has no running calls. If
     * clients 0 and 1 are busy and client 2 is idle, the result is (client 2, 2). If every client
     * is busy, it falls back to the default client with index -1.
     */
    private fun getIdleClient(): Pair<OkHttpClient?, Int> {
        fileClients.forEachIndexed { index: Int, okHttpClient: OkHttpClient ->
            if (okHttpClient.dispatcher.runningCallsCount() == 0) {
                return Pair(okHttpClient, index)
            }
        }
        return Pair(defaultHttpClient, -1)
    }


    /**
     * The caller's callback receives the raw response directly. Nothing is sent if initHttpClient
     * has not built the default client.
     */
    fun downloadStreamFile(callback: Callback, dlInfo: DownloadRequestInfo) {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", dlInfo.dlType.toString())
            .addFormDataPart(
                "name", dlInfo.dlName
            )
            .addFormDataPart("dlCategory", dlInfo.dlCategory).build()

        val request = Request.Builder()
            .url(NetUtil.formatDownloadUrl(serverAddress))
            .post(multipartBody).build()

        defaultHttpClient?.let {
            DMLog.d(TAG, "Enqueue file url:${request.url}, $dlInfo")
            it.newCall(request).enqueue(callback)
        }
    }

    /**
     * Sends the same form as downloadStreamFile with type fixed at "0" and no category. It returns
     * true even when nothing was enqueued.
     */
    fun downloadStrings(callback: Callback, name: String): Boolean {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", "0")
            .addFormDataPart(
                "name", name
            ).build()
        val request = Request.Builder()
            .url(NetUtil.formatDownloadUrl(serverAddress))
            .post(multipartBody).build()

        defaultHttpClient?.let {
            DMLog.d(TAG, "Enqueue Strings url:${request.url}, $name")
            it.newCall(request).enqueue(callback)
        }
        return true
    }

    /**
     * Returns null when no socket exists, while sendNetMessage maps that case to false.
     */
    fun sendMessage(socketMsg: String): Boolean? {
        return webSocket?.send(socketMsg)
    }

    fun sendNetMessage(msg: NetMessage): Boolean {
        val msgStr = NetMsgFormatter.formatNetMessage(msg)
        return webSocket?.send(msgStr) ?: false
    }

    /**
     * Each client gets its own trust manager and SSL context, both built from the same certFp.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun getOkHttpClient(): OkHttpClient {
        val trustManager = VerifyFpX509TrustManager(certFp)
        val socketFactory = SslUtil.initSslContext(null, trustManager).socketFactory
        return OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, trustManager)
            // Accept hosts whose certificate issuer is the vendor domain, or hosts on the local network
            .hostnameVerifier { hostName, session ->
                val cert = session.peerCertificates[0] as java.security.cert.X509Certificate
                val issuerDN = cert.issuerDN.name
                val isHttps = issuerDN.endsWith(SslUtil.SSL_CA_DOMAIN)
                if (isHttps) {
                    DMLog.d(TAG, "CN in cert verified, using HTTPs")
                } else {
                    DMLog.d(TAG, "Not HTTPs, Host is : $hostName")
                }
                isHttps or (hostName.startsWith(LOCAL_DOMAIN))
            }
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * onResponse receives the category, the body text and the HTTP status. onFailure also receives
     * the file path that was sent in the form.
     */
    interface UploadCallback {
        @Throws(RemoteException::class)
        fun onResponse(category: String, response: String?, code: Int)
        fun onFailure(category: String, fullPath: String, e: IOException)
    }

    /**
     * Answers the server's ping with a fixed text frame; nothing is sent if there is no socket.
     */
    fun pongReceiver() {
        DMLog.v(TAG, "Pong Server")
        webSocket?.send("Pong...")
    }

    companion object {
        const val LOCAL_DOMAIN = "192.168"
        const val TAG = "RequestManager"
        const val THREADS_NUM = 5
        /**
         * These indexes must match the order of addFormDataPart calls in uploadFile.
         */
        const val CATEGORY_INDEX = 0
        const val FILE_PATH_INDEX = 1
    }
}

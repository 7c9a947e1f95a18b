/*
 * Runs a TLS server that handles HTTP uploads, downloads and a WebSocket endpoint on one port.
 * init switches to the IO dispatcher and stays suspended in initNettyServer until the server
 * channel closes. It invokes the callback as soon as the bind succeeds. shutdownGracefully ends
 * that wait. Each accepted connection gets its own handler pipeline and a new HttpChannelManager,
 * and shares the service's WsChannelMgr while that manager stays active. Callers can read
 * determinedPort and certFp once startup has set them.
 */
package com.motorola.cn.migrate.newdevice.network

import com.motorola.cn.migrate.newdevice.WirelessService
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.ssl.SslUtil
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.ChannelPipeline
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler
import io.netty.handler.logging.LogLevel
import io.netty.handler.logging.LoggingHandler
import io.netty.handler.ssl.SslHandler
import io.netty.handler.stream.ChunkedWriteHandler
import io.netty.handler.timeout.IdleStateHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.KeyStore
import java.util.concurrent.TimeUnit

class NettyServer {

    /**
     * Holds the port actually bound; 8000 applies only until getTestPort first runs.
     */
    var determinedPort = 8000
    private var testPort = 50656
    var certFp: String? = null

    private var boss: NioEventLoopGroup? = null
    private var worker: NioEventLoopGroup? = null
    private var channel: Channel? = null

    /**
     * Returns only after the server channel closes, not when the server starts.
     */
    suspend fun init(service: WirelessService, callback: () -> Unit) {
        withContext(Dispatchers.IO) {
            // 异步接口（回调）
            initNettyServer(service, callback)
        }
    }


    private fun initNettyServer(service: WirelessService, serverStartedCallback: () -> Unit) {
        boss = NioEventLoopGroup(MAIN_THREAD_NUM)
        worker = NioEventLoopGroup(WORK_THREAD_NUM)
        // Fetched once per start and shared by every child channel; the second element becomes
        // certFp.
        val certInfo = SslUtil.getCertInfo()
        certFp = certInfo.second
        val boot = ServerBootstrap().group(boss, worker)
            .channel(NioServerSocketChannel::class.java)
            .option(ChannelOption.SO_BACKLOG, 128)
            .childOption(ChannelOption.SO_KEEPALIVE, true)
            .handler(LoggingHandler(LogLevel.INFO))
            .childHandler(object : ChannelInitializer<NioSocketChannel>() {
                override fun initChannel(ch: NioSocketChannel) {
                    ch.pipeline()?.also {
                        DMLog.i(TAG, "Init channel: ${ch.pipeline()?.channel()?.id()}")
                        // A single WsChannelMgr is shared across connections and is replaced only
                        // when it is missing or its channel is no longer active.
                        if (service.wsChannelMgr == null) {
                            service.wsChannelMgr = WsChannelMgr(service)
                        } else if (!service.wsChannelMgr!!.isChannelActive()) {
                            DMLog.i(
                                TAG,
                                "WS ch ${service.wsChannelMgr?.channelID()} not active, create it."
                            )
                            service.wsChannelMgr = WsChannelMgr(service)
                        }
                        service.wsChannelMgr?.let { wsChMgr ->
                            setupChildHandlers(
                                it,
                                certInfo,
                                HttpChannelManager(service),
                                wsChMgr
                            )
                        }
                    }
                }
            })
        if (boss?.isTerminated == true || boss?.isShutdown == true) {
            DMLog.e(TAG, "Executor terminated...")
        } else {
            // sync blocks until the bind finishes and throws if it fails, so the callback runs
            // only after a successful bind.
            channel = boot
                .bind(getTestPort())
                .sync()
                .channel()
            DMLog.d(TAG, "Bind to port success : $determinedPort")
            serverStartedCallback() // 通知server已经启动完成
            // Blocks this IO thread until the server channel closes, e.g. through
            // shutdownGracefully.
            channel?.closeFuture()?.sync()
            DMLog.d(TAG, "Server shutdown complete")
        }
    }

    private fun getTestPort(): Int {
        // Each call moves the port up by one: the first start binds 50657, and a second start on
        // the same instance binds 50658.
        determinedPort = ++testPort
        return determinedPort
    }

    /**
     * Order matters: TLS is decrypted first, then parsed as HTTP. The upload and download handlers
     * come before the aggregator so they see raw chunks. Anything they pass on is aggregated up to
     * 4096 bytes before the WebSocket upgrade.
     */
    internal fun setupChildHandlers(
        pipeline: ChannelPipeline,
        certInfo: Pair<KeyStore, String>,
        httpChMgr: HttpChannelManager,
        wsChMgr: WsChannelMgr
    ) {
        // HTTP 并且支持 HTTPS
        pipeline.addLast(SslHandler(SslUtil.getSslEngine(certInfo)))
        pipeline.addLast(HttpServerCodec())
        // 15秒 启用读写空闲检测
        pipeline.addLast(IdleStateHandler(15, 15, 15, TimeUnit.SECONDS))
        pipeline.addLast(ChunkedWriteHandler())
        // http upload 自解析的handler
        pipeline.addLast(UploadHandler(httpChMgr))
        // http download 自解析的handler
        pipeline.addLast(DownloadHandler(httpChMgr))
        // http 数据块聚合
        pipeline.addLast(HttpObjectAggregator(MAX_WS_SIZE))
        // Upgrades requests for "/websocket" and passes the frames that follow to MotoWSHandler.
        pipeline.addLast(WebSocketServerProtocolHandler("/websocket"))
        pipeline.addLast(MotoWSHandler(wsChMgr))
        pipeline.addLast(ChannelStateLogger())
    }

    fun shutdownGracefully() {
        DMLog.d(TAG, "Server shutdown event loop gracefully")
        boss?.shutdownGracefully()
        worker?.shutdownGracefully()
        // Closing the server channel releases the closeFuture wait in initNettyServer, so init
        // returns.
        channel?.close()
    }

    companion object {
        private const val TAG = "NettyServer"

        const val MAIN_THREAD_NUM = 1
        const val WORK_THREAD_NUM = 8
        const val MAX_WS_SIZE = 4096
    }
}

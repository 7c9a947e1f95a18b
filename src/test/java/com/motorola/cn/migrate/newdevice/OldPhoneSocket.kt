/*
 * Connects to the new phone's WebSocket server as the old phone would, over TLS on the loopback
 * address. It queues each text frame it receives and sends text frames on demand. The constructor
 * blocks until both the TCP connect and the WebSocket handshake are done, so send works as soon as
 * the object exists, and close shuts the channel and its event loop. idleUntil is the polling
 * helper used alongside it: it pumps the Robolectric main looper because the server answers on
 * other threads.
 */
package com.motorola.cn.migrate.newdevice

import android.os.Looper
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import io.netty.handler.ssl.SslHandler
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import org.robolectric.Shadows.shadowOf

/** The old phone's side of the WebSocket: a TLS client of the new phone's server, trusting [ssl]. */
class OldPhoneSocket(port: Int, ssl: SSLContext) : AutoCloseable {
    /**
     * Filled on the Netty event-loop thread. The queue is thread-safe, so tests can take from it
     * with blocking or timed reads.
     */
    val frames = LinkedBlockingQueue<String>()
    /**
     * A single thread is enough for this one connection.
     */
    private val group = NioEventLoopGroup(1)
    val channel: Channel

    init {
        val handshake = CompletableFuture<Unit>()
        // Aims at the /websocket path. The null means no subprotocol, and false means no
        // extensions are allowed.
        val shaker = WebSocketClientHandshakerFactory.newHandshaker(
            URI("wss://127.0.0.1:$port/websocket"), WebSocketVersion.V13, null, false, DefaultHttpHeaders())
        channel = Bootstrap().group(group).channel(NioSocketChannel::class.java)
            .handler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    // Order matters: TLS first, then HTTP coding plus aggregation up to 65536
                    // bytes for the upgrade response, then the WebSocket protocol handler, and
                    // last the frame handler.
                    ch.pipeline().addLast(
                        SslHandler(ssl.createSSLEngine("127.0.0.1", port).apply { useClientMode = true }),
                        HttpClientCodec(), HttpObjectAggregator(65536), WebSocketClientProtocolHandler(shaker),
                        object : SimpleChannelInboundHandler<TextWebSocketFrame>() {
                            override fun channelRead0(ctx: ChannelHandlerContext, msg: TextWebSocketFrame) {
                                frames.put(msg.text())
                            }

                            override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
                                // Completes the future the constructor waits on. Every event, this
                                // one included, is still passed on.
                                if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                                    handshake.complete(Unit)
                                }
                                super.userEventTriggered(ctx, evt)
                            }
                        })
                }
            }).connect("127.0.0.1", port).sync().channel()
        // Throws TimeoutException if the WebSocket handshake has not finished within ten seconds.
        // The sync() above covers only the TCP connect.
        handshake.get(10, TimeUnit.SECONDS)
    }

    fun send(text: String) {
        // writeAndFlush returns at once; the frame goes out on the event loop.
        channel.writeAndFlush(TextWebSocketFrame(text))
    }

    override fun close() {
        // Waits for the channel to close, then lets the event-loop thread stop.
        channel.close().sync()
        group.shutdownGracefully()
    }
}

/** Runs the main looper (the server and Room answer on their own threads) until [done] holds. */
fun idleUntil(what: String, done: () -> Boolean) {
    // Up to 300 tries, 50 ms apart, which is about fifteen seconds of sleeping plus the time spent
    // idling.
    repeat(300) {
        // Idling first runs any work posted to the main thread before done is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

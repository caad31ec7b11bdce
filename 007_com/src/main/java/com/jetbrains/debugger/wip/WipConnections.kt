package com.jetbrains.debugger.wip

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.EmptyHttpHeaders
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.connection.ConnectionStatus
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.io.NettyUtil
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipVm
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

/** The threads the debugger's connections run on. */
val EVENT_LOOP_GROUP: NioEventLoopGroup by lazy {
  // Numbers the threads' names: 1, 2, ...
  val count = AtomicInteger()
  // Two threads are shared by every connection. They are daemons, so they never keep the JVM
  // running.
  NioEventLoopGroup(2, ThreadFactory { r -> Thread(r, "JavaScript debugger connection ${count.incrementAndGet()}").apply { isDaemon = true } })
}

/** Postfixes a compiler adds to member names ("render$1f2e"), left out of the names shown. */
val HEX_POSTFIX_PATTERN: Pattern = Pattern.compile("\\$[0-9a-fA-F]+\\b")

/**
 * 256 MiB (268,435,456 bytes) is the largest HTTP response or aggregated WebSocket message
 * accepted.
 */
private const val MAX_MESSAGE = 256 * 1024 * 1024

/** The command processor of a VM connected over a WebSocket: a command is a text frame. */
class WipChannelCommandProcessor(private val channel: Channel) : WipCommandProcessor() {
  /**
   * Returns false when the channel is closed, so nothing was sent. True only means the frame was
   * queued, since writeAndFlush is asynchronous.
   */
  override fun write(message: Request<*>): Boolean {
    if (!channel.isActive) return false
    channel.writeAndFlush(TextWebSocketFrame(message.buffer))
    return true
  }
}

/**
 * A connection to a DevTools VM at an address: the VM's targets are asked for (GET /json/list), the chosen one's WebSocket is
 * connected, and the VM is made once its handshake is done. The connection closes with the WebSocket.
 */
open class WipRemoteVmConnection : RemoteVmConnection<WipVm>() {
  /**
   * The HTTP channel that fetches /json/list closes right after its response. The connection ends
   * instead through the WebSocket's channelInactive.
   */
  override val closesWithChannel: Boolean
    get() = false

  /** The VM's WebSocket, closed with the connection (the debugged program then goes on without the debugger). */
  @Volatile
  private var webSocket: Channel? = null

  /**
   * The WebSocket is closed before the base disposal. Its channelInactive then reports
   * "Disconnected".
   */
  override fun dispose() {
    webSocket?.close()
    super.dispose()
  }

  /** The target to debug among the VM's (JSON objects of /json/list): the first page or Node.js process, by default. */
  protected open fun selectTarget(targets: List<JsonObject>): JsonObject? =
    targets.firstOrNull { it.has("webSocketDebuggerUrl") && (it.get("type")?.asString == "page" || it.get("type")?.asString == "node") }
    ?: targets.firstOrNull { it.has("webSocketDebuggerUrl") }

  /**
   * Each VM gets its own command processor, writing to the WebSocket channel it was created for.
   */
  protected open fun createVm(channel: Channel): WipVm = WipVm(debugEventListener, WipChannelCommandProcessor(channel))

  /**
   * This channel serves a single request: the target list.
   */
  override fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<WipVm>): Bootstrap {
    return NettyUtil.nioClientBootstrap(EVENT_LOOP_GROUP).handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        channel.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(MAX_MESSAGE), object : SimpleChannelInboundHandler<FullHttpResponse>() {
          override fun channelActive(context: ChannelHandlerContext) {
            // HTTP/1.1 requires the Host header, so it is set from the address.
            val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/json/list")
            request.headers().set(HttpHeaderNames.HOST, "${address.hostString}:${address.port}")
            context.writeAndFlush(request)
          }

          override fun channelRead0(context: ChannelHandlerContext, response: FullHttpResponse) {
            // Closed first: the chosen target is reached over a new WebSocket connection, not this
            // one.
            context.close()
            val text = response.content().toString(Charsets.UTF_8)
            // A response that is not a JSON array of objects counts as no target. The error then
            // carries the response text.
            val target = try {
              selectTarget((JsonParser.parseString(text) as JsonArray).map { it.asJsonObject })
            }
            catch (e: Exception) {
              null
            }
            if (target == null) {
              vmResult.setError(RuntimeException("No target to debug at $address: $text"))
              return
            }
            // vmResult is completed later, by the WebSocket's handshake or its failure.
            connectWebSocket(URI(target.get("webSocketDebuggerUrl").asString), vmResult)
          }

          @Deprecated("Deprecated in Java")
          override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
            // Failing to fetch the target list fails the VM.
            vmResult.setError(cause)
            context.close()
          }
        })
      }
    })
  }

  /** The handshake sends no Origin (the debugger is no web page): the browser refuses origins it was not told to allow. */
  private fun connectWebSocket(uri: URI, vmResult: AsyncPromise<WipVm>) {
    // No subprotocol, extensions or extra headers, with frames up to MAX_MESSAGE. A close
    // handshake is forced after 10,000 ms. The last false keeps the Origin header out.
    val handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, EmptyHttpHeaders.INSTANCE, MAX_MESSAGE,
                                                                   true, false, 10_000L, false, false)
    val bootstrap = NettyUtil.nioClientBootstrap(EVENT_LOOP_GROUP).handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        // Order matters: the HTTP codec and aggregator carry the handshake, then the frame
        // aggregator joins continuation frames so channelRead0 gets whole messages.
        channel.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(MAX_MESSAGE), WebSocketClientProtocolHandler(handshaker), WebSocketFrameAggregator(MAX_MESSAGE),
                                   object : SimpleChannelInboundHandler<TextWebSocketFrame>() {
          @Volatile private var vm: WipVm? = null

          // The VM exists only after the handshake. It is stored before setResult, so frames and
          // errors that follow see it.
          override fun userEventTriggered(context: ChannelHandlerContext, event: Any) {
            if (event == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
              val newVm = createVm(context.channel())
              vm = newVm
              // Kept so that dispose closes this channel.
              webSocket = context.channel()
              vmResult.setResult(newVm)
            }
            else {
              // Every other event is passed on unchanged.
              super.userEventTriggered(context, event)
            }
          }

          override fun channelRead0(context: ChannelHandlerContext, frame: TextWebSocketFrame) {
            // Frames arriving before the handshake completes, while vm is null, are dropped.
            vm?.commandProcessor?.processIncomingJson(JsonReaderEx(frame.text()))
          }

          override fun channelInactive(context: ChannelHandlerContext) {
            // The VM's command processor is closed before the connection is marked disconnected.
            vm?.commandProcessor?.closed()
            close("Disconnected", ConnectionStatus.DISCONNECTED)
          }

          @Deprecated("Deprecated in Java")
          override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
            // Once the handshake is done, vmResult is already set. An error then only closes the
            // channel, and channelInactive reports the disconnect.
            if (vm == null) vmResult.setError(cause)
            context.close()
          }
        })
      }
    })
    // A WebSocket URL without a port uses 80.
    val port = if (uri.port > 0) uri.port else 80
    // A failed connect fails vmResult, with a message of its own when there is no cause.
    bootstrap.connect(uri.host, port).addListener { if (!it.isSuccess) vmResult.setError(it.cause() ?: RuntimeException("Cannot connect to $uri")) }
  }
}

/** The connection to a VM on this machine (a Node.js process). */
open class WipLocalVmConnection : WipRemoteVmConnection()

/** The connection to an Electron process: its own WebSocket, the first target it lists. */
class WipWithExclusiveWebsocketChannelVmConnection : WipLocalVmConnection() {
  /**
   * Any target type with a WebSocket URL counts, not only pages or Node.js processes.
   */
  override fun selectTarget(targets: List<JsonObject>): JsonObject? = targets.firstOrNull { it.has("webSocketDebuggerUrl") }
}

/** The connection to the page of the URL in a browser (the first page when none shows the URL). */
class WipPageVmConnection(private val pageUrl: String?) : WipRemoteVmConnection() {
  override fun selectTarget(targets: List<JsonObject>): JsonObject? {
    // Only pages that list a WebSocket URL can be connected to.
    val pages = targets.filter { it.get("type")?.asString == "page" && it.has("webSocketDebuggerUrl") }
    // The order is: the page showing pageUrl, then any page, then the default choice. With a null
    // pageUrl, the first page is taken.
    return pages.firstOrNull { pageUrl != null && it.get("url")?.asString == pageUrl } ?: pages.firstOrNull() ?: super.selectTarget(targets)
  }
}

/** Reloads the page (not from its cache). */
fun WipCommandProcessor.reloadPage() = send(org.jetbrains.wip.protocol.page.Reload(true))

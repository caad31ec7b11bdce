// Stand-in for the host IDE's platform: the built-in web server: an HTTP server on the loopback address (a free port, started when
// first asked for) that hands each request to the first registered request handler that takes it (404 when none does).
package org.jetbrains.ide;

import com.intellij.util.Url;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BuiltInServerManager {
  private static final BuiltInServerManager ourInstance = new BuiltInServerManager();
  private volatile Channel myChannel;

  public static BuiltInServerManager getInstance() { return ourInstance; }

  /** The server's port (the server starts when first asked). */
  public int getPort() {
    return ((InetSocketAddress)start().localAddress()).getPort();
  }

  public boolean isOnBuiltInWebServer(Url url) {
    return url != null && myChannel != null && url.getAuthority() != null
           && (url.getAuthority().equals("localhost:" + getPort()) || url.getAuthority().equals("127.0.0.1:" + getPort()));
  }

  private synchronized Channel start() {
    if (myChannel != null) return myChannel;
    NioEventLoopGroup group = new NioEventLoopGroup(1, r -> {
      Thread thread = new Thread(r, "built-in web server");
      thread.setDaemon(true);
      return thread;
    });
    // The server binds any free loopback port, unlike the IDE's built-in server, which listens on
    // the port set in its settings.
    myChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<Channel>() {
      @Override
      protected void initChannel(Channel channel) {
        channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new ChunkedWriteHandler(), new SimpleChannelInboundHandler<FullHttpRequest>() {
          @Override
          protected void channelRead0(ChannelHandlerContext context, FullHttpRequest request) throws Exception {
            QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
            for (HttpRequestHandler handler : HttpRequestHandler.EP_NAME.getExtensionList()) {
              if (handler.isSupported(request) && handler.process(decoder, request, context)) return;
            }
            context.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND, Unpooled.EMPTY_BUFFER))
              .addListener(ChannelFutureListener.CLOSE);
          }
        });
      }
    }).bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).syncUninterruptibly().channel();
    return myChannel;
  }
}

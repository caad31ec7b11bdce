// Stand-in for the host IDE's platform: Netty helpers: a client bootstrap on NIO sockets.
package org.jetbrains.io;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public final class NettyUtil {
  private NettyUtil() { }

  public static Bootstrap nioClientBootstrap(EventLoopGroup eventLoopGroup) {
    return new Bootstrap().group(eventLoopGroup).channel(NioSocketChannel.class)
      .option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true);
  }
}

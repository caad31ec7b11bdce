// Stand-in for the host IDE's platform: a client of the JSON-RPC server (its channel).
package org.jetbrains.io.jsonRpc;

import io.netty.channel.Channel;

public class Client {
  private final Channel myChannel;

  public Client(Channel channel) {
    myChannel = channel;
  }

  public Channel getChannel() { return myChannel; }
}

// Stand-in for the host IDE's platform: the JSON-RPC server's sending side: a message to a client is the JSON array
// [domain, command, params...] (a raw part, already JSON, follows the params), written to the client's channel.
package org.jetbrains.io.jsonRpc;

import com.google.gson.Gson;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public class JsonRpcServer {
  private final Gson myGson = new Gson();

  public void send(Client client, String domain, String command, Object[] params) {
    client.getChannel().writeAndFlush(Unpooled.copiedBuffer(message(domain, command, params, null), StandardCharsets.UTF_8));
  }

  /** Sends the message with the raw JSON part after the params; false when the client's channel is closed. */
  public boolean sendWithRawPart(Client client, String domain, String command, ByteBuf rawPart, Object[] params) {
    if (!client.getChannel().isActive()) return false;
    client.getChannel().writeAndFlush(Unpooled.copiedBuffer(message(domain, command, params, rawPart.toString(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    return true;
  }

  private String message(String domain, String command, Object[] params, String rawPart) {
    StringBuilder builder = new StringBuilder("[").append(myGson.toJson(domain)).append(',').append(myGson.toJson(command));
    if (params != null) for (Object param : params) builder.append(',').append(myGson.toJson(param instanceof CharSequence ? param.toString() : param));
    if (rawPart != null) builder.append(',').append(rawPart);
    return builder.append(']').toString();
  }
}

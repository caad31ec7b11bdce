// Stand-in for the host IDE's platform: helpers for the built-in server's responses.
package org.jetbrains.io;

import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpUtil;

public final class Responses {
  private Responses() { }

  public static void addKeepAliveIfNeed(HttpResponse response, HttpRequest request) {
    if (HttpUtil.isKeepAlive(request)) HttpUtil.setKeepAlive(response, true);
  }
}

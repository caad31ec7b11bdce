// Stand-in for the host IDE's platform: the head of a response sending a file: its content type by the file's name; a request
// whose If-Modified-Since is not older than the file gets 304 Not Modified (and null here).
package org.jetbrains.io;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.net.URLConnection;

public final class FileResponses {
  private FileResponses() { }

  public static String getContentType(String path) {
    if (path.endsWith(".js")) return "application/javascript";
    if (path.endsWith(".css")) return "text/css";
    String type = URLConnection.guessContentTypeFromName(path);
    return type == null ? "application/octet-stream" : type;
  }

  public static HttpResponse prepareSend(HttpRequest request, Channel channel, long lastModified, String fileName, HttpHeaders extraHeaders) {
    String since = request.headers().get(HttpHeaderNames.IF_MODIFIED_SINCE);
    // Both headers hold milliseconds here and must match exactly; HTTP uses dates, and a later
    // date also gives 304.
    if (since != null && lastModified > 0 && String.valueOf(lastModified).equals(since)) {
      channel.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_MODIFIED)).addListener(ChannelFutureListener.CLOSE);
      return null;
    }
    HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, getContentType(fileName));
    response.headers().set(HttpHeaderNames.LAST_MODIFIED, String.valueOf(lastModified));
    response.headers().add(extraHeaders);
    return response;
  }
}

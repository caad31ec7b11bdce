// Stand-in for the host IDE's platform: URL helpers.
package com.intellij.util.io;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";

  private URLUtil() { }

  /** As JavaScript's encodeURIComponent: letters, digits and -_.!~*'() stay, the rest is %-encoded as UTF-8. */
  public static String encodeURIComponent(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%21", "!").replace("%27", "'")
      .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
  }
}

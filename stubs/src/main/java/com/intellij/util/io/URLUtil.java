// Stand-in for the host IDE's platform: URL helpers.
package com.intellij.util.io;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";
  /** A URL in a text: a scheme's address, or one starting with "www.". */
  public static final java.util.regex.Pattern URL_PATTERN =
    java.util.regex.Pattern.compile("\\b(mailto:|(news|(ht|f)tp(s?))://|((?<![\\p{L}0-9_.])(www\\.)))[-A-Za-z0-9+$&@#/%?=~_|!:,.;]*[-A-Za-z0-9+$&@#/%=~_|]");

  /** Whether the text may hold a URL (it has a scheme separator, "mailto:" or "www."). */
  public static boolean canContainUrl(String text) { return text.contains("mailto:") || text.contains(SCHEME_SEPARATOR) || text.contains("www."); }

  /** data:[MIME type][;charset=...][;base64],DATA: group 1 the MIME type, 2 the charset, 3 ";base64" when so, 4 the data. */
  public static final java.util.regex.Pattern DATA_URI_PATTERN = java.util.regex.Pattern.compile("data:([^,;]+/[^,;]+)?(;charset[=:][^,;]+)?(;base64)?,(.+)", java.util.regex.Pattern.DOTALL);

  public static boolean isDataUri(String value) { return !value.isEmpty() && value.startsWith("data:", value.charAt(0) == '"' || value.charAt(0) == '\'' ? 1 : 0); }

  private URLUtil() { }

  /** As JavaScript's encodeURIComponent: letters, digits and -_.!~*'() stay, the rest is %-encoded as UTF-8. */
  public static String encodeURIComponent(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%21", "!").replace("%27", "'")
      .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
  }
}

// Stand-in for the host IDE's platform: makes and parses URLs. "file://PATH" and (where asked) a bare path are local files.
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

public final class Urls {
  private Urls() { }

  public static Url newLocalFileUrl(String path) { return new LocalFileUrl(path.replace('\\', '/')); }

  public static Url newLocalFileUrl(VirtualFile file) { return newLocalFileUrl(file.getPath()); }

  public static Url newUri(String scheme, String path) { return new UrlImpl(scheme, "", path, null); }

  public static Url newUrl(String scheme, String authority, String path) { return new UrlImpl(scheme, authority, path, null); }

  public static Url newHttpUrl(String authority, String path) { return new UrlImpl("http", authority, path, null); }

  /** A URL kept as the text given (it could not be parsed). */
  public static Url newUnparsable(String url) { return new UrlImpl(null, null, url, null); }

  /** The URL of the (encoded) text, or an unparsable one. */
  public static Url newFromEncoded(String url) {
    Url result = parseEncoded(url);
    return result == null ? newUnparsable(url) : result;
  }

  public static Url parseEncoded(String url) { return parse(url, false); }

  /** The URL of the text (its path decoded); a text without a scheme is a local path when asked, else null. */
  public static Url parse(String url, boolean asLocalIfNoScheme) {
    if (url == null || url.isEmpty()) return null;
    int schemeEnd = url.indexOf("://");
    if (schemeEnd <= 0 || !url.substring(0, schemeEnd).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
      if (url.startsWith("data:") || url.startsWith("about:")) return new UrlImpl(url.substring(0, url.indexOf(':')), "", url.substring(url.indexOf(':') + 1), null);
      return asLocalIfNoScheme ? newLocalFileUrl(url) : null;
    }
    String scheme = url.substring(0, schemeEnd);
    String rest = url.substring(schemeEnd + 3);
    if (scheme.equals("file")) {
      int parameters = firstOf(rest, '?', '#');
      return newLocalFileUrl(decode(parameters < 0 ? rest : rest.substring(0, parameters)));
    }
    int pathStart = rest.indexOf('/');
    int parametersStart = firstOf(rest, '?', '#');
    if (pathStart < 0 || parametersStart >= 0 && parametersStart < pathStart) pathStart = parametersStart < 0 ? rest.length() : parametersStart;
    String authority = rest.substring(0, pathStart);
    String path = parametersStart < 0 ? rest.substring(pathStart) : rest.substring(pathStart, parametersStart);
    String parameters = parametersStart < 0 ? null : rest.substring(parametersStart);
    return new UrlImpl(scheme, authority, decode(path), parameters);
  }

  private static int firstOf(String text, char a, char b) {
    int i = text.indexOf(a), j = text.indexOf(b);
    return i < 0 ? j : j < 0 ? i : Math.min(i, j);
  }

  static String decode(String path) {
    try {
      return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      return path;
    }
  }

  static String encodePath(String path) {
    StringBuilder result = new StringBuilder();
    for (String segment : path.split("/", -1)) {
      if (result.length() > 0 || path.startsWith("/")) result.append('/');
      result.append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20").replace("%40", "@").replace("%3A", ":"));
    }
    return path.startsWith("/") ? result.substring(1) : result.toString();
  }

  private static final class LocalFileUrl implements Url {
    private final String myPath;

    LocalFileUrl(String path) { myPath = path; }

    @Override public String getPath() { return myPath; }
    @Override public boolean isInLocalFileSystem() { return true; }
    @Override public String toDecodedForm() { return myPath; }
    @Override public String toExternalForm() { return myPath; }
    @Override public String getScheme() { return "file"; }
    @Override public String getAuthority() { return ""; }
    @Override public String getParameters() { return null; }
    @Override public boolean equalsIgnoreParameters(Url url) { return equals(url); }
    @Override public boolean equalsIgnoreCase(Url url) { return url instanceof LocalFileUrl && myPath.equalsIgnoreCase(url.getPath()); }
    @Override public Url trimParameters() { return this; }
    @Override public Url resolve(String subPath) { return new LocalFileUrl(myPath.endsWith("/") ? myPath + subPath : myPath + "/" + subPath); }
    @Override public boolean equals(Object o) { return o instanceof LocalFileUrl && myPath.equals(((LocalFileUrl)o).myPath); }
    @Override public int hashCode() { return myPath.hashCode(); }
    @Override public String toString() { return myPath; }
  }

  private static final class UrlImpl implements Url {
    private final String myScheme;
    private final String myAuthority;
    private final String myPath;
    private final String myParameters;

    UrlImpl(String scheme, String authority, String path, String parameters) {
      myScheme = scheme;
      myAuthority = authority;
      myPath = path == null ? "" : path;
      myParameters = parameters == null || parameters.isEmpty() ? null : parameters;
    }

    @Override public String getPath() { return myPath; }
    @Override public boolean isInLocalFileSystem() { return "file".equals(myScheme); }
    @Override public String getScheme() { return myScheme; }
    @Override public String getAuthority() { return myAuthority; }
    @Override public String getParameters() { return myParameters; }

    @Override
    public String toDecodedForm() {
      if (myScheme == null) return myPath;
      return myScheme + (isOpaque() ? ":" : "://") + myAuthority + myPath + (myParameters == null ? "" : myParameters);
    }

    @Override
    public String toExternalForm() {
      if (myScheme == null) return myPath;
      if (isOpaque()) return myScheme + ":" + myPath;
      return myScheme + "://" + myAuthority + encodePath(myPath) + (myParameters == null ? "" : myParameters);
    }

    private boolean isOpaque() { return myScheme.equals("data") || myScheme.equals("about"); }

    @Override
    public boolean equalsIgnoreParameters(Url url) {
      return url != null && Objects.equals(myScheme, url.getScheme()) && Objects.equals(myAuthority, url.getAuthority()) && myPath.equals(url.getPath());
    }

    @Override
    public boolean equalsIgnoreCase(Url url) {
      return url != null && toExternalForm().toLowerCase(Locale.ROOT).equals(url.toExternalForm().toLowerCase(Locale.ROOT));
    }

    @Override public Url trimParameters() { return myParameters == null ? this : new UrlImpl(myScheme, myAuthority, myPath, null); }

    @Override
    public Url resolve(String subPath) {
      return new UrlImpl(myScheme, myAuthority, myPath.endsWith("/") || myPath.isEmpty() ? myPath + subPath : myPath + "/" + subPath, null);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof UrlImpl && equalsIgnoreParameters((Url)o) && Objects.equals(myParameters, ((UrlImpl)o).myParameters);
    }

    @Override public int hashCode() { return Objects.hash(myScheme, myAuthority, myPath, myParameters); }
    @Override public String toString() { return toExternalForm(); }
  }
}

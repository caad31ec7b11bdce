// Stand-in for the host IDE's platform: a URL: scheme, authority, path (decoded) and parameters (query and fragment). A local file's
// URL is its path (its external form is the path itself).
package com.intellij.util;

public interface Url {
  String getPath();

  boolean isInLocalFileSystem();

  /** The URL with its path decoded. */
  String toDecodedForm();

  /** The URL as written (a local file: its path). */
  String toExternalForm();

  String getScheme();

  String getAuthority();

  /** The query and fragment ("?a=1#b"), or null. */
  String getParameters();

  boolean equalsIgnoreParameters(Url url);

  boolean equalsIgnoreCase(Url url);

  Url trimParameters();

  /** The URL of the sub path below this one. */
  Url resolve(String subPath);
}

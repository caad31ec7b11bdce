// Stand-in for the host IDE's platform: path helpers.
package com.intellij.util;

import java.io.File;
import java.net.URISyntaxException;

public final class PathUtil {
  private PathUtil() { }

  /** The last part of the path (after the last / or \\). */
  public static String getFileName(String path) {
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(slash + 1);
  }

  public static String getParentPath(String path) {
    int end = path.endsWith("/") ? path.length() - 1 : path.length();
    int slash = path.lastIndexOf('/', end - 1);
    return slash < 0 ? "" : path.substring(0, slash);
  }

  /** The jar (or classes folder) a class was loaded from. */
  public static String getJarPathForClass(Class<?> aClass) {
    try {
      return new File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }
}

// Stand-in for the host IDE's platform: helpers on paths with '/' (or '\') separators.
package com.intellij.util;

public final class PathUtilRt {
  private PathUtilRt() { }

  /** The last segment of the path. */
  public static String getFileName(String path) {
    int end = path.length();
    while (end > 0 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) end--;
    int start = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1)) + 1;
    return path.substring(start, end);
  }

  /** The path without its last segment ("" when it has one segment). */
  public static String getParentPath(String path) {
    int end = path.length();
    while (end > 0 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) end--;
    int index = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1));
    return index <= 0 ? (index == 0 ? "/" : "") : path.substring(0, index);
  }
}

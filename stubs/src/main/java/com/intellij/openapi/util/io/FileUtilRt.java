// Stand-in for the host IDE's platform: file name and path helpers of the runtime library.
package com.intellij.openapi.util.io;

public final class FileUtilRt {
  private FileUtilRt() { }

  public static String toSystemIndependentName(String path) { return FileUtil.toSystemIndependentName(path); }

  /** The text after the file name's last dot ("" when there is none). */
  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }
}

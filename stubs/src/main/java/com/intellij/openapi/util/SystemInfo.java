// Stand-in for the host IDE's platform: facts of the machine the host runs on.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final boolean isWindows = OS_NAME.startsWith("Windows");
  public static final boolean isMac = OS_NAME.startsWith("Mac");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;

  private SystemInfo() { }
}

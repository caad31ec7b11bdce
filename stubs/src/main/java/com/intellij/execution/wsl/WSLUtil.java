// Stand-in for the host IDE's platform: Windows Subsystem for Linux support (present only on Windows 10 and later; none here).
package com.intellij.execution.wsl;

import com.intellij.openapi.util.SystemInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WSLUtil {
  private WSLUtil() { }

  /**
   * Needs WSLENV set here; the platform checks the Windows build.
   */
  public static boolean isSystemCompatible() { return SystemInfo.isWindows && System.getenv("WSLENV") != null; }

  /** The distribution of that id, where WSL is installed. */
  @Nullable
  public static WSLDistribution getDistributionById(@Nullable String id) {
    return id != null && isSystemCompatible() ? new WSLDistribution(id) : null;
  }

  /** /mnt/c/dir as C:\dir; null for any other path. */
  @Nullable
  public static String getWindowsPath(@NotNull String wslPath) {
    if (!wslPath.startsWith("/mnt/") || wslPath.length() < 6) return null;
    char drive = wslPath.charAt(5);
    if (wslPath.length() > 6 && wslPath.charAt(6) != '/') return null;
    return Character.toUpperCase(drive) + ":" + (wslPath.length() > 6 ? wslPath.substring(6) : "\\").replace('/', '\\');
  }
}

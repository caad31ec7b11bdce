// Stand-in for the host IDE's platform: a Windows Subsystem for Linux distribution, mapping paths between Windows and it.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WSLDistribution {
  private final String myMsId;

  public WSLDistribution(@NotNull String msId) { myMsId = msId; }

  @NotNull
  public String getMsId() { return myMsId; }

  /** C:\dir\file as /mnt/c/dir/file; null for a path not on a drive. */
  @Nullable
  public String getWslPath(@NotNull String windowsPath) {
    if (windowsPath.length() < 2 || windowsPath.charAt(1) != ':') return null;
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
  }

  /** /mnt/c/dir as C:\dir; any other path as \\wsl$\DISTRIBUTION\path. */
  @Nullable
  public String getWindowsPath(@NotNull String wslPath) {
    String windowsPath = WSLUtil.getWindowsPath(wslPath);
    return windowsPath != null ? windowsPath : "\\\\wsl$\\" + myMsId + wslPath.replace('/', '\\');
  }
}

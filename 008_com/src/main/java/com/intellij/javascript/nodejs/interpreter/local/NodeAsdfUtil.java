package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;

import org.jetbrains.annotations.Nullable;

/**
 * The asdf version manager's folder: ASDF_DATA_DIR, else ~/.asdf on Unix.
 */
final class NodeAsdfUtil {
  private NodeAsdfUtil() {
  }

  @Nullable
  static String getAsdfDirSystemIndependentPath() {
    // A non-empty ASDF_DATA_DIR wins. Otherwise it is ~/.asdf on Unix and null elsewhere. The
    // result uses forward slashes.
    String dir = EnvironmentUtil.getValue("ASDF_DATA_DIR");
    if (StringUtil.isEmpty(dir)) {
      if (!SystemInfo.isUnix) {
        return null;
      }
      dir = SystemProperties.getUserHome() + "/.asdf";
    }
    return FileUtil.toSystemIndependentName(dir);
  }
}

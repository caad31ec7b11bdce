// Stand-in for the host IDE's platform: finds a program on the PATH.
package com.intellij.execution.configurations;

import java.io.File;

public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() { }

  /** The first executable file of that name in a folder of PATH, or null. */
  public static File findInPath(String fileBaseName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String folder : path.split(File.pathSeparator)) {
      File file = new File(folder, fileBaseName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }
}

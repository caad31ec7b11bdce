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

  /** The executable files of that name in the folders of PATH that the filter accepts, in PATH's order. */
  public static java.util.List<File> findAllExeFilesInPath(String fileBaseName, java.io.FileFilter filter) {
    java.util.List<File> result = new java.util.ArrayList<>();
    String path = System.getenv("PATH");
    if (path == null) return result;
    for (String dir : path.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute() && filter.accept(file) && !result.contains(file)) result.add(file);
    }
    return result;
  }

  /** The first executable file of that name on PATH that the filter accepts. */
  public static File findInPath(String fileBaseName, java.io.FileFilter filter) {
    java.util.List<File> files = findAllExeFilesInPath(fileBaseName, filter);
    return files.isEmpty() ? null : files.get(0);
  }
}

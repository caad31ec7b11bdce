/*
 * Finds Node.js executables on the local machine. It searches PATH with NODE_FILTER, then the
 * directories of version managers, which are scanned through addInterpretersFromVersionsDir.
 * findInterpreterInPath returns the first PATH hit; failing that, it returns a candidate from nvm
 * or Homebrew only when exactly one exists. detectAllLocalInterpreters appends every source to one
 * shared list in a fixed order without removing duplicates, so the same file can appear twice.
 */
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsLocalInterpreterUtil {

  /**
   * Platform-specific executable name, used both for the PATH search and for the candidate paths
   * inside version directories.
   */
  static final String NODE_INTERPRETER_BASE_NAME = SystemInfo.isWindows ? "node.exe" : "node";
  /**
   * Rejects any Windows path containing "Microsoft HPC Pack" and the exact Unix path
   * /usr/sbin/node; every other file is accepted.
   */
  private static final FileFilter NODE_FILTER = pathname -> {
    if (SystemInfo.isWindows) {
      String path = pathname.getAbsolutePath();
      if (path.contains("Microsoft HPC Pack")) {
        return false;
      }
    }
    if (SystemInfo.isUnix) {
      String path = pathname.getAbsolutePath();
      if ("/usr/sbin/node".equals(path)) {
        return false;
      }
    }
    return true;
  };

  private NodeJsLocalInterpreterUtil() {
  }

  @Nullable
  public static File findInterpreterInPath() {
    File interpreter = PathEnvironmentVariableUtil.findInPath(NODE_INTERPRETER_BASE_NAME, NODE_FILTER);
    if (interpreter != null) {
      return interpreter;
    }
    // fallback to version managers directories
    List<File> interpreters = ContainerUtil.newArrayList();
    addInterpretersFromNvm(interpreters);
    addInterpretersFromHomeBrew(interpreters);
    if (interpreters.size() == 1) {
      return ContainerUtil.getFirstItem(interpreters);
    }
    return null;
  }

  @NotNull
  public static List<File> detectAllLocalInterpreters() {
    // PATH results come first, so they lead the returned list ahead of the version-manager
    // entries.
    List<File> fromPath = PathEnvironmentVariableUtil.findAllExeFilesInPath(NODE_INTERPRETER_BASE_NAME, NODE_FILTER);
    List<File> interpreters = ContainerUtil.newArrayList(fromPath);
    addInterpretersFromNvm(interpreters);
    addInterpretersFromHomeBrew(interpreters);
    addInterpretersFromNodist(interpreters);
    addInterpretersFromN(interpreters);
    addInterpretersFromAsdf(interpreters);
    return interpreters;
  }

  private static void addInterpretersFromNodist(@NotNull List<File> interpreters) {
    // Nodist is only checked on Windows, and NODIST_PREFIX must name an existing absolute
    // directory. Its v and v-x64 folders hold node directly inside each version directory, hence
    // false.
    if (SystemInfo.isWindows) {
      String nodistPrefix = EnvironmentUtil.getValue("NODIST_PREFIX");
      if (!StringUtil.isEmpty(nodistPrefix)) {
        File nodistPrefixDir = new File(nodistPrefix);
        if (nodistPrefixDir.isAbsolute() && nodistPrefixDir.isDirectory()) {
          addInterpretersFromVersionsDir(interpreters, new File(nodistPrefixDir, "v"), false);
          addInterpretersFromVersionsDir(interpreters, new File(nodistPrefixDir, "v-x64"), false);
        }
      }
    }
  }

  private static void addInterpretersFromNvm(@NotNull List<File> interpreters) {
    String nvmDirPath = EnvironmentUtil.getValue("NVM_DIR");
    // If NVM_DIR is unset or empty, Unix falls back to ~/.nvm and other systems skip nvm entirely.
    if (StringUtil.isEmpty(nvmDirPath)) {
      if (!SystemInfo.isUnix) {
        return;
      }
      nvmDirPath = SystemProperties.getUserHome() + "/.nvm";
    }
    File nvmDir = new File(nvmDirPath);
    if (!nvmDir.isAbsolute()) {
      return;
    }
    // The nvm directory itself is scanned as well as versions/node and versions/io.js. It is not
    // checked here to be a directory, because the scan returns early when it isn't.
    addInterpretersFromVersionsDir(interpreters, nvmDir, true);
    File versionsDir = new File(nvmDir, "versions");
    if (versionsDir.isDirectory()) {
      addInterpretersFromVersionsDir(interpreters, new File(versionsDir, "node"), true);
      addInterpretersFromVersionsDir(interpreters, new File(versionsDir, "io.js"), true);
    }
  }

  private static void addInterpretersFromHomeBrew(@NotNull List<File> interpreters) {
    // Fixed Cellar path; if it is missing, nothing is added.
    addInterpretersFromVersionsDir(interpreters, new File("/usr/local/Cellar/node"), true);
  }

  /**
   * Adds each subdirectory whose name parses as a semantic version, e.g. "v18.17.0" is accepted
   * and "default" is skipped. The candidate is dir/bin/node or dir/node, depending on the flag,
   * and is added only if it is an executable regular file. The order follows listFiles, which is
   * not sorted.
   */
  private static void addInterpretersFromVersionsDir(@NotNull List<File> interpreters, @NotNull File versionsDir,
                                                     boolean interpreterInsideBinDir) {
    if (!versionsDir.isDirectory()) {
      return;
    }
    File[] dirs = versionsDir.listFiles();
    // listFiles can return null, for example on an I/O error, even after the isDirectory check.
    if (dirs == null) {
      return;
    }
    for (File dir : dirs) {
      SemVer semVer = parseSemVer(dir.getName());
      if (semVer == null) continue;
      final String relativePath = interpreterInsideBinDir ? "bin" + File.separator + NODE_INTERPRETER_BASE_NAME
                                                          : NODE_INTERPRETER_BASE_NAME;
      File interpreter = new File(dir, relativePath);
      if (interpreter.isFile() && interpreter.canExecute()) {
        interpreters.add(interpreter);
      }
    }
  }

  private static void addInterpretersFromN(@NotNull List<File> interpreters) {
    String nPrefix = EnvironmentUtil.getValue("N_PREFIX");
    // N_PREFIX defaults to ~/n on Unix; elsewhere an unset prefix skips n.
    if (StringUtil.isEmpty(nPrefix)) {
      if (!SystemInfo.isUnix) {
        return;
      }
      nPrefix = SystemProperties.getUserHome() + "/n";
    }
    File nPrefixDir = new File(nPrefix);
    if (!nPrefixDir.isAbsolute() || !nPrefixDir.isDirectory()) {
      return;
    }
    // The currently active n version lives at prefix/bin/node and is added before the versioned
    // installs.
    File currentNode = new File(nPrefixDir, "bin" + File.separator + NODE_INTERPRETER_BASE_NAME);
    if (currentNode.isFile() && currentNode.canExecute()) {
      interpreters.add(currentNode);
    }
    addInterpretersFromVersionsDir(interpreters, new File(nPrefixDir, "n/versions/node"), true);
    addInterpretersFromVersionsDir(interpreters, new File(nPrefixDir, "n/versions/io"), true);
  }

  public static void addInterpretersFromAsdf(@NotNull List<File> interpreters) {
    // The asdf directory comes from NodeAsdfUtil; an empty path, a relative path or a missing
    // directory skips asdf.
    String asdfDirPath = NodeAsdfUtil.getAsdfDirSystemIndependentPath();
    final File asdfDir = StringUtil.isNotEmpty(asdfDirPath) ? new File(asdfDirPath) : null;
    if (asdfDir == null || !asdfDir.isAbsolute() || !asdfDir.isDirectory()) {
      return;
    }
    // The shim is added as a candidate alongside the concrete installs under installs/nodejs.
    var currentNode = new File(asdfDir, "shims" + File.separator + NODE_INTERPRETER_BASE_NAME);
    if (currentNode.isFile() && currentNode.canExecute()) {
      interpreters.add(currentNode);
    }
    addInterpretersFromVersionsDir(interpreters, new File(asdfDir, "installs/nodejs"), true);
  }

  @Nullable
  private static SemVer parseSemVer(@NotNull String name) {
    // A leading "v" is removed before parsing, so "v20.1.0" becomes 20.1.0. Names that are not a
    // version give null, which the caller skips.
    return SemVer.parseFromText(StringUtil.trimStart(name, "v"));
  }
}

package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Node.js executable on this machine, known by its path.
 */
public class NodeJsLocalInterpreter extends NodeJsInterpreter {
  private final String myInterpreterSystemIndependentPath;

  public NodeJsLocalInterpreter(@NotNull String interpreterPath) {
    // The path is kept with forward slashes, so the reference name, equality and the folder checks
    // below do not depend on the OS separator.
    myInterpreterSystemIndependentPath = FileUtil.toSystemIndependentName(interpreterPath);
  }

  @NotNull
  public String getInterpreterSystemIndependentPath() {
    return myInterpreterSystemIndependentPath;
  }

  @NotNull
  public String getInterpreterSystemDependentPath() {
    return FileUtil.toSystemDependentName(myInterpreterSystemIndependentPath);
  }

  @NotNull
  @Override
  public String getReferenceName() {
    return myInterpreterSystemIndependentPath;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return getInterpreterSystemDependentPath();
  }

  @NotNull
  @Override
  public NodeJsInterpreterType<NodeJsLocalInterpreter> getType() {
    return NodeJsLocalInterpreterType.getInstance();
  }

  @Nullable
  @Override
  public String validate(@Nullable Project project) {
    // The project is not used; only the file on disk is checked.
    return getErrorMessage(myInterpreterSystemIndependentPath);
  }

  /** Whether the interpreter's file is there (an executable file). */
  public boolean isValid() {
    return validate(null) == null;
  }

  @Nullable
  @Override
  public Ref<SemVer> getCachedVersion() {
    return NodeJsLocalInterpreterManager.getInstance().getCachedVersion(this);
  }

  @Override
  public void fetchVersion(@NotNull Consumer<? super SemVer> consumer) {
    NodeJsLocalInterpreterManager.getInstance().fetchVersion(this, consumer::accept);
  }

  /** A wrapper (a version manager's shim) may run another version each time the user switches outside the IDE. */
  public boolean isWrapperSwitchingVersionsInside() {
    String path = myInterpreterSystemIndependentPath;
    // Matches folder names with a slash on each side in the forward-slash path, e.g.
    // "/home/u/.volta/bin/node" contains "/.volta/".
    return path.contains("/shims/") || path.contains("/.volta/") || path.contains("/nvm-windows/") || path.contains("/nodenv/");
  }

  /** An Electron application's executable given as the interpreter (it runs scripts as node with ELECTRON_RUN_AS_NODE). */
  public boolean isElectron() {
    File file = new File(getInterpreterSystemDependentPath());
    // Compared case-insensitively and without the extension, so "Electron.exe" matches. An app
    // under another name is recognised by resources/electron.asar beside it.
    if (FileUtil.getNameWithoutExtension(file.getName()).toLowerCase().contains("electron")) {
      return true;
    }
    File parent = file.getParentFile();
    return parent != null && new File(parent, "resources/electron.asar").isFile();
  }

  /**
   * The npm bundled with this interpreter: {@code PREFIX/lib/node_modules/npm} for {@code PREFIX/bin/node}, or
   * {@code DIR\node_modules\npm} beside {@code node.exe} on Windows.
   */
  @NotNull
  public String getNpmPackageDir() {
    return new File(getGlobalNodeModulesDir(), "npm").getAbsolutePath();
  }

  /** The folder global packages install into for this interpreter. */
  @NotNull
  public File getGlobalNodeModulesDir() {
    // getAbsoluteFile comes first so that a bare "node" still has a parent: the working directory.
    File dir = new File(getInterpreterSystemDependentPath()).getAbsoluteFile().getParentFile();
    // On Windows the result is node_modules beside node.exe. A null folder gives the relative path
    // "node_modules".
    if (SystemInfo.isWindows || dir == null) {
      return new File(dir, "node_modules");
    }
    // "/usr/local/bin/node" gives "/usr/local/lib/node_modules". A node outside a bin folder,
    // "/opt/n/node", gives "/opt/n/lib/node_modules".
    File prefix = "bin".equals(dir.getName()) && dir.getParentFile() != null ? dir.getParentFile() : dir;
    return new File(prefix, "lib/node_modules");
  }

  @Nullable
  public VirtualFile getGlobalNodeModulesVirtualDir() {
    File dir = getGlobalNodeModulesDir();
    // Null when the folder is not on disk.
    if (!dir.isDirectory()) {
      return null;
    }
    return LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(dir.getAbsolutePath()));
  }

  /**
   * A null or non-local interpreter gets a message without any disk check; a local one is
   * validated on disk.
   */
  @Nullable
  public static String getErrorMessage(@Nullable NodeJsInterpreter interpreter) {
    if (interpreter == null) {
      return "Please specify Node.js interpreter";
    }
    NodeJsLocalInterpreter local = tryCast(interpreter);
    if (local == null) {
      return "Please specify local Node.js interpreter";
    }
    return local.validate(null);
  }

  @Nullable
  private static String getErrorMessage(@NotNull String interpreterPath) {
    // Checks run in order (empty, relative, not a file, not executable) and only the first failure
    // is reported.
    if (interpreterPath.isEmpty()) {
      return "Please specify Node.js interpreter";
    }
    File file = new File(FileUtil.toSystemDependentName(interpreterPath));
    // A relative path is rejected before isFile, which would resolve it against the working
    // directory.
    if (!file.isAbsolute()) {
      return "Node.js interpreter path should be absolute: " + file.getPath();
    }
    if (!file.isFile()) {
      return "Node.js interpreter not found: " + file.getPath();
    }
    if (!file.canExecute()) {
      return "Node.js interpreter is not executable: " + file.getPath();
    }
    return null;
  }

  @Nullable
  public static NodeJsLocalInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    return interpreter instanceof NodeJsLocalInterpreter ? (NodeJsLocalInterpreter)interpreter : null;
  }

  /**
   * Like tryCast, but throws ExecutionException with the same messages as getErrorMessage instead
   * of returning null.
   */
  @NotNull
  public static NodeJsLocalInterpreter cast(@Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    if (interpreter == null) {
      throw new ExecutionException("Please specify Node.js interpreter");
    }
    if (!(interpreter instanceof NodeJsLocalInterpreter)) {
      throw new ExecutionException("Please specify local Node.js interpreter instead of " + interpreter.getPresentableName());
    }
    return (NodeJsLocalInterpreter)interpreter;
  }
}

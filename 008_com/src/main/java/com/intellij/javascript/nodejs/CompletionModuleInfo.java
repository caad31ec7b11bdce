package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A module offered by name: its file or folder and where it was found. */
public class CompletionModuleInfo {
  private final String myName;
  private final VirtualFile myVirtualFile;
  private final ModuleType myType;

  /**
   * The file may be null; then getAbsolutePath returns null and toString leaves out the path.
   */
  public CompletionModuleInfo(@NotNull String name, @Nullable VirtualFile virtualFile, @NotNull ModuleType type) {
    myName = name;
    myVirtualFile = virtualFile;
    myType = type;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  /** The path of the module's folder (or file), or null. */
  @Nullable
  public String getAbsolutePath() {
    return myVirtualFile == null ? null : myVirtualFile.getPath();
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }

  @Override
  public String toString() {
    // For example, "lodash (NODE_MODULES_DIR: /app/node_modules/lodash)".
    return myName + " (" + myType + (myVirtualFile != null ? ": " + myVirtualFile.getPath() : "") + ")";
  }
}

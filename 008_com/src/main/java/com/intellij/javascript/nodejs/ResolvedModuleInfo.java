package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a required module name resolved to: the module's file, the folder it was looked up in, and where that is. */
public class ResolvedModuleInfo {
  private final VirtualFile myModuleSourceRoot;
  private final VirtualFile myResolvedFile;
  private final ModuleType myType;

  /**
   * moduleSourceRoot may be null; resolvedFile is already the main file the resolution chose.
   */
  public ResolvedModuleInfo(@Nullable VirtualFile moduleSourceRoot, @NotNull VirtualFile resolvedFile, @NotNull ModuleType type) {
    myModuleSourceRoot = moduleSourceRoot;
    myResolvedFile = resolvedFile;
    myType = type;
  }

  @Nullable
  public VirtualFile getModuleSourceRoot() {
    return myModuleSourceRoot;
  }

  @NotNull
  public VirtualFile getResolvedFile() {
    return myResolvedFile;
  }

  /** The module's main file: the file a folder resolved to (its package.json's main or its index file), or the file itself. */
  @NotNull
  public VirtualFile getModuleMainFile() {
    // Resolution already picked the main file, so nothing more is looked up.
    return getResolvedFile();
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }

  @Override
  public String toString() {
    return myResolvedFile.getPath() + " (" + myType + ")";
  }
}

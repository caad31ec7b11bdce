package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @deprecated the folders modules are looked up in besides node_modules: the user's global folders and the interpreter's
 * global node_modules
 */
@Deprecated
public class NodeSettings {
  private final List<VirtualFile> myGlobalFolders;
  private final VirtualFile myGlobalNodeModulesDir;

  /**
   * The list is kept as passed, not copied, and the global node_modules folder may be null.
   */
  public NodeSettings(@NotNull List<VirtualFile> globalFolders, @Nullable VirtualFile globalNodeModulesDir) {
    myGlobalFolders = globalFolders;
    myGlobalNodeModulesDir = globalNodeModulesDir;
  }

  @NotNull
  public List<VirtualFile> getGlobalFolders() {
    return myGlobalFolders;
  }

  @Nullable
  public VirtualFile getGlobalNodeModulesVirtualDir() {
    return myGlobalNodeModulesDir;
  }
}

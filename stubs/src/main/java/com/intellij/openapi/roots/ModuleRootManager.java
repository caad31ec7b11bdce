// Stand-in for the host IDE's platform: the roots of a module. In this host a module's one content root is its project's folder;
// it has no source roots of other kinds (resource roots).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

public final class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(Module module) { myModule = module; }

  public static ModuleRootManager getInstance(Module module) { return new ModuleRootManager(module); }

  public VirtualFile[] getContentRoots() {
    VirtualFile base = myModule.getProject().getBaseDir();
    return base == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{base};
  }

  /** The module's source roots: none here. */
  public VirtualFile[] getSourceRoots() { return VirtualFile.EMPTY_ARRAY; }

  /** The module's source roots of the given kind: none here. */
  public List<VirtualFile> getSourceRoots(Object rootType) { return Collections.emptyList(); }

  /** A model of the module's roots to change (and commit). */
  public ModifiableRootModel getModifiableModel() { return new ModifiableRootModel(myModule); }
}

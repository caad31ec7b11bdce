// Stand-in for the host IDE's platform: a module's roots being changed (its content entries), kept when committed.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel {
  private final Module myModule;
  private final List<ContentEntry> myContentEntries = new ArrayList<>();
  private boolean myCommitted;

  public ModifiableRootModel(Module module) {
    myModule = module;
    for (com.intellij.openapi.vfs.VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      myContentEntries.add(new com.intellij.openapi.roots.impl.ContentEntryImpl(root, this));
    }
  }

  public Module getModule() { return myModule; }

  public com.intellij.openapi.project.Project getProject() { return myModule.getProject(); }

  public ContentEntry[] getContentEntries() { return myContentEntries.toArray(new ContentEntry[0]); }

  /**
   * Only sets the flag in this stub; IntelliJ applies the changed roots to the module.
   */
  public void commit() { myCommitted = true; }

  public boolean isCommitted() { return myCommitted; }
}

// Stand-in for the host IDE's platform: a content entry of a root model being changed.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;

public class ContentEntryImpl extends ContentEntry {
  private final ModifiableRootModel myRootModel;

  public ContentEntryImpl(VirtualFile file, ModifiableRootModel rootModel) {
    super(file);
    myRootModel = rootModel;
  }

  public ModifiableRootModel getRootModel() { return myRootModel; }
}

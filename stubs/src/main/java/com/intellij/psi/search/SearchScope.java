// Stand-in for the host IDE's platform: a set of places to search in.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class SearchScope {
  public abstract boolean contains(VirtualFile file);
  public String getDisplayName() { return getClass().getSimpleName(); }
}

// Stand-in for the host IDE's platform: a library a plug-in makes of files (not a module's library).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class SyntheticLibrary {
  public abstract Collection<VirtualFile> getSourceRoots();
}

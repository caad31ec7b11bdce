package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;

/** An SDK made of several roots, each with its own name: the name shown for a file is that of the root holding it. */
public interface CompositeRootCollection {
  /**
   * The name of the root that holds the given file, as shown for it.
   */
  String getName(VirtualFile file);
}

// Stand-in for the host IDE's platform: tells which files may have a stub tree.
package com.intellij.psi.stubs;

import com.intellij.openapi.vfs.VirtualFile;

public final class StubUpdatingIndex {
  private StubUpdatingIndex() { }

  /** A file may have stubs when it is a file (not a folder) that is still valid. */
  public static boolean canHaveStub(VirtualFile file) {
    // Here any valid file that is not a folder passes; the platform also requires that the file's
    // type builds stubs.
    return file != null && !file.isDirectory() && file.isValid();
  }
}

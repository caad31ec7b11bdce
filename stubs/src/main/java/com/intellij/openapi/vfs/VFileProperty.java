// Stand-in for the host IDE's platform: properties a file may have.
package com.intellij.openapi.vfs;

public enum VFileProperty {
  HIDDEN, SPECIAL, SYMLINK
}

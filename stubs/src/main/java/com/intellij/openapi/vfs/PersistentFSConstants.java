// Stand-in for the host IDE's platform: the size limit above which files are not analysed: the system property
// idea.max.intellisense.filesize (in kilobytes, 2500 when not set).
package com.intellij.openapi.vfs;

public final class PersistentFSConstants {
  private PersistentFSConstants() { }

  public static int getMaxIntellisenseFileSize() {
    return Integer.getInteger("idea.max.intellisense.filesize", 2500) * 1024;
  }
}

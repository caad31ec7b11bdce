// Stand-in for the host IDE's platform: one path a file includes.
package com.intellij.psi.impl.include;

public class FileIncludeInfo {
  public final String fileName;
  public final String path;
  public final int offset;
  public final boolean runtimeOnly;

  public FileIncludeInfo(String path, int offset) {
    this.path = path;
    this.offset = offset;
    int slash = path.lastIndexOf('/');
    this.fileName = slash < 0 ? path : path.substring(slash + 1);
    this.runtimeOnly = false;
  }

  public FileIncludeInfo(String path) { this(path, -1); }
}

// Stand-in for the host IDE's platform: the file system of the local disk.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.impl.LocalVirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return ourInstance; }

  @Override
  public VirtualFile findFileByPath(String path) {
    Path p = Paths.get(path).toAbsolutePath().normalize();
    return Files.exists(p) ? new LocalVirtualFile(p) : null;
  }
}

// Stand-in for the host IDE's platform: helpers over files found by URL.
package com.intellij.openapi.vfs;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

public class VfsUtil extends VfsUtilCore {
  /** Refreshes the files from the disk (recursively if asked; the stand-in always at once). */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
    // Always refreshes at once and ignores async and reloadChildren, unlike the platform, which
    // can refresh in the background.
    for (VirtualFile file : files) if (file != null) file.refresh(false, recursive);
  }

  /** Whether some of the files are no longer valid. */
  public static boolean hasInvalidFiles(Iterable<? extends VirtualFile> files) {
    for (VirtualFile file : files) if (!file.isValid()) return true;
    return false;
  }

  /** Marks the files to be read again from the disk on the next refresh (the stand-in reads the disk on each refresh anyway); the files. */
  public static java.util.List<VirtualFile> markDirty(boolean recursive, boolean reloadChildren, VirtualFile... files) {
    java.util.List<VirtualFile> list = new java.util.ArrayList<>();
    for (VirtualFile file : files) if (file != null) list.add(file);
    return list;
  }

  /** The file at the local path (read from the disk first if asked), or null. */
  public static VirtualFile findFileByIoFile(java.io.File file, boolean refreshIfNeeded) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    return refreshIfNeeded ? fileSystem.refreshAndFindFileByPath(file.getAbsolutePath()) : fileSystem.findFileByIoFile(file);
  }

  /** The name part of a path ("c" of "/a/b/c"), or null where it has none. */
  public static String extractFileName(String path) {
    if (path == null) return null;
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.isEmpty() ? null : name;
  }

  /** The local folder of the path, made with the folders above it where missing. */
  public static VirtualFile createDirectories(String directoryPath) throws java.io.IOException {
    java.nio.file.Files.createDirectories(Paths.get(directoryPath));
    VirtualFile dir = LocalFileSystem.getInstance().refreshAndFindFileByPath(directoryPath);
    if (dir == null) throw new java.io.IOException("Cannot create " + directoryPath);
    return dir;
  }

  /** The folder part of a path ("/a/b" of "/a/b/c"), or null where it has none. */
  public static String getParentDir(String url) {
    if (url == null) return null;
    int end = url.lastIndexOf('/');
    return end <= 0 ? null : url.substring(0, end);
  }

  public static VirtualFile findRelativeFile(VirtualFile base, String... parts) {
    VirtualFile file = base;
    for (String part : parts) {
      if (file == null) return null;
      if (part.isEmpty() || ".".equals(part)) continue;
      file = "..".equals(part) ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  /** The file's children (none for a file). */
  public static java.util.List<VirtualFile> getChildren(VirtualFile dir) {
    VirtualFile[] children = dir.getChildren();
    return children == null ? java.util.Collections.emptyList() : java.util.Arrays.asList(children);
  }

  /** The local file of a file: URL, or null. */
  public static VirtualFile findFileByURL(URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByPath(Paths.get(url.toURI()).toString());
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }
}

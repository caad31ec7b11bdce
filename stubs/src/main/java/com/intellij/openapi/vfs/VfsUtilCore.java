// Stand-in for the host IDE's platform: helpers over files and folders.
package com.intellij.openapi.vfs;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VfsUtilCore {
  /** The URL of a local path ("file://" + the path with forward slashes). */
  public static String pathToUrl(String path) { return "file://" + path.replace('\\', '/'); }

  /** The path of a file: or jar: URL (the part after the "://", without a jar's "!/" suffix). */
  public static String urlToPath(String url) {
    if (url == null) return "";
    int protocol = url.indexOf("://");
    String path = protocol < 0 ? url : url.substring(protocol + 3);
    return path.endsWith("!/") ? path.substring(0, path.length() - 2) : path;
  }

  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static java.io.File virtualToIoFile(VirtualFile file) {
    return new java.io.File(file.getPath());
  }

  /** The path from the folder of src (src itself when a folder) to file, with ".." steps, joined by the separator. */
  public static String findRelativePath(VirtualFile src, VirtualFile file, char separator) {
    VirtualFile from = src.isDirectory() ? src : src.getParent();
    java.nio.file.Path path = java.nio.file.Paths.get(from.getPath()).relativize(java.nio.file.Paths.get(file.getPath()));
    return path.toString().replace(java.io.File.separatorChar, separator);
  }

  public static String getRelativeLocation(VirtualFile file, VirtualFile ancestor) {
    if (file == null || ancestor == null || !isAncestor(ancestor, file, false)) return null;
    return java.nio.file.Paths.get(ancestor.getPath()).relativize(java.nio.file.Paths.get(file.getPath())).toString().replace('\\', '/');
  }

  /** The nearest folder (or file) both files are in, or null when they share none. */
  public static VirtualFile getCommonAncestor(VirtualFile file1, VirtualFile file2) {
    for (VirtualFile a = file1; a != null; a = a.getParent()) {
      if (isAncestor(a, file2, false)) return a;
    }
    return null;
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    VirtualFile f = strict ? file.getParent() : file;
    for (; f != null; f = f.getParent()) if (f.equals(ancestor)) return true;
    return false;
  }

  /** The files given, less those inside another one given. */
  public static class DistinctVFilesRootsCollection extends AbstractCollection<VirtualFile> {
    private final List<VirtualFile> myRoots = new ArrayList<>();

    public DistinctVFilesRootsCollection(VirtualFile[] files) {
      for (VirtualFile file : files) {
        if (myRoots.stream().anyMatch(root -> isAncestor(root, file, false))) continue;
        myRoots.removeIf(root -> isAncestor(file, root, true));
        myRoots.add(file);
      }
    }

    @Override public Iterator<VirtualFile> iterator() { return myRoots.iterator(); }
    @Override public int size() { return myRoots.size(); }
  }

  /** The path of the file from the ancestor ("a/b.txt"), or null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    java.util.List<String> names = new java.util.ArrayList<>();
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) {
        java.util.Collections.reverse(names);
        return String.join("/", names);
      }
      names.add(f.getName());
    }
    return null;
  }

  /** The path of the file from the ancestor with the given separator, or null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    String path = getRelativePath(file, ancestor);
    return path == null ? null : path.replace('/', separator);
  }

  public static String loadText(VirtualFile file) throws java.io.IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }
}

// Stand-in for the host IDE's platform: file helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtil {
  private FileUtil() { }

  /** All the reader's text. */
  public static char[] adaptiveLoadText(java.io.Reader reader) throws IOException {
    StringBuilder text = new StringBuilder();
    char[] buffer = new char[8192];
    for (int read; (read = reader.read(buffer)) > 0; ) text.append(buffer, 0, read);
    return text.toString().toCharArray();
  }

  /** The path with the user's home folder at its start written as "~". */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    if (path == null || home == null || home.isEmpty()) return path;
    String independentHome = toSystemIndependentName(home);
    String independentPath = toSystemIndependentName(path);
    if (independentPath.equals(independentHome)) return "~";
    return independentPath.startsWith(independentHome + "/") ? "~" + File.separator + toSystemDependentName(independentPath.substring(independentHome.length() + 1)) : path;
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** The path is below (or, unless strict, is) the ancestor's path. */
  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    String a = toSystemIndependentName(ancestor), f = toSystemIndependentName(file);
    if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
    return f.equals(a) ? !strict : f.startsWith(a + "/");
  }

  public static String join(String... parts) { return String.join(File.separator, parts); }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    File a = ancestor.getAbsoluteFile().toPath().normalize().toFile();
    for (File f = strict ? file.getAbsoluteFile().toPath().normalize().toFile().getParentFile() : file.getAbsoluteFile().toPath().normalize().toFile();
         f != null; f = f.getParentFile()) {
      if (filesEqual(a, f)) return true;
    }
    return false;
  }

  public static boolean filesEqual(File a, File b) {
    if (a == null || b == null) return a == b;
    return a.getAbsoluteFile().toPath().normalize().equals(b.getAbsoluteFile().toPath().normalize());
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  /** The path of the file relative to the base path (with the separator given), or null when there is none. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    String relative = getRelativePath(new File(basePath), new File(filePath));
    return relative == null ? null : relative.replace(File.separatorChar, separator);
  }

  /** Whether the two paths name the same file (separators and a trailing one aside). */
  public static boolean pathsEqual(String path1, String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return toCanonicalPath(path1.replace('\\', '/'), '/').equals(toCanonicalPath(path2.replace('\\', '/'), '/'));
  }

  /** The path of file relative to base, or null where there is none. */
  public static String getRelativePath(File base, File file) {
    Path basePath = base.getAbsoluteFile().toPath().normalize(), filePath = file.getAbsoluteFile().toPath().normalize();
    if (basePath.getRoot() == null ? filePath.getRoot() != null : !basePath.getRoot().equals(filePath.getRoot())) return null;
    return basePath.relativize(filePath).toString();
  }

  /** Removes "." and resolves ".." segments; separator is the one the path uses. */
  public static String toCanonicalPath(String path) {
    return toCanonicalPath(path, '/');
  }

  public static String toCanonicalPath(String path, char separator) {
    String[] parts = path.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
    java.util.Deque<String> result = new java.util.ArrayDeque<>();
    for (String part : parts) {
      if (part.equals(".") || (part.isEmpty() && !result.isEmpty())) continue;
      if (part.equals("..") && !result.isEmpty() && !result.peekLast().isEmpty() && !result.peekLast().equals("..")) result.pollLast();
      else result.addLast(part);
    }
    return String.join(String.valueOf(separator), result);
  }

  public static void writeToFile(File file, String text) throws IOException {
    writeToFile(file, text.getBytes(StandardCharsets.UTF_8));
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
    Files.write(file.toPath(), bytes);
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    return File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
  }

  public static File createTempFile(File dir, String prefix, String suffix, boolean create) throws IOException {
    Files.createDirectories(dir.toPath());
    File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix, dir);
    if (!create) Files.delete(file.toPath());
    return file;
  }

  /** Copies the folder's content into the other folder (made if missing). */
  public static void copyDir(File fromDir, File toDir) throws IOException {
    java.nio.file.Path from = fromDir.toPath(), to = toDir.toPath();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(from)) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)paths::iterator) {
        java.nio.file.Path target = to.resolve(from.relativize(path).toString());
        if (java.nio.file.Files.isDirectory(path)) java.nio.file.Files.createDirectories(target);
        else java.nio.file.Files.copy(path, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Makes the folder with the folders above it; whether it is there. */
  public static boolean createDirectory(File path) { return path.isDirectory() || path.mkdirs(); }

  public static boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) for (File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** Absolute on any system: "/..." or "C:/...". */
  public static boolean isAbsolutePlatformIndependent(String path) {
    return path.startsWith("/") || path.startsWith("\\") || path.length() > 2 && path.charAt(1) == ':' && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  public static String loadFile(java.io.File file) throws java.io.IOException {
    return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
  }

  /** The path's parts, split at either separator. */
  public static java.util.List<String> splitPath(String path) {
    java.util.List<String> result = new java.util.ArrayList<>();
    for (String part : path.split("[/\\\\]")) if (!part.isEmpty()) result.add(part);
    return result;
  }

  public static java.io.File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws java.io.IOException {
    java.io.File dir = java.nio.file.Files.createTempDirectory(prefix + (suffix != null ? suffix : "")).toFile();
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }
}

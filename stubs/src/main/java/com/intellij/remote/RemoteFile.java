// Stand-in for the host IDE's remote-access framework: a path on a remote machine, in that machine's style (Windows or Unix).
package com.intellij.remote;

public class RemoteFile {
  private final boolean myWin;
  private final String myPath;

  public RemoteFile(String path, boolean isWin) {
    myWin = isWin;
    myPath = toSystemDependent(path, isWin);
  }

  public RemoteFile(String parent, String child) {
    this(resolveChild(parent, child, isWindowsPath(parent)), isWindowsPath(parent));
  }

  public String getPath() { return myPath; }

  public String getName() {
    int index = myPath.lastIndexOf(myWin ? '\\' : '/');
    return myPath.substring(index + 1);
  }

  public boolean isWin() { return myWin; }

  /** A path with a drive letter or a backslash is a Windows one. */
  public static boolean isWindowsPath(String path) {
    return path.length() > 1 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0)) || path.contains("\\");
  }

  public static RemoteFileBuilder detectSystemByPath(String path) { return new RemoteFileBuilder(isWindowsPath(path)); }

  public static RemoteFile createRemoteFile(String path, String child, boolean isWin) {
    return new RemoteFile(resolveChild(path, child, isWin), isWin);
  }

  private static String resolveChild(String parent, String child, boolean win) {
    String separator = win ? "\\" : "/";
    return parent.endsWith(separator) ? parent + child : parent + separator + child;
  }

  private static String toSystemDependent(String path, boolean win) {
    return win ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  @Override
  public String toString() { return myPath; }

  /** Makes remote files in the style of one machine. */
  public static final class RemoteFileBuilder {
    private final boolean myWin;

    private RemoteFileBuilder(boolean win) { myWin = win; }

    public RemoteFile createRemoteFile(String path) { return new RemoteFile(path, myWin); }

    public RemoteFile createRemoteFile(String path, String child) { return RemoteFile.createRemoteFile(path, child, myWin); }
  }
}

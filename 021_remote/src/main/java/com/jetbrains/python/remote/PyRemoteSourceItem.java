package com.jetbrains.python.remote;

import com.intellij.util.PathMappingSettings;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * A library source file of a remote interpreter: its remote path, the import root it lies under and its size. Locally it goes to
 * the same place below a local folder as it has below its root.
 */
public class PyRemoteSourceItem {
  private final String myPath;
  private final String myRootPath;
  private final long mySize;
  private String myLocalPrefix;

  public PyRemoteSourceItem(@NotNull String path, @NotNull String rootPath, long size) {
    myPath = path;
    myRootPath = rootPath;
    mySize = size;
  }

  @NotNull
  public String getPath() { return myPath; }

  @NotNull
  public String getRootPath() { return myRootPath; }

  public long getSize() { return mySize; }

  /** The path below the root, with a leading '/': /usr/lib/python3/os.py below /usr/lib/python3 is /os.py. */
  @NotNull
  public String getArcPath() {
    String path = myPath.replace('\\', '/');
    String root = myRootPath.replace('\\', '/');
    String relative = path.startsWith(root) ? path.substring(root.length()) : path;
    return relative.startsWith("/") ? relative : "/" + relative;
  }

  /** The module the file holds: os/path.py is os.path. */
  @NotNull
  public String getModule() {
    String relative = getArcPath().substring(1);
    if (relative.endsWith(".py")) relative = relative.substring(0, relative.length() - ".py".length());
    if (relative.endsWith("/__init__")) relative = relative.substring(0, relative.length() - "/__init__".length());
    return relative.replace('/', '.');
  }

  @NotNull
  public File getLocalFile(@NotNull String localFolder) {
    return myLocalPrefix == null ? new File(localFolder, getArcPath().substring(1)) : new File(localFolder, getLocalRelativePath());
  }

  /** Whether the file is to be copied into the folder: it is not there, or (its size known) with another size. */
  public boolean shouldCopy(@NotNull String localFolder) {
    File local = getLocalFile(localFolder);
    return !local.isFile() || mySize > 0 && local.length() != mySize;
  }

  /** The folder (below the local sources folder) the root's files go to. */
  public String getLocalPrefix() { return myLocalPrefix; }

  public void setLocalPrefix(String localPrefix) { myLocalPrefix = localPrefix; }

  /** A folder name of its own for the root: the hash of its path, e.g. /usr/lib/python3 gives "root_1a2b3c". */
  @NotNull
  public String generateRootFolderName() { return "root_" + Integer.toHexString(myRootPath.replace('\\', '/').hashCode()); }

  /** Maps the root's local folder (below the local sources folder) to the root, unless mapped already. */
  public void addRootMappingTo(@NotNull PathMappingSettings mappings, @NotNull String localSourcesPath) {
    String localRoot = new File(localSourcesPath, myLocalPrefix).getPath();
    for (PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
      if (localRoot.equals(mapping.getLocalRoot()) && myRootPath.equals(mapping.getRemoteRoot())) return;
    }
    mappings.add(new PathMappingSettings.PathMapping(localRoot, myRootPath));
  }

  /** The file's path below the local sources folder: the root's folder, then its path below the root. */
  @NotNull
  public String getLocalRelativePath() { return myLocalPrefix + getArcPath(); }

  @Override
  public String toString() { return myPath; }
}

// Stand-in for the host IDE's platform: a file or folder (on disk or in memory).
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  /** The property a rename changes (a property event's name). */
  public static final String PROP_NAME = "name";

  public abstract String getName();
  public CharSequence getNameSequence() { return getName(); }
  public abstract String getPath();
  public abstract boolean isDirectory();
  public abstract boolean isValid();
  public abstract VirtualFile getParent();
  public abstract VirtualFile[] getChildren();
  public abstract byte[] contentsToByteArray() throws IOException;
  public abstract long getTimeStamp();
  public abstract long getLength();

  public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(contentsToByteArray()); }
  public boolean isInLocalFileSystem() { return false; }
  /**
   * Writable exactly when local, whatever the disk's permissions say, unlike the platform, which
   * reads the file's write attribute.
   */
  public boolean isWritable() { return isInLocalFileSystem(); }

  /** A stream whose bytes become the file's content when it is closed (as setBinaryContent). */
  public java.io.OutputStream getOutputStream(Object requestor) throws IOException {
    return new java.io.ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        setBinaryContent(toByteArray(), -1, -1, requestor);
      }
    };
  }
  public String getPresentableName() { return getName(); }
  public String getUrl() { return "file://" + getPath(); }

  /** Whether the file has the property (a file of the disk: a symbolic link, hidden by its name). */
  public boolean is(VFileProperty property) {
    java.nio.file.Path path = java.nio.file.Paths.get(getPath());
    switch (property) {
      case SYMLINK: return java.nio.file.Files.isSymbolicLink(path);
      case HIDDEN: return getName().startsWith(".");
      default: return false;
    }
  }

  /** The file a symbolic link leads to (this file for any other), or null when it leads nowhere. */
  public VirtualFile getCanonicalFile() {
    try {
      String real = java.nio.file.Paths.get(getPath()).toRealPath().toString();
      return real.equals(getPath()) ? this : LocalFileSystem.getInstance().findFileByPath(real);
    }
    catch (IOException | java.nio.file.InvalidPathException e) {
      return null;
    }
  }

  // Changes through the file system: each tells the file system's listeners (a local file's), with the requestor.
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException { throw readOnly(); }
  public final void setBinaryContent(byte[] content) throws IOException { setBinaryContent(content, -1, -1, null); }
  public VirtualFile createChildData(Object requestor, String name) throws IOException { throw readOnly(); }
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException { throw readOnly(); }
  public void rename(Object requestor, String newName) throws IOException { throw readOnly(); }
  public void move(Object requestor, VirtualFile newParent) throws IOException { throw readOnly(); }
  public void delete(Object requestor) throws IOException { throw readOnly(); }
  /** Compares the file (a folder: its children too) with the disk and tells the listeners what changed outside. */
  public void refresh(boolean asynchronous, boolean recursive) { }

  private IOException readOnly() { return new IOException(getPath() + " cannot be changed"); }
  public long getModificationStamp() { return getTimeStamp(); }

  /** A count that changes whenever the file changes. */
  public long getModificationCount() { return getModificationStamp(); }
  public String getPresentableUrl() { return getPath(); }
  public FileType getFileType() { return FileTypeManager.getInstance().getFileTypeByFile(this); }
  /**
   * Always UTF-8 here, unlike the platform, which detects or configures each file's charset.
   */
  public Charset getCharset() { return StandardCharsets.UTF_8; }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The path with links resolved (the path itself when it cannot be resolved). */
  public String getCanonicalPath() {
    try {
      return java.nio.file.Paths.get(getPath()).toRealPath().toString().replace('\\', '/');
    }
    catch (IOException | RuntimeException e) {
      return getPath();
    }
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
    return null;
  }

  public VirtualFile findFileByRelativePath(String relPath) {
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  @Override
  public String toString() { return "VirtualFile: " + getPresentableUrl(); }

  /** The file system the file belongs to (this host's files are local). */
  public VirtualFileSystem getFileSystem() { return LocalFileSystem.getInstance(); }
}

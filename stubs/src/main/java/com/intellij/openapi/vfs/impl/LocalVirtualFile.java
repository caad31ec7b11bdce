// Stand-in for the host IDE's platform: a file on the local disk; two objects for one path are equal.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class LocalVirtualFile extends VirtualFile {
  private final Path myPath;

  public LocalVirtualFile(Path path) { myPath = path; }

  @Override public String getName() { return myPath.getFileName() == null ? myPath.toString() : myPath.getFileName().toString(); }
  @Override public String getPath() { return myPath.toString().replace('\\', '/'); }
  @Override public boolean isDirectory() { return Files.isDirectory(myPath); }
  @Override public boolean isValid() { return Files.exists(myPath); }
  @Override public VirtualFile getParent() { return myPath.getParent() == null ? null : new LocalVirtualFile(myPath.getParent()); }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    List<VirtualFile> result = new ArrayList<>();
    try (Stream<Path> list = Files.list(myPath)) { list.sorted().forEach(p -> result.add(new LocalVirtualFile(p))); }
    catch (IOException e) { return EMPTY_ARRAY; }
    return result.toArray(EMPTY_ARRAY);
  }

  @Override public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(myPath); }

  @Override
  public long getTimeStamp() {
    try { return Files.getLastModifiedTime(myPath).toMillis(); } catch (IOException e) { return 0; }
  }

  @Override
  public long getModificationStamp() { return getTimeStamp() * 31 + getLength(); }

  @Override
  public long getLength() {
    try { return Files.size(myPath); } catch (IOException e) { return 0; }
  }

  @Override public boolean equals(Object o) { return o instanceof LocalVirtualFile && ((LocalVirtualFile)o).myPath.equals(myPath); }
  @Override public int hashCode() { return myPath.hashCode(); }
}

// Stand-in for the host IDE's platform: a file on the local disk; two objects for one path are equal. Changes made through it
// tell the local file system's listeners; a refresh compares what the file knew of the disk with the disk.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class LocalVirtualFile extends VirtualFile {
  private volatile Path myPath;
  private volatile long myKnownTimeStamp;
  private volatile Set<String> myKnownChildren;

  public LocalVirtualFile(Path path) {
    myPath = path;
    myKnownTimeStamp = getTimeStamp();
  }

  @Override public String getName() { return myPath.getFileName() == null ? myPath.toString() : myPath.getFileName().toString(); }
  @Override public String getPath() { return myPath.toString().replace('\\', '/'); }
  @Override public boolean isDirectory() { return Files.isDirectory(myPath); }
  @Override public boolean isValid() { return Files.exists(myPath); }
  @Override public boolean isInLocalFileSystem() { return true; }
  @Override public VirtualFile getParent() { return myPath.getParent() == null ? null : fs().fileOf(myPath.getParent()); }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    List<VirtualFile> result = new ArrayList<>();
    try (Stream<Path> list = Files.list(myPath)) { list.sorted().forEach(p -> result.add(fs().fileOf(p))); }
    catch (IOException e) { return EMPTY_ARRAY; }
    if (myKnownChildren == null) myKnownChildren = names(result);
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

  @Override
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    // newModificationStamp is ignored here, unlike the platform, which gives it to the file.
    Files.write(myPath, content);
    if (newTimeStamp > 0) Files.setLastModifiedTime(myPath, FileTime.fromMillis(newTimeStamp));
    myKnownTimeStamp = getTimeStamp();
    fire(l -> l.contentsChanged(new VirtualFileEvent(requestor, this, getParent(), false)));
  }

  @Override
  public VirtualFile createChildData(Object requestor, String name) throws IOException { return createChild(requestor, name, false); }

  @Override
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException { return createChild(requestor, name, true); }

  private VirtualFile createChild(Object requestor, String name, boolean directory) throws IOException {
    Path path = myPath.resolve(name);
    if (directory) Files.createDirectory(path); else Files.createFile(path);
    if (myKnownChildren != null) myKnownChildren.add(name);
    LocalVirtualFile child = fs().fileOf(path);
    child.myKnownTimeStamp = child.getTimeStamp();
    fire(l -> l.fileCreated(new VirtualFileEvent(requestor, child, this, false)));
    return child;
  }

  @Override
  public void rename(Object requestor, String newName) throws IOException {
    String oldName = getName();
    VirtualFile parent = getParent();
    fire(l -> l.beforePropertyChange(new VirtualFilePropertyEvent(requestor, this, PROP_NAME, oldName, newName, false)));
    Path target = myPath.resolveSibling(newName);
    Files.move(myPath, target);
    relocate(target);
    if (parent instanceof LocalVirtualFile && ((LocalVirtualFile)parent).myKnownChildren != null) {
      ((LocalVirtualFile)parent).myKnownChildren.remove(oldName);
      ((LocalVirtualFile)parent).myKnownChildren.add(newName);
    }
    fire(l -> l.propertyChanged(new VirtualFilePropertyEvent(requestor, this, PROP_NAME, oldName, newName, false)));
  }

  @Override
  public void move(Object requestor, VirtualFile newParent) throws IOException {
    VirtualFile oldParent = getParent();
    VirtualFileMoveEvent event = new VirtualFileMoveEvent(requestor, this, oldParent, newParent);
    fire(l -> l.beforeFileMovement(event));
    Path target = ((LocalVirtualFile)newParent).myPath.resolve(getName());
    Files.move(myPath, target);
    relocate(target);
    fire(l -> l.fileMoved(event));
  }

  @Override
  public void delete(Object requestor) throws IOException {
    VirtualFileEvent event = new VirtualFileEvent(requestor, this, getParent(), false);
    fire(l -> l.beforeFileDeletion(event));
    try (Stream<Path> walk = Files.walk(myPath)) {
      for (Path p : walk.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(p);
    }
    fire(l -> l.fileDeleted(event));
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive) {
    // Always runs at once; asynchronous is ignored, unlike the platform, which can refresh in the
    // background.
    if (!isValid()) return;
    if (!isDirectory()) {
      if (getTimeStamp() != myKnownTimeStamp) {
        myKnownTimeStamp = getTimeStamp();
        fire(l -> l.contentsChanged(new VirtualFileEvent(null, this, getParent(), true)));
      }
      return;
    }
    Set<String> known = myKnownChildren;
    VirtualFile[] children = getChildren();
    if (known != null) {
      Set<String> now = names(List.of(children));
      for (String name : known) {
        if (!now.contains(name)) {
          LocalVirtualFile gone = fs().fileOf(myPath.resolve(name));
          fire(l -> l.fileDeleted(new VirtualFileEvent(null, gone, this, true)));
        }
      }
      for (VirtualFile child : children) {
        if (!known.contains(child.getName())) fire(l -> l.fileCreated(new VirtualFileEvent(null, child, this, true)));
      }
      // files that came or went change what the PSI resolves to
      if (!now.equals(known)) com.intellij.psi.util.PsiModificationTracker.incCounter();
      myKnownChildren = now;
    }
    for (VirtualFile child : children) {
      if (!child.isDirectory() || recursive) child.refresh(asynchronous, recursive);
    }
  }

  private void relocate(Path target) {
    myPath = target;
    myKnownTimeStamp = getTimeStamp();
  }

  private static Set<String> names(List<VirtualFile> files) {
    Set<String> names = new HashSet<>();
    for (VirtualFile f : files) names.add(f.getName());
    return names;
  }

  private static LocalFileSystem fs() { return LocalFileSystem.getInstance(); }

  private static void fire(Consumer<VirtualFileListener> event) {
    for (VirtualFileListener listener : LocalFileSystem.getInstance().getListeners()) event.accept(listener);
  }

  @Override public boolean equals(Object o) { return o instanceof LocalVirtualFile && ((LocalVirtualFile)o).myPath.equals(myPath); }
  @Override public int hashCode() { return myPath.hashCode(); }
}

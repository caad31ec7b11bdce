// Stand-in for the host IDE's platform: the file system of the local disk: one file object per path, and the listeners told of
// each change made through it (and of the changes outside it that a refresh finds); the first listener publishes each change on the
// message bus (VirtualFileManager.VFS_CHANGES).
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.impl.LocalVirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final Map<Path, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();
  // the first listener tells the message bus (VirtualFileManager.VFS_CHANGES)
  private final List<VirtualFileListener> myListeners = new CopyOnWriteArrayList<>(List.of(new com.intellij.openapi.vfs.newvfs.VfsChangesPublisher()));

  public static LocalFileSystem getInstance() { return ourInstance; }

  @Override
  public VirtualFile findFileByPath(String path) {
    // Unlike the platform, whose findFileByPath sees only files its file system already knows
    // until a refresh, this stub checks the disk on every call.
    Path p = Paths.get(path).toAbsolutePath().normalize();
    return Files.exists(p) ? fileOf(p) : null;
  }

  public VirtualFile refreshAndFindFileByPath(String path) { return findFileByPath(path); }

  /** Looks at the disk again (the files here are read from the disk as they are asked for: nothing to do). */
  public void refresh(boolean asynchronous) { }

  /** Refreshes the files (recursively if asked; the stand-in always at once), then runs the callback: an asynchronous refresh's later on the event dispatch thread. */
  public void refreshFiles(Iterable<? extends VirtualFile> files, boolean async, boolean recursive, Runnable onFinish) {
    for (VirtualFile file : files) file.refresh(false, recursive);
    if (onFinish == null) return;
    if (async) com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(onFinish);
    else onFinish.run();
  }

  public VirtualFile findFileByIoFile(java.io.File file) { return findFileByPath(file.getPath()); }

  public VirtualFile refreshAndFindFileByIoFile(java.io.File file) { return refreshAndFindFileByPath(file.getPath()); }

  /** The one file object of the path. */
  public LocalVirtualFile fileOf(Path path) { return myFiles.computeIfAbsent(path, LocalVirtualFile::new); }

  public void addVirtualFileListener(VirtualFileListener listener) { myListeners.add(listener); }

  public void removeVirtualFileListener(VirtualFileListener listener) { myListeners.remove(listener); }

  public List<VirtualFileListener> getListeners() { return myListeners; }
}

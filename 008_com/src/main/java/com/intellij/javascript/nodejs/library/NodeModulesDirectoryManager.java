package com.intellij.javascript.nodejs.library;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

/**
 * The node_modules folders of a project (a project service): the libraries made of them are updated when asked,
 * after the snapshot of the folders is dropped.
 */
public final class NodeModulesDirectoryManager {
  public static final String NODE_MODULES = "node_modules";

  private final AtomicInteger mySnapshotCount = new AtomicInteger();
  private final AtomicInteger myLibrariesUpdateCount = new AtomicInteger();

  private final Project myProject;
  private final Map<VirtualFile, PackageJsonData> myProvidedPackageJsons = new ConcurrentHashMap<>();

  public NodeModulesDirectoryManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static NodeModulesDirectoryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeModulesDirectoryManager.class);
  }

  private final java.util.List<NodeModulesPackageJsonListener> myPackageJsonListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final java.util.concurrent.atomic.AtomicBoolean myVfsSubscribed = new java.util.concurrent.atomic.AtomicBoolean();

  /**
   * Tells the listener (until the parent is disposed) of each package.json of an installed package added, changed or removed, as
   * the file system's changes (VFS_CHANGES) show them.
   */
  public void addNodeModulesPackageJsonListener(@NotNull NodeModulesPackageJsonListener listener, @NotNull com.intellij.openapi.Disposable parent) {
    if (myVfsSubscribed.compareAndSet(false, true)) {
      myProject.getMessageBus().connect(myProject).subscribe(com.intellij.openapi.vfs.VirtualFileManager.VFS_CHANGES,
                                                              new com.intellij.openapi.vfs.newvfs.BulkFileListener() {
        @Override
        public void after(@NotNull java.util.List<? extends com.intellij.openapi.vfs.newvfs.events.VFileEvent> events) {
          for (com.intellij.openapi.vfs.newvfs.events.VFileEvent event : events) packageJsonChanged(event);
        }
      });
    }
    myPackageJsonListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> myPackageJsonListeners.remove(listener));
  }

  private void packageJsonChanged(@NotNull com.intellij.openapi.vfs.newvfs.events.VFileEvent event) {
    VirtualFile file = event.getFile();
    if (file == null || !"package.json".equals(file.getName())) return;
    VirtualFile packageDir = file.getParent();
    VirtualFile parent = packageDir == null ? null : packageDir.getParent();
    if (parent == null) return;
    String name = packageDir.getName();
    if (parent.getName().startsWith("@") && isNodeModulesDir(parent.getParent())) name = parent.getName() + "/" + name;
    else if (!isNodeModulesDir(parent)) return;
    NodeModulesPackageJsonListener.ChangeType type =
      event instanceof com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent ? NodeModulesPackageJsonListener.ChangeType.ADDED
      : event instanceof com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent ? NodeModulesPackageJsonListener.ChangeType.REMOVED
      : NodeModulesPackageJsonListener.ChangeType.CHANGED;
    for (NodeModulesPackageJsonListener listener : myPackageJsonListeners) listener.onChange(name, file, type);
  }

  /** Drops the snapshot of the node_modules folders: the next update looks at them again. */
  public void resetSnapshot() {
    mySnapshotCount.incrementAndGet();
  }

  /** Asks for the libraries made of the node_modules folders to be built again. */
  public void requestLibrariesUpdate() {
    myLibrariesUpdateCount.incrementAndGet();
  }

  /** Whether the node_modules folder serves the project's own code (not a folder inside another package). */
  public static boolean isForApplicationSourceCode(@NotNull VirtualFile nodeModulesDir) {
    for (VirtualFile dir = nodeModulesDir.getParent(); dir != null; dir = dir.getParent()) {
      if (NODE_MODULES.equals(dir.getName())) return false;
    }
    return true;
  }

  /** The package.json files whose dependencies gave library roots, with what was read of each. */
  public void setProvidedPackageJsonRoots(@NotNull VirtualFile packageJson, @NotNull PackageJsonData data) {
    myProvidedPackageJsons.put(packageJson, data);
  }

  /** Whether the file lies under the project's content (its folder). */
  public boolean isUnderContentRoots(@NotNull VirtualFile file) {
    return ProjectFileIndex.getInstance(myProject).getContentRootForFile(file) != null;
  }

  /** How many updates were asked for. */
  public int getLibrariesUpdateCount() {
    return myLibrariesUpdateCount.get();
  }

  /** Whether the file is a folder named node_modules. */
  public static boolean isNodeModulesDir(@Nullable VirtualFile file) {
    return file != null && file.isDirectory() && NODE_MODULES.equals(file.getName());
  }
}

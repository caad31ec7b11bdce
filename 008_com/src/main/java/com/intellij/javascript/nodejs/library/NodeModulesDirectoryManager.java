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

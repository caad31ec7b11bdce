/*
 * Keeps a persisted, per-project set of package.json files together with a modification tracker
 * that is bumped when the set is rebuilt from the index, changed by add, remove or roots events,
 * or when a tracked file's content changes. At startup MyStartupActivity fills the set from the
 * file name index over project content; afterwards the onPackageJson* callbacks and rootsChanged
 * keep it current, and getState/loadState save and restore it as paths. The set is an immutable
 * snapshot that is only ever replaced whole under LOCK, so readers copy the reference under the
 * lock and then work on it without holding the lock. Adding a file can also trigger a node_modules
 * library refresh, which runs after the lock is released.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.javascript.nodejs.library.NodeModulesDirectoryManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "NodePackageJsonFileManager", storages = {
  @Storage("$CACHE_FILE$"),
  @Storage(value = "$WORKSPACE_FILE$", deprecated = true)
})
public class PackageJsonFileManager implements PersistentStateComponent<PackageJsonFileManager.State> {

  private final Project myProject;
  private final ProjectFileIndex myFileIndex;
  // Guards every read and replacement of myPackageJsonFiles; since the set itself is immutable,
  // the lock only orders reference swaps.
  private final Object LOCK = new Object();
  // Empty until loadState or the startup scan replaces it.
  private ImmutableSet<VirtualFile> myPackageJsonFiles = ImmutableSet.of();
  // Handed out by getModificationTracker so callers can tell when the tracked set or a tracked
  // file's content has changed.
  private final SimpleModificationTracker myTracker = new SimpleModificationTracker();

  public PackageJsonFileManager(@NotNull Project project, @NotNull ProjectFileIndex fileIndex) {
    myProject = project;
    myFileIndex = fileIndex;
  }

  @NotNull
  public static PackageJsonFileManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PackageJsonFileManager.class);
  }

  @Nullable
  @Override
  public PackageJsonFileManager.State getState() {
    // Sorting gives a stable saved order regardless of set iteration order; going through
    // getValidPackageJsonFiles saves only valid files and may also prune the live set.
    List<String> paths = getValidPackageJsonFiles().stream()
      .map(VirtualFile::getPath)
      .sorted()
      .collect(Collectors.toList());
    return new State(paths);
  }

  @Override
  public void loadState(@NotNull State state) {
    List<VirtualFile> files = new SmartList<>();

    for (String path : state.myPaths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      // Paths that no longer resolve, are invalid or are not package.json files are dropped
      // without notice; accept is not applied here, and rootsChanged is the only place that
      // applies it to these entries.
      if (file != null && file.isValid() && PackageJsonUtil.isPackageJsonFile(file)) {
        files.add(file);
      }
    }

    synchronized (LOCK) {
      // Replaces the set without bumping the tracker.
      myPackageJsonFiles = ImmutableSet.copyOf(files);
    }
  }

  private void detectAllPackageJsonFiles() {
    ReadAction.run(() -> {
      if (myProject.isDisposed()) {
        return;
      }

      // Every match is stored as found, because setPackageJsonFiles does not apply accept.
      Collection<VirtualFile> files = FilenameIndex.getVirtualFilesByName(
        myProject,
        "package.json",
        ProjectScope.getContentScope(myProject)
      );
      setPackageJsonFiles(files);
    });
  }

  // Accepts a file only when it is valid, is a package.json, has a content root, and has no
  // node_modules directory in its path up to that root as JSLibraryUtil.hasDirectoryInPath
  // reports; root/app/package.json passes, while root/node_modules/x/package.json does not.
  private boolean accept(@NotNull VirtualFile packageJson) {
    if (!packageJson.isValid() || !PackageJsonUtil.isPackageJsonFile(packageJson)) {
      return false;
    }

    VirtualFile root = myFileIndex.getContentRootForFile(packageJson, true);
    if (root == null) {
      return false;
    }

    if (JSLibraryUtil.hasDirectoryInPath(packageJson, "node_modules", root)) {
      return false;
    }

    return true;
  }

  @NotNull
  public ModificationTracker getModificationTracker() {
    return myTracker;
  }

  public void onPackageJsonAdded(@NotNull VirtualFile packageJson) {
    onPackageJsonAdded(packageJson, true);
  }

  // Passing false for withLibraryUpdate registers the file without refreshing node_modules
  // libraries.
  public void onPackageJsonAdded(@NotNull VirtualFile packageJson, boolean withLibraryUpdate) {
    boolean shouldUpdateLibrary = false;

    synchronized (LOCK) {
      // A file that is already tracked or that accept rejects returns early and leaves the tracker
      // untouched.
      if (myPackageJsonFiles.contains(packageJson) || !accept(packageJson)) {
        return;
      }

      myTracker.incModificationCount();
      // A new set is built rather than the old one changed, so snapshots already handed out to
      // readers stay as they were.
      myPackageJsonFiles = ImmutableSet.<VirtualFile>builder()
        .addAll(myPackageJsonFiles)
        .add(packageJson)
        .build();

      if (withLibraryUpdate) {
        // The libraries are refreshed only when this package.json has node_modules beside it;
        // this is worked out under the lock but run after it is released.
        shouldUpdateLibrary = NodeModuleUtil.findNodeModulesByPackageJson(packageJson) != null;
      }
    }

    if (shouldUpdateLibrary) {
      updateLibrary();
    }
  }

  public void onPackageJsonRemoved(@NotNull VirtualFile packageJson) {
    synchronized (LOCK) {
      if (!myPackageJsonFiles.contains(packageJson)) {
        return;
      }

      // Same copy-then-freeze pattern as adding: copy to a mutable set, remove, then build a new
      // immutable set.
      Set<VirtualFile> files = ContainerUtil.newHashSet(myPackageJsonFiles);
      files.remove(packageJson);
      myPackageJsonFiles = ImmutableSet.copyOf(files);

      myTracker.incModificationCount();
    }
  }

  public void onPackageJsonContentChanged(@NotNull VirtualFile packageJson) {
    boolean alreadyAdded;

    synchronized (LOCK) {
      // A content change to a tracked file only bumps the tracker; an untracked file is handed to
      // onPackageJsonAdded with a library update, and that method checks membership again under
      // the lock, so a concurrent add is not counted twice.
      alreadyAdded = myPackageJsonFiles.contains(packageJson);
      if (alreadyAdded) {
        myTracker.incModificationCount();
      }
    }

    if (!alreadyAdded) {
      onPackageJsonAdded(packageJson);
    }
  }

  @NotNull
  public Set<VirtualFile> getValidPackageJsonFiles() {
    ImmutableSet<VirtualFile> packageJsonFiles;

    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }

    // Passing false prunes only invalid files here, without the content-root and node_modules
    // checks; any removal is still written back to the shared set.
    return filter(packageJsonFiles, false);
  }

  @NotNull
  private ImmutableSet<VirtualFile> filter(@NotNull ImmutableSet<VirtualFile> packageJsonFiles, boolean checkIsInContent) {
    // Returns its argument unchanged when nothing is removed, and otherwise writes the pruned set
    // back without bumping the tracker, leaving that to callers such as rootsChanged.
    List<VirtualFile> toRemove = new SmartList<>();
    for (VirtualFile file : packageJsonFiles) {
      if (!file.isValid() || (checkIsInContent && !accept(file))) {
        toRemove.add(file);
      }
    }

    if (!toRemove.isEmpty()) {
      Set<VirtualFile> newFiles = new HashSet<>(packageJsonFiles);
      newFiles.removeAll(toRemove);
      packageJsonFiles = ImmutableSet.copyOf(newFiles);

      synchronized (LOCK) {
        myPackageJsonFiles = packageJsonFiles;
      }
    }

    return packageJsonFiles;
  }

  public void rootsChanged() {
    ImmutableSet<VirtualFile> packageJsonFiles;
    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }

    // accept consults the file index, so filtering runs inside a read action, and it is skipped
    // entirely for a disposed project.
    ReadAction.run(() -> {
      if (myProject.isDisposed()) {
        return;
      }

      ImmutableSet<VirtualFile> newPackageJsonFiles = filter(packageJsonFiles, true);
      // Comparing references is enough because filter returns the same instance when it removes
      // nothing; only a real change bumps the tracker and restarts the code analyzer so
      // highlighting is computed again.
      if (newPackageJsonFiles != packageJsonFiles) {
        myTracker.incModificationCount();

        DaemonCodeAnalyzer.getInstance(myProject).restart();
      }
    });
  }

  private void setPackageJsonFiles(@NotNull Collection<VirtualFile> packageJsonFiles) {
    synchronized (LOCK) {
      myPackageJsonFiles = ImmutableSet.copyOf(packageJsonFiles);
    }

    // The tracker is bumped after the lock is released, on every rebuild, even when the set's
    // contents are unchanged.
    myTracker.incModificationCount();
  }

  private void updateLibrary() {
    NodeModulesDirectoryManager directoryManager = NodeModulesDirectoryManager.getInstance(myProject);
    directoryManager.resetSnapshot();
    directoryManager.requestLibrariesUpdate();
  }

  static class State {

    /**
     * Serialized as a packageJsonPaths element with one path child per entry.
     */
    @XCollection(propertyElementName = "packageJsonPaths", elementName = "path")
    public final List<String> myPaths = new SmartList<>();

    // for serialization
    State() {
    }

    State(@NotNull List<String> paths) {
      myPaths.addAll(paths);
    }
  }

  static class MyStartupActivity implements StartupActivity {

    @Override
    public void runActivity(@NotNull Project project) {
      // Runs once when the project opens and replaces whatever loadState restored with a fresh
      // index scan.
      getInstance(project).detectAllPackageJsonFiles();
    }
  }
}

/*
 * Keeps per-project TypeScript exclusion settings in the workspace file: two exclusion flags,
 * stored path strings for excluded files and extra roots, a set of package names and a processing
 * version. Paths are held as strings and resolved through the local file system only when read,
 * and the resolving getters write a pruned list back when some paths no longer resolve. The
 * persistence layer reads the whole State through getState and replaces it through loadState.
 * updateProject must run on the dispatch thread and sends a project roots change under a write
 * action.
 */
package com.intellij.lang.typescript.settings.exclude;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "TypeScriptGeneratedFilesManager", storages = @Storage("$WORKSPACE_FILE$"))
public class TypeScriptExcludeManager implements PersistentStateComponent<TypeScriptExcludeManager.State> {

  /**
   * Public mutable fields form the bean that the platform serializes, and the initial values are
   * what a fresh project gets.
   */
  public static class State {
    /**
     * Zero means not yet processed, because isProjectProcessed compares this against VERSION,
     * which is 1.
     */
    public int version = 0;
    public boolean excludeDeclarationFiles = true;
    public boolean excludeGeneratedFiles = true;
    public @NotNull
    Collection<String> exactExcludedFiles = new SmartList<>();
    public Collection<String> additionalRoots = new SmartList<>();
    public Set<String> includedJSSourcePackages = ContainerUtil.newHashSet();
  }

  /**
   * updateVersion writes this value, and any stored version other than 1 makes isProjectProcessed
   * return false.
   */
  private static final int VERSION = 1;
  private final Project myProject;
  /**
   * Volatile so that a State swapped in by loadState is seen by all threads, though the fields
   * inside State have no such guarantee.
   */
  private volatile State myState = new State();

  public TypeScriptExcludeManager(Project project) {
    myProject = project;
  }

  /**
   * Nullable because the result is whatever the service lookup yields, and callers in this package
   * check for null.
   */
  @Nullable
  public static TypeScriptExcludeManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, TypeScriptExcludeManager.class);
  }

  public boolean isExcludeDeclarationFiles() {
    return myState.excludeDeclarationFiles;
  }

  public void setExcludeDeclarationFiles(boolean excludeDefinitionFiles) {
    myState.excludeDeclarationFiles = excludeDefinitionFiles;
  }

  public boolean isExcludeGeneratedFiles() {
    return myState.excludeGeneratedFiles;
  }

  /**
   * For example, with three stored paths where one file was deleted, the resolved set has two
   * entries, so the stored list is rewritten to those two paths; two equal stored paths also
   * collapse into one set entry and trigger the same rewrite.
   */
  public @NotNull
  Collection<VirtualFile> getExcludedPlainFiles() {
    final Collection<String> files = getExcludedPaths();

    if (files.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    Set<VirtualFile> filteredFiles = getVirtualFilesFor(files);
    // some stored paths no longer resolve; keep only the existing ones
    if (filteredFiles.size() != files.size()) {
      updateExcludedFiles(filteredFiles);
    }
    return filteredFiles;
  }


  public @NotNull
  Collection<VirtualFile> getAdditionalRoots() {
    final Collection<String> additionalRoots = myState.additionalRoots;

    if (additionalRoots.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    Set<VirtualFile> filteredFiles = getVirtualFilesFor(additionalRoots);

    // Additional roots get the same pruning, so a root that no longer resolves drops out of the
    // stored state.
    if (filteredFiles.size() != additionalRoots.size()) {
      updateAdditionalRoots(filteredFiles);
    }

    return filteredFiles;
  }

  public @NotNull
  Collection<String> getExcludedPaths() {
    // Returns the stored collection itself rather than a copy, so changes made by a caller go
    // straight into the persisted state.
    return myState.exactExcludedFiles;
  }

  public synchronized void updateAdditionalRoots(@NotNull Collection<VirtualFile> files) {
    myState.additionalRoots = mapToStrings(files);
  }

  private synchronized void updateExcludedFiles(@NotNull Collection<VirtualFile> files) {
    myState.exactExcludedFiles = mapToStrings(files);
  }

  public int getVersion() {
    return myState.version;
  }

  @Override
  @Nullable
  public State getState() {
    return myState;
  }

  public boolean isProjectProcessed() {
    return myState.version == VERSION;
  }

  public void updateVersion() {
    myState.version = VERSION;
  }

  /**
   * Copies the current paths, appends the new ones and then swaps the reference, so anyone holding
   * the old collection sees it unchanged; duplicates are not removed here but disappear the next
   * time getExcludedPlainFiles resolves them.
   */
  public void addFiles(@NotNull Collection<VirtualFile> files) {
    final ArrayList<String> result = ContainerUtil.newArrayList(getExcludedPaths());
    result.addAll(mapToStrings(files));
    myState.exactExcludedFiles = result;
  }

  private static @NotNull
  Set<VirtualFile> getVirtualFilesFor(@NotNull Collection<String> files) {
    final LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    // findFileByPath yields null for a path with no file, and the null check drops it; collecting
    // into a hash set loses the stored order and merges duplicates.
    Set set = files.stream()
      .map(el -> localFileSystem.findFileByPath(el))
      .filter(el -> el != null)
      .collect(Collectors.toCollection(ContainerUtil::newHashSet));

    return set;
  }

  private static @NotNull
  List<String> mapToStrings(@NotNull Collection<VirtualFile> files) {
    // mapNotNull drops any null path instead of storing it.
    return ContainerUtil.mapNotNull(files, el -> el.getPath());
  }

  public void setFiles(Collection<VirtualFile> files) {
    // Replaces the whole exclusion list, whereas addFiles appends to it.
    myState.exactExcludedFiles = mapToStrings(files);
  }

  @Override
  public void loadState(@NotNull State state) {
    // The given object is adopted as is, so later setters change that same instance.
    myState = state;
  }

  public @NotNull
  Set<String> getIncludedJSSourcePackages() {
    return myState.includedJSSourcePackages;
  }

  public void setIncludedJSSourcePackages(@NotNull Set<String> includedJSSourcePackages) {
    myState.includedJSSourcePackages = includedJSSourcePackages;
  }

  public void updateProject() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // The empty runnable changes no model and only sends the roots-change notification, and
    // WriteAction supplies the write access that this call requires.
    WriteAction.run(() -> ProjectRootManagerEx.getInstanceEx(myProject).makeRootsChange(EmptyRunnable.getInstance(), false, true));
  }
}

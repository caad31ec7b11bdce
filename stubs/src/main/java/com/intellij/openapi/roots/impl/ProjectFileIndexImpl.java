// Stand-in for the host IDE's platform: the files under a project's base folder.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public final class ProjectFileIndexImpl implements ProjectFileIndex {
  private final Project myProject;

  public ProjectFileIndexImpl(Project project) { myProject = project; }

  @Override
  public VirtualFile getContentRoot() { return myProject.getBaseDir(); }

  @Override
  public com.intellij.openapi.module.Module getModuleForFile(VirtualFile file, boolean honorExclusion) {
    if (getContentRootForFile(file, honorExclusion) == null) return null;
    com.intellij.openapi.module.Module[] modules = com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules();
    // Any file in content gives the first module here; the platform gives the module whose content
    // root holds the file.
    return modules.length == 0 ? null : modules[0];
  }

  @Override
  public boolean iterateContent(ContentIterator processor) {
    VirtualFile root = getContentRoot();
    return root == null || iterate(root, processor);
  }

  private boolean iterate(VirtualFile file, ContentIterator processor) {
    return iterate(file, processor, policyExcludedPaths());
  }

  private static boolean iterate(VirtualFile file, ContentIterator processor, java.util.Set<String> policyExcluded) {
    if (!processor.processFile(file)) return false;
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (!excluded(child) && !policyExcluded.contains(child.getPath()) && !iterate(child, processor, policyExcluded)) return false;
      }
    }
    return true;
  }

  /** The paths the project's exclude policies (directoryIndexExcludePolicy) leave out. */
  private java.util.Set<String> policyExcludedPaths() {
    java.util.Set<String> result = new java.util.HashSet<>();
    for (DirectoryIndexExcludePolicy policy : DirectoryIndexExcludePolicy.EP_NAME.getExtensionList(myProject)) {
      for (String url : policy.getExcludeUrlsForProject()) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        result.add(path);
      }
    }
    return result;
  }

  private static boolean excluded(VirtualFile file) {
    String name = file.getName();
    // Leaves out by name only here; the platform goes by excluded folders and ignored-file
    // patterns instead.
    return name.startsWith(".") || file.isDirectory() && (name.equals("target") || name.startsWith("target-") || name.equals("node_modules"));
  }

  @Override
  public boolean isInContent(VirtualFile file) {
    VirtualFile root = getContentRoot();
    if (root == null) return false;
    java.util.Set<String> policyExcluded = null;
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      if (f.equals(root)) return true;
      if (excluded(f)) return false;
      if (policyExcluded == null) policyExcluded = policyExcludedPaths();
      if (policyExcluded.contains(f.getPath())) return false;
    }
    return false;
  }

  @Override
  public List<VirtualFile> getContentFiles() {
    List<VirtualFile> result = new ArrayList<>();
    iterateContent(f -> { if (!f.isDirectory()) result.add(f); return true; });
    return result;
  }

  @Override
  public List<VirtualFile> getIndexableFiles() {
    java.util.Set<VirtualFile> result = new java.util.LinkedHashSet<>(getContentFiles());
    for (com.intellij.openapi.roots.AdditionalLibraryRootsProvider provider : com.intellij.openapi.roots.AdditionalLibraryRootsProvider.EP_NAME.getExtensionList()) {
      for (com.intellij.openapi.roots.SyntheticLibrary library : provider.getAdditionalProjectLibraries(myProject)) {
        for (VirtualFile root : library.getSourceRoots()) addLibraryFiles(root, library, result);
      }
    }
    return new ArrayList<>(result);
  }

  private static void addLibraryFiles(VirtualFile file, com.intellij.openapi.roots.SyntheticLibrary library, java.util.Set<VirtualFile> result) {
    com.intellij.openapi.util.Condition<VirtualFile> excluded = library.getExcludeFileCondition();
    if (library.getExcludedRoots().contains(file) || excluded != null && excluded.value(file)) return;
    if (!file.isDirectory()) result.add(file);
    else for (VirtualFile child : file.getChildren()) addLibraryFiles(child, library, result);
  }
}

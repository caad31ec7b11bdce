// Stand-in for the host IDE's platform: a library a plug-in makes of files (not a module's library).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class SyntheticLibrary {
  public abstract Collection<VirtualFile> getSourceRoots();

  /** The roots, less the excluded folders and the files the condition (if any) excludes. */
  public Collection<VirtualFile> getExcludedRoots() { return java.util.Collections.emptySet(); }

  public com.intellij.openapi.util.Condition<VirtualFile> getExcludeFileCondition() { return null; }

  public static SyntheticLibrary newImmutableLibrary(Collection<VirtualFile> sourceRoots) {
    return newImmutableLibrary(sourceRoots, java.util.Collections.emptySet(), null);
  }

  public static SyntheticLibrary newImmutableLibrary(Collection<VirtualFile> sourceRoots, java.util.Set<VirtualFile> excludedRoots,
                                                     com.intellij.openapi.util.Condition<VirtualFile> excludeCondition) {
    java.util.List<VirtualFile> roots = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(sourceRoots));
    java.util.Set<VirtualFile> excluded = java.util.Collections.unmodifiableSet(new java.util.HashSet<>(excludedRoots));
    // Equality is identity in this stub; IntelliJ's immutable library compares its roots and
    // exclusions.
    return new SyntheticLibrary() {
      @Override
      public Collection<VirtualFile> getSourceRoots() { return roots; }

      @Override
      public Collection<VirtualFile> getExcludedRoots() { return excluded; }

      @Override
      public com.intellij.openapi.util.Condition<VirtualFile> getExcludeFileCondition() { return excludeCondition; }
    };
  }
}

package com.jetbrains.plugins.webDeployment.autoupload;

import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which files automatic upload leaves alone while a caller changes them itself.
 */
public interface MuteFilter {
  boolean isMuted(@NotNull VirtualFile file);

  /** For a file that is not there (yet, or any more): by its folder and name. */
  boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName);

  /** The files of the changes (before and after the change). */
  @NotNull
  static MuteFilter create(@NotNull Change[] changes) {
    // Paths are kept system-independent, with '/' separators, so they compare equal to VirtualFile
    // paths, which the platform keeps in that form.
    Set<String> paths = new HashSet<>();
    for (Change change : changes) {
      // Both revisions count, so a moved or renamed file is muted at its old and its new path. A
      // null revision (an added or deleted file) is skipped.
      for (ContentRevision revision : new ContentRevision[]{change.getBeforeRevision(), change.getAfterRevision()}) {
        if (revision != null) paths.add(DeploymentPathUtils.toSystemIndependent(revision.getFile().getPath()));
      }
    }
    return new MuteFilter() {
      @Override
      public boolean isMuted(@NotNull VirtualFile file) {
        return paths.contains(file.getPath());
      }

      @Override
      public boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName) {
        return paths.contains(DeploymentPathUtils.join(parent.getPath(), fileName));
      }
    };
  }

  /** The roots and everything below them. */
  @NotNull
  static MuteFilter create(@NotNull Collection<VirtualFile> roots) {
    // The roots are copied, so later changes to the caller's collection do not change what is
    // muted. With no roots, nothing is muted.
    List<VirtualFile> copy = new ArrayList<>(roots);
    return new MuteFilter() {
      @Override
      public boolean isMuted(@NotNull VirtualFile file) {
        for (VirtualFile root : copy) if (VfsUtilCore.isAncestor(root, file, false)) return true;
        return false;
      }

      @Override
      public boolean isMuted(@NotNull VirtualFile parent, @NotNull String fileName) {
        String path = DeploymentPathUtils.join(parent.getPath(), fileName);
        for (VirtualFile root : copy) if (DeploymentPathUtils.isAncestor(root.getPath(), path, true)) return true;
        return false;
      }
    };
  }
}

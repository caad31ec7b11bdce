/*
 * Collects, once at construction, the node_modules directories that NodeModuleSearchUtil reports
 * upward from a starting file, then answers which installed package a name resolves to.
 * findInstalledPackage scans that fixed list in the order it was reported and returns a result for
 * the first directory that holds the package; the list of node_modules directories is not
 * refreshed after construction.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeInstalledPackageFinder {

  private final List<VirtualFile> myNodeModulesDirs;

  public NodeInstalledPackageFinder(@NotNull Project project, @NotNull VirtualFile initialLocation) {
    myNodeModulesDirs = ContainerUtil.newArrayList();
    // The walk runs inside a read action; if the project is already disposed the list stays empty
    // and every lookup returns null.
    ReadAction.run(() -> {
      if (project.isDisposed()) {
        return;
      }

      NodeModuleSearchUtil.processUpNodeModulesDirs(
        project, initialLocation,
        (dir) -> {
          // Returning true keeps the walk going, so every reported directory is recorded, not just
          // the first one.
          myNodeModulesDirs.add(dir);
          return true;
        });
    });
  }

  @Nullable
  public InstalledPackageVersion findInstalledPackage(@NotNull String packageName) {
    for (VirtualFile nodeModulesDir : myNodeModulesDirs) {
      // packageName is used as a relative path, so a scoped name such as "@scope/pkg" resolves
      // through two directory levels.
      VirtualFile packageDir = nodeModulesDir.findFileByRelativePath(packageName);
      if (packageDir != null && packageDir.isDirectory() && packageDir.isValid()) {
        VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(packageDir);
        if (packageJson != null) {
          PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
          SemVer version = data.getVersion();
          // A version is kept only when package.json declares one and its name field equals
          // packageName exactly; a folder "lodash" whose package.json says "lodash-es" is still
          // found, but with a null version.
          if (version == null || !packageName.equals(data.getName())) {
            version = null;
          }
          return new InstalledPackageVersion(packageDir, packageJson, version);
        }
        // A package directory without package.json still counts as installed, with file and
        // version both null, and no later node_modules directory is tried.
        return new InstalledPackageVersion(packageDir, null, null);
      }
    }

    return null;
  }
}

package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A package installed in a node_modules folder: its folder, its package.json (if there) and the version it declares. */
public class InstalledPackageVersion {
  private final VirtualFile myPackageDir;
  private final VirtualFile myPackageJson;
  private final SemVer myVersion;

  /**
   * Only the folder is required. A missing package.json or an unknown version is kept as null and
   * returned as such.
   */
  public InstalledPackageVersion(@NotNull VirtualFile packageDir, @Nullable VirtualFile packageJson, @Nullable SemVer version) {
    myPackageDir = packageDir;
    myPackageJson = packageJson;
    myVersion = version;
  }

  @NotNull
  public VirtualFile getPackageDir() {
    return myPackageDir;
  }

  @Nullable
  public VirtualFile getPackageJson() {
    return myPackageJson;
  }

  @Nullable
  public SemVer getVersion() {
    return myVersion;
  }
}

package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package folder in node_modules that is a link to another project's root (the import root): its files stand for
 * the root's files at the same relative paths.
 */
public class JSSymlinkLinkedProject {
  @NotNull private final VirtualFile myImportRoot;
  @NotNull private final VirtualFile myLinkedPackage;
  @Nullable private final String myPackageName;

  public JSSymlinkLinkedProject(@NotNull VirtualFile importRoot, @NotNull VirtualFile linkedPackage, @Nullable String packageName) {
    myImportRoot = importRoot;
    myLinkedPackage = linkedPackage;
    myPackageName = packageName;
  }

  @NotNull
  public VirtualFile getImportRoot() {
    return myImportRoot;
  }

  @NotNull
  public VirtualFile getLinkedPackage() {
    return myLinkedPackage;
  }

  @Nullable
  public String getPackageName() {
    return myPackageName;
  }

  /** The import root's file at the path the linked file has in the linked package, or null. */
  @Nullable
  public VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile linkedFile) {
    // Example: with node_modules/pkg linked, node_modules/pkg/lib/a.js gives "lib/a.js" and so
    // importRoot/lib/a.js.
    String path = VfsUtilCore.getRelativePath(linkedFile, myLinkedPackage);
    // A file outside the linked package is returned as is when it already lies under the import
    // root, else null.
    if (path == null) return VfsUtilCore.isAncestor(myImportRoot, linkedFile, false) ? linkedFile : null;
    // An empty path means the linked package folder itself, which stands for the import root.
    return path.isEmpty() ? myImportRoot : myImportRoot.findFileByRelativePath(path);
  }

  /** The name a file or folder under the import root is imported by through the link ("pkg/lib/a.js"), or null. */
  @Nullable
  public String getLinkedPath(@NotNull VirtualFile sourceFile) {
    // Example: packageName "pkg" and importRoot/lib/a.js give "pkg/lib/a.js"; the import root
    // itself gives "pkg".
    String path = VfsUtilCore.getRelativePath(sourceFile, myImportRoot);
    // Without a package name there is nothing to prefix, so there is no linked name.
    if (path == null || myPackageName == null) return null;
    return path.isEmpty() ? myPackageName : myPackageName + "/" + path;
  }
}

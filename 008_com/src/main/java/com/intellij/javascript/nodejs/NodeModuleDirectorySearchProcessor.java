package com.intellij.javascript.nodejs;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a required name in a folder as node does: the file itself, the name with each known extension, then (a
 * folder) the main file its package.json names, then its index file.
 */
public class NodeModuleDirectorySearchProcessor {
  public static final NodeModuleDirectorySearchProcessor PROCESSOR = new NodeModuleDirectorySearchProcessor();

  @Nullable
  public ResolvedModuleInfo doResolveModule(@Nullable VirtualFile moduleSourceRoot,
                                            @NotNull ModuleType type,
                                            @NotNull VirtualFile baseDir,
                                            @NotNull String requiredModuleName,
                                            boolean resolveDirectory,
                                            boolean respectPackageJson) {
    // The exact name is tried first, so "a.js" resolves to a.js before a.js.js is tried.
    VirtualFile file = baseDir.findFileByRelativePath(requiredModuleName);
    if (NodeModuleSearchUtil.isFile(file)) {
      return new ResolvedModuleInfo(moduleSourceRoot, file, type);
    }
    // The order of getExtensions decides which file wins when, say, both a.js and a.json exist.
    for (String extension : getExtensions()) {
      VirtualFile withExtension = baseDir.findFileByRelativePath(requiredModuleName + extension);
      if (NodeModuleSearchUtil.isFile(withExtension)) {
        return new ResolvedModuleInfo(moduleSourceRoot, withExtension, type);
      }
    }
    // A folder is tried only after no file matched and only when resolveDirectory is set; "lib"
    // with both lib.js and lib/ gives lib.js.
    if (resolveDirectory && file != null && file.isDirectory()) {
      return loadDirectory(moduleSourceRoot, file, type, respectPackageJson);
    }
    return null;
  }

  /** The main file of a module folder: the one package.json names (when asked to look), else index with a known extension. */
  @Nullable
  public ResolvedModuleInfo loadDirectory(@Nullable VirtualFile moduleSourceRoot,
                                          @NotNull VirtualFile dir,
                                          @NotNull ModuleType type,
                                          boolean respectPackageJson) {
    if (respectPackageJson) {
      VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(dir);
      if (packageJson != null) {
        String path = findPathInPackageJson(packageJson);
        VirtualFile main = path == null ? null : NodeModuleSearchUtil.findMainModuleByPath(dir, path);
        // main may name a folder; then that folder's index file is used.
        if (main != null && main.isDirectory()) {
          main = findIndex(main);
        }
        // When main is absent or names nothing found, the lookup falls through to the folder's own
        // index.
        if (main != null) {
          return new ResolvedModuleInfo(moduleSourceRoot, main, type);
        }
      }
    }
    VirtualFile index = findIndex(dir);
    return index != null ? new ResolvedModuleInfo(moduleSourceRoot, index, type) : null;
  }

  /** The extensions a required name may leave out, in the order they are tried. */
  protected String[] getExtensions() {
    // Both the name lookup and the index lookup use this, so an override changes both.
    return NodeModuleSearchUtil.FILE_EXTENSIONS_IN_ORDER;
  }

  /** The path of a module folder's main file that its package.json names, or null. */
  @Nullable
  protected String findPathInPackageJson(@NotNull VirtualFile json) {
    return PackageJsonUtil.getOrCreateData(json).getMain();
  }

  @Nullable
  private VirtualFile findIndex(@NotNull VirtualFile dir) {
    for (String extension : getExtensions()) {
      VirtualFile index = dir.findChild("index" + extension);
      if (NodeModuleSearchUtil.isFile(index)) {
        return index;
      }
    }
    return null;
  }
}

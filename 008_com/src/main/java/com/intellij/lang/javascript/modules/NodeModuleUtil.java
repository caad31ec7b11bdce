package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * node_modules folders and the package.json beside them.
 */
public final class NodeModuleUtil {
  public static final String NODE_MODULES = "node_modules";
  public static final String TYPES_DIR = "@types";

  private NodeModuleUtil() {
  }

  @Nullable
  public static VirtualFile findChildNodeModulesDir(@Nullable VirtualFile dir) {
    VirtualFile child = dir != null && dir.isValid() ? dir.findChild(NODE_MODULES) : null;
    return child != null && child.isValid() && child.isDirectory() ? child : null;
  }

  /** The node_modules folder beside a package.json. */
  @Nullable
  public static VirtualFile findNodeModulesByPackageJson(@Nullable VirtualFile packageJson) {
    return packageJson != null ? findChildNodeModulesDir(packageJson.getParent()) : null;
  }

  /** The package.json beside a node_modules folder. */
  @Nullable
  public static VirtualFile findPackageJsonByNodeModules(@Nullable VirtualFile nodeModulesDir) {
    return nodeModulesDir != null ? PackageJsonUtil.findChildPackageJsonFile(nodeModulesDir.getParent()) : null;
  }

  /** The folder of the type declaration packages: node_modules/@types. */
  public static boolean isTypesDir(@Nullable VirtualFile dir) {
    if (dir == null || !dir.isDirectory() || !TYPES_DIR.equals(dir.getName())) {
      return false;
    }
    VirtualFile parent = dir.getParent();
    return parent != null && NODE_MODULES.equals(parent.getName());
  }
}

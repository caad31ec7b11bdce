package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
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
    // A file named node_modules does not count, and neither does a folder that is no longer valid.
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
    // Only @types directly under node_modules counts: node_modules/@types does, src/@types does
    // not.
    return parent != null && NODE_MODULES.equals(parent.getName());
  }

  /** Whether a folder named node_modules holds the file, looking up to (not into) the stop folder. */
  public static boolean hasNodeModulesDirInPath(@NotNull VirtualFile file, @Nullable VirtualFile stopAt) {
    // Starts at the parent, so the file itself is not checked. stopAt and the folders above it are
    // not checked; a null stopAt walks to the root.
    for (VirtualFile dir = file.getParent(); dir != null && !dir.equals(stopAt); dir = dir.getParent()) {
      if (NODE_MODULES.equals(dir.getName())) return true;
    }
    return false;
  }

  /** The root of the package the element's file belongs to (see findMainModuleRoot). */
  @Nullable
  public static VirtualFile getMainModuleRoot(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile vFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    return vFile != null ? findMainModuleRoot(element.getProject(), vFile) : null;
  }

  /** The nearest folder holding the file (or the folder itself) with a package.json, outside node_modules. */
  @Nullable
  public static VirtualFile findMainModuleRoot(@NotNull Project project, @NotNull VirtualFile file) {
    // A folder starts the search at itself, a file at its parent.
    for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null; dir = dir.getParent()) {
      // Skips node_modules and everything under it, so a dependency's own package.json is never
      // the root. For /p/node_modules/x/a.js the search goes on up to /p.
      if (hasNodeModulesDirInPath(dir, null) || NODE_MODULES.equals(dir.getName())) continue;
      if (PackageJsonUtil.findChildPackageJsonFile(dir) != null) return dir;
    }
    return null;
  }

  /** The package folder in node_modules that holds a file, with the folder its module name is counted from. */
  public static final class NodeModuleStructure {
    /** The package folder (node_modules/pkg or node_modules/@scope/pkg). */
    @NotNull public final VirtualFile moduleDirectory;
    /** The node_modules folder (or node_modules/@types for a type package) names are relative to. */
    @NotNull public final VirtualFile directoryToCalcModuleName;

    public NodeModuleStructure(@NotNull VirtualFile moduleDirectory, @NotNull VirtualFile directoryToCalcModuleName) {
      this.moduleDirectory = moduleDirectory;
      this.directoryToCalcModuleName = directoryToCalcModuleName;
    }
  }

  /** The package a file in node_modules belongs to (the innermost one), or null for a file outside node_modules. */
  @Nullable
  public static NodeModuleStructure getNodeModuleStructure(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile child = file;
    // child is always the folder just below dir on the way up from the file.
    for (VirtualFile dir = file.getParent(); dir != null; child = dir, dir = dir.getParent()) {
      // The first node_modules or @types met from below decides, so the innermost package wins.
      // For node_modules/@types/t/i.d.ts the package is t, counted from @types.
      if (NODE_MODULES.equals(dir.getName()) || isTypesDir(dir)) {
        VirtualFile module = child;
        // A child starting with "@", other than @types and other than the file itself, is a scope
        // folder, and the package is one level below it. For node_modules/@s/p/lib/a.js the walk
        // up from a.js stops at p. For a file directly in @s, the file itself is the module.
        if (child.getName().startsWith("@") && !isTypesDir(child) && !child.equals(file)) {
          // a scoped package: node_modules/@scope/pkg
          VirtualFile inner = file;
          while (inner.getParent() != null && !inner.getParent().equals(child)) inner = inner.getParent();
          module = inner;
        }
        return new NodeModuleStructure(module, dir);
      }
    }
    return null;
  }

  /** Package.json files and folders in the order of their paths. */
  public static final java.util.Comparator<VirtualFile> VIRTUAL_FILE_COMPARATOR = java.util.Comparator.comparing(VirtualFile::getPath);

  /** Whether the file belongs to a package in node_modules; when the check is off, any file does. */
  public static boolean checkNodeModulesAssociation(@NotNull PsiFile file, boolean checkNodeModulesInPath) {
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    // false whenever the file has no virtual file, even with the check off.
    return vFile != null && (!checkNodeModulesInPath || hasNodeModulesDirInPath(vFile, null));
  }

  /** The package of the module root's node_modules that holds the file, or null when the file is not in that node_modules. */
  @Nullable
  public static NodeModuleStructure getRequireModuleInfo(@NotNull Project project, @NotNull VirtualFile moduleRoot, @NotNull VirtualFile file) {
    NodeModuleStructure structure = getNodeModuleStructure(project, file);
    if (structure == null) return null;
    VirtualFile nodeModules = structure.directoryToCalcModuleName;
    // A type package is counted against the node_modules above @types.
    if (isTypesDir(nodeModules)) nodeModules = nodeModules.getParent();
    // Only the module root's own node_modules matches. A package nested in another package's
    // node_modules gives null.
    return moduleRoot.equals(nodeModules.getParent()) ? structure : null;
  }

  /** Whether the package.json lists no dependency (of any kind) of the name. */
  public static boolean moduleNotInPackageJson(@NotNull String moduleName, @NotNull VirtualFile packageJson) {
    // Any dependency kind counts, so a name listed as a dev dependency is not reported as missing.
    return !com.intellij.javascript.nodejs.PackageJsonData.getOrCreate(packageJson).isDependencyOfAnyType(moduleName);
  }

  /** The project's content root that holds the file, or null. */
  @Nullable
  public static VirtualFile findParentContentRoot(@NotNull Project project, @NotNull VirtualFile file) {
    // Null for files under no content root, such as library files outside the project.
    return com.intellij.openapi.roots.ProjectFileIndex.getInstance(project).getContentRootForFile(file);
  }
}

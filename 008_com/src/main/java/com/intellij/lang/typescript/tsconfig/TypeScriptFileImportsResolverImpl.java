package com.intellij.lang.typescript.tsconfig;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TypeScript's module resolution under a configuration's context: a relative name from the containing file's folder; another
 * through "paths" and "baseUrl", then (node resolution) the node_modules folders above the file with their "@types", or
 * (classic resolution) the folders above the file. A name is tried as a file with each extension, then as a folder (its
 * package.json's types or main, its index file).
 */
final class TypeScriptFileImportsResolverImpl implements TypeScriptFileImportsResolver {
  @NotNull private final Project myProject;
  @NotNull private final TypeScriptImportResolveContext myContext;

  TypeScriptFileImportsResolverImpl(@NotNull Project project, @NotNull TypeScriptImportResolveContext context) {
    myProject = project;
    myContext = context;
  }

  @Nullable
  @Override
  public VirtualFile resolveFileModule(@NotNull String moduleName, @NotNull VirtualFile containingFile) {
    VirtualFile directory = containingFile.isDirectory() ? containingFile : containingFile.getParent();
    if (directory == null || moduleName.isEmpty()) return null;
    if (isRelative(moduleName)) {
      VirtualFile result = resolvePath(directory, moduleName);
      if (result != null) return result;
      // a relative name may point into another of the root dirs, as if they were one folder
      return resolveInRootDirs(directory, moduleName);
    }
    if (FileUtil.isAbsolute(moduleName)) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath("/");
      return root == null ? null : resolvePath(root, moduleName.substring(1));
    }
    VirtualFile baseUrl = myContext.getBaseUrl();
    for (JSModulePathSubstitution substitution : myContext.getPaths()) {
      String matched = match(substitution.getPattern(), moduleName);
      if (matched == null) continue;
      for (String mapping : substitution.getMappings()) {
        String path = mapping.replace("*", matched);
        VirtualFile base = baseUrl != null ? baseUrl : directory;
        VirtualFile result = FileUtil.isAbsolute(path) ? LocalFileSystem.getInstance().findFileByPath(path) : null;
        if (result == null) result = resolvePath(base, path);
        else if (result.isDirectory()) result = resolveDirectory(result);
        if (result != null) return result;
      }
    }
    if (baseUrl != null) {
      VirtualFile result = resolvePath(baseUrl, moduleName);
      if (result != null) return result;
    }
    if (myContext.getResolution() == TypeScriptConfig.ModuleResolution.CLASSIC) {
      for (VirtualFile dir = directory; dir != null; dir = dir.getParent()) {
        VirtualFile result = resolveFile(dir, moduleName);
        if (result != null) return result;
      }
      return null;
    }
    for (VirtualFile dir = directory; dir != null; dir = dir.getParent()) {
      VirtualFile nodeModules = dir.findChild("node_modules");
      if (nodeModules == null || !nodeModules.isDirectory()) continue;
      VirtualFile result = resolvePath(nodeModules, moduleName);
      if (result == null) result = resolvePath(nodeModules, TypeScriptConfig.TYPES_MODULE + "/" + typesPackageName(moduleName));
      if (result != null) return result;
    }
    return null;
  }

  private static boolean isRelative(@NotNull String name) {
    return name.equals(".") || name.equals("..") || name.startsWith("./") || name.startsWith("../");
  }

  /** The "@types" package of a package name: "@scope/name" is "scope__name". */
  @NotNull
  private static String typesPackageName(@NotNull String moduleName) {
    if (!moduleName.startsWith("@")) return moduleName;
    int slash = moduleName.indexOf('/');
    return slash < 0 ? moduleName.substring(1) : moduleName.substring(1, slash) + "__" + moduleName.substring(slash + 1);
  }

  /** What the "*" of the pattern matches in the name ("" for an exact pattern), or null when the pattern does not match. */
  @Nullable
  private static String match(@NotNull String pattern, @NotNull String name) {
    int star = pattern.indexOf('*');
    if (star < 0) return pattern.equals(name) ? "" : null;
    String prefix = pattern.substring(0, star);
    String suffix = pattern.substring(star + 1);
    if (name.length() < prefix.length() + suffix.length() || !name.startsWith(prefix) || !name.endsWith(suffix)) return null;
    return name.substring(prefix.length(), name.length() - suffix.length());
  }

  @Nullable
  private VirtualFile resolveInRootDirs(@NotNull VirtualFile directory, @NotNull String moduleName) {
    for (VirtualFile rootDir : myContext.getRootDirsFiles()) {
      if (!VfsUtilCore.isAncestor(rootDir, directory, false)) continue;
      String relative = VfsUtilCore.getRelativePath(directory, rootDir, '/');
      if (relative == null) continue;
      for (VirtualFile other : myContext.getRootDirsFiles()) {
        if (other.equals(rootDir)) continue;
        VirtualFile dir = relative.isEmpty() ? other : other.findFileByRelativePath(relative);
        VirtualFile result = dir == null ? null : resolvePath(dir, moduleName);
        if (result != null) return result;
      }
    }
    return null;
  }

  /** The path from the folder as a file, else as a folder. */
  @Nullable
  private VirtualFile resolvePath(@NotNull VirtualFile base, @NotNull String path) {
    VirtualFile file = resolveFile(base, path);
    if (file != null) return file;
    VirtualFile dir = StringUtil.trimEnd(path, "/").isEmpty() ? base : base.findFileByRelativePath(StringUtil.trimEnd(path, "/"));
    return dir != null && dir.isDirectory() ? resolveDirectory(dir) : null;
  }

  /** The path as a file: with each extension added; a name with a JavaScript extension also as the TypeScript file beside it. */
  @Nullable
  private VirtualFile resolveFile(@NotNull VirtualFile base, @NotNull String path) {
    if (path.endsWith("/")) return null;
    List<String> candidates = new ArrayList<>();
    if (TypeScriptFileImportsResolver.hasJsExtension(path)) {
      String withoutExtension = FileUtil.getNameWithoutExtension(path.substring(path.lastIndexOf('/') + 1));
      String folder = path.substring(0, path.lastIndexOf('/') + 1);
      for (String extension : TS_EXTENSIONS) candidates.add(folder + withoutExtension + extension);
      if (myContext.allowJs()) candidates.add(path);
    }
    else {
      if (path.endsWith(".ts") || path.endsWith(".tsx")) candidates.add(path);
      for (String extension : TS_EXTENSIONS) candidates.add(path + extension);
      if (myContext.allowJs()) for (String extension : JS_EXTENSIONS) candidates.add(path + extension);
    }
    for (String candidate : candidates) {
      VirtualFile file = base.findFileByRelativePath(candidate);
      if (file != null && !file.isDirectory()) return file;
    }
    return null;
  }

  /** A folder as a module: its package.json's "types" (or "typings", then "main"), a file or a folder, else its index file. */
  @Nullable
  private VirtualFile resolveDirectory(@NotNull VirtualFile dir) {
    VirtualFile packageJson = dir.findChild("package.json");
    if (packageJson != null) {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      for (String main : new String[]{data.getDefaultMain(), data.getMain()}) {
        if (StringUtil.isEmptyOrSpaces(main)) continue;
        String path = StringUtil.trimStart(main, "./");
        VirtualFile file = dir.findFileByRelativePath(path);
        if (file != null && !file.isDirectory() && (path.endsWith(".ts") || myContext.allowJs())) return file;
        file = resolveFile(dir, path);
        if (file == null) file = resolveFile(dir, StringUtil.trimEnd(path, "/") + "/index");
        if (file != null) return file;
      }
    }
    return resolveFile(dir, "index");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeScriptFileImportsResolverImpl && myContext.equals(((TypeScriptFileImportsResolverImpl)o).myContext);
  }

  @Override
  public int hashCode() {
    return myContext.hashCode();
  }
}

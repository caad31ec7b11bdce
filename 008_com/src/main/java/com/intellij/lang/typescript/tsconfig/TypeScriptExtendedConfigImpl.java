package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tsconfig that extends another ("extends"), as TypeScript merges them: each compiler option the file sets wins over the
 * extended configuration's; "files", "include" and "exclude" are the file's own where it states them, else the extended
 * one's (their paths staying relative to the extended file's folder); "compileOnSave" likewise. The file itself is the
 * configuration's file and folder.
 */
final class TypeScriptExtendedConfigImpl extends TypeScriptConfigBase {
  @NotNull private final TypeScriptConfigImpl myConfig;
  @NotNull private final TypeScriptConfig myParent;

  TypeScriptExtendedConfigImpl(@NotNull TypeScriptConfigImpl config, @NotNull TypeScriptConfig parent) {
    myConfig = config;
    myParent = parent;
  }

  /** Whether the configuration (extended ones included) states the top-level property itself. */
  private static boolean hasRootProperty(@NotNull TypeScriptConfig config, @NotNull String name) {
    if (config instanceof TypeScriptConfigImpl) return ((TypeScriptConfigImpl)config).hasRootProperty(name);
    if (config instanceof TypeScriptExtendedConfigImpl) {
      TypeScriptExtendedConfigImpl extended = (TypeScriptExtendedConfigImpl)config;
      return extended.myConfig.hasRootProperty(name) || hasRootProperty(extended.myParent, name);
    }
    return false;
  }

  /** The option from the file where it sets it (or sets "strict", for the options "strict" turns on), else from the extended one. */
  private boolean fromFile(@NotNull String option) {
    return myConfig.hasCompilerOption(option);
  }

  private boolean fromFileOrStrict(@NotNull String option) {
    return myConfig.hasCompilerOption(option) || myConfig.hasCompilerOption(STRICT) && !myParent.hasCompilerOption(option);
  }

  /** The extended configuration's patterns as absolute paths of its folder. */
  @NotNull
  private Collection<String> parentPatterns(@NotNull Collection<String> patterns) {
    List<String> result = new ArrayList<>();
    String base = myParent.getConfigDirectory().getPath();
    for (String pattern : patterns) {
      result.add(FileUtil.isAbsolute(pattern) ? pattern : FileUtil.toCanonicalPath(base + "/" + pattern, '/'));
    }
    return result;
  }

  @NotNull
  @Override
  protected Project getProject() {
    return myConfig.getProject();
  }

  @Override
  public boolean isDirectoryBased() {
    return myConfig.isDirectoryBased();
  }

  @NotNull
  @Override
  public VirtualFile getConfigFile() {
    return myConfig.getConfigFile();
  }

  @NotNull
  @Override
  public VirtualFile getConfigDirectory() {
    return myConfig.getConfigDirectory();
  }

  @NotNull
  @Override
  public Collection<JSModulePathSubstitution> getPaths() {
    return fromFile(PATHS) ? myConfig.getPaths() : myParent.getPaths();
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getRootDirs() {
    return fromFile(ROOT_DIRS) ? myConfig.getRootDirs() : myParent.getRootDirs();
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootDirsFiles() {
    return fromFile(ROOT_DIRS) ? myConfig.getRootDirsFiles() : myParent.getRootDirsFiles();
  }

  @NotNull
  @Override
  public LanguageTarget getLanguageTarget() {
    return fromFile(TARGET_OPTION) ? myConfig.getLanguageTarget() : myParent.getLanguageTarget();
  }

  @Nullable
  @Override
  public VirtualFile getBaseUrl() {
    return fromFile(BASE_URL) ? myConfig.getBaseUrl() : myParent.getBaseUrl();
  }

  @Nullable
  @Override
  public String getOutDirectory() {
    return fromFile(OUT_DIR) ? myConfig.getOutDirectory() : myParent.getOutDirectory();
  }

  @Override
  public boolean hasErrors() {
    return myConfig.hasErrors() || myParent.hasErrors();
  }

  @Override
  public boolean isInlineSourceMap() {
    return fromFile(INLINE_SOURCE_MAP) ? myConfig.isInlineSourceMap() : myParent.isInlineSourceMap();
  }

  @Override
  public boolean isSourceMap() {
    return fromFile(SOURCE_MAP) ? myConfig.isSourceMap() : myParent.isSourceMap();
  }

  @NotNull
  @Override
  public Collection<String> getLibNames() {
    return fromFile(LIB) ? myConfig.getLibNames() : myParent.getLibNames();
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getTypeRoots() {
    return fromFile(TYPE_ROOTS) || !myParent.hasCompilerOption(TYPE_ROOTS) ? myConfig.getTypeRoots() : myParent.getTypeRoots();
  }

  @NotNull
  @Override
  public ModuleResolution getResolution() {
    return fromFile(MODULE_RESOLUTION) ? myConfig.getResolution() : myParent.getResolution();
  }

  @NotNull
  @Override
  public Collection<String> getTypes() {
    return fromFile(TYPES) ? myConfig.getTypes() : myParent.getTypes();
  }

  @NotNull
  @Override
  public ModuleTarget getModule() {
    return fromFile(MODULE) ? myConfig.getModule() : myParent.getModule();
  }

  @Override
  public boolean isIncludedFile(@NotNull VirtualFile file, boolean isDirectory) {
    return getInclude().isIncluded(file, isDirectory);
  }

  @Override
  public boolean isFromFileList(@NotNull VirtualFile file) {
    return getFileList().contains(file);
  }

  @Nullable
  @Override
  public String getRawCompilerOption(@NotNull String key) {
    return fromFile(key) ? myConfig.getRawCompilerOption(key) : myParent.getRawCompilerOption(key);
  }

  @Override
  public boolean hasExplicitCompileOnSave() {
    return myConfig.hasRootProperty(COMPILE_ON_SAVE) ? myConfig.hasExplicitCompileOnSave() : myParent.hasExplicitCompileOnSave();
  }

  @NotNull
  @Override
  public Collection<String> getExcludePatterns() {
    if (myConfig.hasRootProperty(EXCLUDES_PROPERTY) || !hasRootProperty(myParent, EXCLUDES_PROPERTY)) return myConfig.getExcludePatterns();
    return parentPatterns(myParent.getExcludePatterns());
  }

  @NotNull
  @Override
  public Collection<String> getIncludePatterns() {
    return myConfig.hasIncludesList() ? myConfig.getIncludePatterns() : parentPatterns(myParent.getIncludePatterns());
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getFileList() {
    return myConfig.hasFilesList() ? myConfig.getFileList() : myParent.getFileList();
  }

  @Override
  public boolean hasFilesList() {
    return myConfig.hasFilesList() || myParent.hasFilesList();
  }

  @Override
  public boolean hasIncludesList() {
    return myConfig.hasIncludesList() || myParent.hasIncludesList();
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getDependencies() {
    Set<VirtualFile> result = new LinkedHashSet<>(myConfig.getDependencies());
    result.addAll(myParent.getDependencies());
    return result;
  }

  @Override
  public boolean allowJs() {
    return fromFile(ALLOW_JS) ? myConfig.allowJs() : myParent.allowJs();
  }

  @Override
  public boolean suppressExcessPropertyChecks() {
    return fromFile(SUPPRESS_EXCESS_PROPERTY_ERRORS) ? myConfig.suppressExcessPropertyChecks() : myParent.suppressExcessPropertyChecks();
  }

  @Override
  public boolean checkJs() {
    return fromFile(CHECK_JS) ? myConfig.checkJs() : myParent.checkJs();
  }

  @Override
  public boolean noImplicitAny() {
    return fromFileOrStrict(NO_IMPLICIT_ANY) ? myConfig.noImplicitAny() : myParent.noImplicitAny();
  }

  @Override
  public boolean noImplicitThis() {
    return fromFileOrStrict(NO_IMPLICIT_THIS) ? myConfig.noImplicitThis() : myParent.noImplicitThis();
  }

  @Override
  public boolean strictNullChecks() {
    return fromFileOrStrict(STRICT_NULL_CHECKS) ? myConfig.strictNullChecks() : myParent.strictNullChecks();
  }

  @Override
  public boolean hasCompilerOption(@NotNull String option) {
    return myConfig.hasCompilerOption(option) || myParent.hasCompilerOption(option);
  }

  @Override
  public boolean strictBindCallApply() {
    return fromFileOrStrict(STRICT_BIND_CALL_APPLY) ? myConfig.strictBindCallApply() : myParent.strictBindCallApply();
  }

  @Override
  public boolean allowSyntheticDefaultImports() {
    return fromFile(ALLOW_SYNTHETIC_DEFAULT_IMPORTS) ? myConfig.allowSyntheticDefaultImports() : myParent.allowSyntheticDefaultImports();
  }

  @Override
  public boolean noLib() {
    return fromFile(NO_LIB) ? myConfig.noLib() : myParent.noLib();
  }

  @Nullable
  @Override
  public VirtualFile getRootDirFile() {
    return fromFile(ROOT_DIR) ? myConfig.getRootDirFile() : myParent.getRootDirFile();
  }

  @Override
  public boolean preserveSymlinks() {
    return fromFile(PRESERVE_SYMLINKS) ? myConfig.preserveSymlinks() : myParent.preserveSymlinks();
  }

  @Nullable
  @Override
  public String jsxFactory() {
    return fromFile(JSX_FACTORY) ? myConfig.jsxFactory() : myParent.jsxFactory();
  }

  @NotNull
  @Override
  public List<String> getPlugins() {
    return fromFile(PLUGINS) ? myConfig.getPlugins() : myParent.getPlugins();
  }

  @Override
  public boolean keyofStringsOnly() {
    return fromFile(KEYOF_STRINGS_ONLY) ? myConfig.keyofStringsOnly() : myParent.keyofStringsOnly();
  }

  @Override
  public String toString() {
    return "TypeScriptConfig(" + getConfigFile().getPath() + " extends " + myParent.getConfigFile().getPath() + ")";
  }
}

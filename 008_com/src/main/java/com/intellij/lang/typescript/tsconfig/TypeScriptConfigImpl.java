package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One tsconfig.json (or jsconfig.json) as its own file states it, without what it extends: its compiler options, its "files",
 * "include" and "exclude", paths resolved from its folder. Options it does not set have TypeScript's defaults.
 */
final class TypeScriptConfigImpl extends TypeScriptConfigBase {
  @NotNull private final Project myProject;
  @NotNull private final VirtualFile myConfigFile;
  @NotNull private final VirtualFile myConfigDirectory;
  private final boolean myHasErrors;
  @NotNull private final Map<String, JsonValue> myRoot = new LinkedHashMap<>();
  @NotNull private final Map<String, JsonValue> myOptions = new LinkedHashMap<>();

  private TypeScriptConfigImpl(@NotNull PsiFile file, @NotNull VirtualFile configFile, @Nullable JsonObject root) {
    myProject = file.getProject();
    myConfigFile = configFile;
    myConfigDirectory = configFile.getParent();
    myHasErrors = PsiTreeUtil.hasErrorElements(file);
    if (root != null) {
      for (JsonProperty property : root.getPropertyList()) {
        if (property.getName() != null && property.getValue() != null) myRoot.putIfAbsent(property.getName(), property.getValue());
      }
      JsonValue options = myRoot.get(COMPILER_OPTIONS_PROPERTY);
      if (options instanceof JsonObject) {
        for (JsonProperty property : ((JsonObject)options).getPropertyList()) {
          if (property.getName() != null && property.getValue() != null) myOptions.putIfAbsent(property.getName(), property.getValue());
        }
      }
    }
  }

  /** The configuration the file states itself, or null for a file that is no JSON object file. */
  @Nullable
  static TypeScriptConfigImpl getSimpleConfigImpl(@NotNull PsiFile rawFile) {
    VirtualFile file = rawFile.getOriginalFile().getVirtualFile();
    if (!(rawFile instanceof JsonFile) || file == null || file.getParent() == null) return null;
    JsonValue top = ((JsonFile)rawFile).getTopLevelValue();
    return new TypeScriptConfigImpl(rawFile, file, top instanceof JsonObject ? (JsonObject)top : null);
  }

  /**
   * The file "extends" names: a path relative to this file's folder (".json" may be left out), else a package in the
   * node_modules folders above (its package.json's "tsconfig", else its tsconfig.json, else the file of that name).
   */
  @Nullable
  VirtualFile getExtendsParent() {
    String name = stringValue(myRoot.get(EXTENDS));
    if (StringUtil.isEmptyOrSpaces(name)) return null;
    if (FileUtil.isAbsolute(name) || name.startsWith("./") || name.startsWith("../")) {
      VirtualFile base = FileUtil.isAbsolute(name) ? LocalFileSystem.getInstance().findFileByPath("/") : myConfigDirectory;
      String path = FileUtil.isAbsolute(name) ? name.substring(1) : name;
      return base == null ? null : findJson(base, path);
    }
    for (VirtualFile dir = myConfigDirectory; dir != null; dir = dir.getParent()) {
      VirtualFile nodeModules = dir.findChild("node_modules");
      if (nodeModules == null) continue;
      VirtualFile result = findJson(nodeModules, name);
      if (result != null) return result;
      VirtualFile packageDir = nodeModules.findFileByRelativePath(name);
      if (packageDir != null && packageDir.isDirectory()) {
        VirtualFile packageJson = packageDir.findChild("package.json");
        String tsconfig = packageJson == null ? null : PackageJsonData.getOrCreate(packageJson).getTsConfig();
        result = tsconfig == null ? null : findJson(packageDir, StringUtil.trimStart(tsconfig, "./"));
        if (result == null) result = packageDir.findChild(TS_CONFIG_JSON);
        if (result != null) return result;
      }
    }
    return null;
  }

  @Nullable
  private static VirtualFile findJson(@NotNull VirtualFile base, @NotNull String path) {
    VirtualFile file = base.findFileByRelativePath(path);
    if (file != null) return file.isDirectory() ? file.findChild(TS_CONFIG_JSON) : file;
    file = base.findFileByRelativePath(path + ".json");
    return file != null && !file.isDirectory() ? file : null;
  }

  @Nullable
  private static String stringValue(@Nullable JsonValue value) {
    if (value == null) return null;
    if (value instanceof JsonStringLiteral) return ((JsonStringLiteral)value).getValue();
    return value.getText();
  }

  @NotNull
  private static List<String> stringValues(@Nullable JsonValue value) {
    if (!(value instanceof JsonArray)) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    for (JsonValue item : ((JsonArray)value).getValueList()) {
      if (item instanceof JsonStringLiteral) result.add(((JsonStringLiteral)item).getValue());
    }
    return result;
  }

  private boolean booleanOption(@NotNull String name) {
    return "true".equals(stringValue(myOptions.get(name)));
  }

  @Nullable
  private String option(@NotNull String name) {
    return stringValue(myOptions.get(name));
  }

  /** The file of a path the configuration states (relative to its folder). */
  @Nullable
  private VirtualFile directory(@Nullable String path) {
    if (StringUtil.isEmptyOrSpaces(path)) return null;
    if (FileUtil.isAbsolute(path)) return LocalFileSystem.getInstance().findFileByPath(path);
    String relative = StringUtil.trimEnd(StringUtil.trimStart(path, "./"), "/");
    return relative.isEmpty() || relative.equals(".") ? myConfigDirectory : myConfigDirectory.findFileByRelativePath(relative);
  }

  @NotNull
  @Override
  protected Project getProject() {
    return myProject;
  }

  /** Whether the file itself has the top-level property ("files", "include", "exclude", "compileOnSave", ...). */
  boolean hasRootProperty(@NotNull String name) {
    return myRoot.containsKey(name);
  }

  @Override
  public boolean isDirectoryBased() {
    return false;
  }

  @NotNull
  @Override
  public VirtualFile getConfigFile() {
    return myConfigFile;
  }

  @NotNull
  @Override
  public VirtualFile getConfigDirectory() {
    return myConfigDirectory;
  }

  @NotNull
  @Override
  public Collection<JSModulePathSubstitution> getPaths() {
    JsonValue paths = myOptions.get(PATHS);
    if (!(paths instanceof JsonObject)) return Collections.emptyList();
    List<JSModulePathSubstitution> result = new ArrayList<>();
    for (JsonProperty property : ((JsonObject)paths).getPropertyList()) {
      if (property.getName() != null) result.add(new PathSubstitution(property.getName(), stringValues(property.getValue())));
    }
    return result;
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getRootDirs() {
    List<PsiFileSystemItem> result = new ArrayList<>();
    for (VirtualFile file : getRootDirsFiles()) {
      PsiDirectory directory = PsiManager.getInstance(myProject).findDirectory(file);
      if (directory != null) result.add(directory);
    }
    return result;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootDirsFiles() {
    List<VirtualFile> result = new ArrayList<>();
    for (String path : stringValues(myOptions.get(ROOT_DIRS))) {
      VirtualFile file = directory(path);
      if (file != null && file.isDirectory()) result.add(file);
    }
    return result;
  }

  @NotNull
  @Override
  public LanguageTarget getLanguageTarget() {
    String target = option(TARGET_OPTION);
    if (target == null) return DEFAULT_LANGUAGE_TARGET;
    String name = StringUtil.toLowerCase(target);
    switch (name) {
      case "es3": return LanguageTarget.ES3;
      case "es5": return LanguageTarget.ES5;
      case "es6":
      case "es2015": return LanguageTarget.ES6;
      case "esnext": return LanguageTarget.NEXT;
      default: return new LanguageTarget(TypeScriptConfigUtil.toLibraryName(name) + ".full", LanguageTarget.NON_STANDARD_PRIORITY);
    }
  }

  @Nullable
  @Override
  public VirtualFile getBaseUrl() {
    return directory(option(BASE_URL));
  }

  @Nullable
  @Override
  public String getOutDirectory() {
    return TypeScriptConfigUtil.getOutDirectory(myConfigDirectory, option(OUT_DIR));
  }

  @Override
  public boolean hasErrors() {
    return myHasErrors;
  }

  @Override
  public boolean isInlineSourceMap() {
    return booleanOption(INLINE_SOURCE_MAP);
  }

  @Override
  public boolean isSourceMap() {
    return booleanOption(SOURCE_MAP);
  }

  @NotNull
  @Override
  public Collection<String> getLibNames() {
    List<String> result = new ArrayList<>();
    for (String name : stringValues(myOptions.get(LIB))) result.add(TypeScriptConfigUtil.toLibraryName(name));
    return result;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getTypeRoots() {
    List<VirtualFile> result = new ArrayList<>();
    if (myOptions.containsKey(TYPE_ROOTS)) {
      for (String path : stringValues(myOptions.get(TYPE_ROOTS))) {
        VirtualFile file = directory(path);
        if (file != null) result.add(file);
      }
      return result;
    }
    // by default the node_modules/@types folders of the configuration's folder and those above
    for (VirtualFile dir = myConfigDirectory; dir != null; dir = dir.getParent()) {
      VirtualFile types = dir.findFileByRelativePath(DEFAULT_TYPES_DIRECTORY);
      if (types != null && types.isDirectory()) result.add(types);
    }
    return result;
  }

  @NotNull
  @Override
  public ModuleResolution getResolution() {
    String resolution = option(MODULE_RESOLUTION);
    if (resolution == null) return ModuleResolution.UNKNOWN;
    resolution = StringUtil.toLowerCase(resolution);
    if (resolution.equals(MODULE_RESOLUTION_CLASSIC)) return ModuleResolution.CLASSIC;
    // "node", "node10", "node16", "nodenext" and "bundler" all look in node_modules
    return resolution.startsWith(MODULE_RESOLUTION_NODE) || resolution.equals("bundler") ? ModuleResolution.NODE : ModuleResolution.UNKNOWN;
  }

  @NotNull
  @Override
  public Collection<String> getTypes() {
    return stringValues(myOptions.get(TYPES));
  }

  @NotNull
  @Override
  public ModuleTarget getModule() {
    String module = option(MODULE);
    if (module == null) return ModuleTarget.UNKNOWN;
    return StringUtil.toLowerCase(module).equals(MODULE_COMMON_JS) ? ModuleTarget.COMMON_JS : ModuleTarget.OTHER;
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
    return option(key);
  }

  @Override
  public boolean hasExplicitCompileOnSave() {
    return "true".equals(stringValue(myRoot.get(COMPILE_ON_SAVE)));
  }

  /** "exclude" as the file states it, else TypeScript's default: the library folders and the output folder. */
  @NotNull
  @Override
  public Collection<String> getExcludePatterns() {
    if (myRoot.containsKey(EXCLUDES_PROPERTY)) return stringValues(myRoot.get(EXCLUDES_PROPERTY));
    List<String> result = new ArrayList<>(DEFAULT_EXCLUDE_VALUES);
    String outDir = option(OUT_DIR);
    if (!StringUtil.isEmptyOrSpaces(outDir)) result.add(outDir);
    return result;
  }

  @NotNull
  @Override
  public Collection<String> getIncludePatterns() {
    return stringValues(myRoot.get(INCLUDES_PROPERTY));
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getFileList() {
    List<VirtualFile> result = new ArrayList<>();
    for (String path : stringValues(myRoot.get(FILES_PROPERTY))) {
      VirtualFile file = FileUtil.isAbsolute(path) ? LocalFileSystem.getInstance().findFileByPath(path)
                                                   : myConfigDirectory.findFileByRelativePath(StringUtil.trimStart(path, "./"));
      if (file != null) result.add(file);
    }
    return result;
  }

  @Override
  public boolean hasFilesList() {
    return myRoot.containsKey(FILES_PROPERTY);
  }

  @Override
  public boolean hasIncludesList() {
    return myRoot.containsKey(INCLUDES_PROPERTY);
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getDependencies() {
    return Collections.singletonList(myConfigFile);
  }

  @Override
  public boolean allowJs() {
    return booleanOption(ALLOW_JS) || myConfigFile.getName().equalsIgnoreCase(JS_CONFIG_JSON) && !myOptions.containsKey(ALLOW_JS);
  }

  @Override
  public boolean suppressExcessPropertyChecks() {
    return booleanOption(SUPPRESS_EXCESS_PROPERTY_ERRORS);
  }

  @Override
  public boolean checkJs() {
    return booleanOption(CHECK_JS);
  }

  /** An option "strict" turns on unless the file sets it itself. */
  private boolean strictOption(@NotNull String name) {
    return myOptions.containsKey(name) ? booleanOption(name) : booleanOption(STRICT);
  }

  @Override
  public boolean noImplicitAny() {
    return strictOption(NO_IMPLICIT_ANY);
  }

  @Override
  public boolean noImplicitThis() {
    return strictOption(NO_IMPLICIT_THIS);
  }

  @Override
  public boolean strictNullChecks() {
    return strictOption(STRICT_NULL_CHECKS);
  }

  @Override
  public boolean hasCompilerOption(@NotNull String option) {
    return myOptions.containsKey(option);
  }

  @Override
  public boolean strictBindCallApply() {
    return strictOption(STRICT_BIND_CALL_APPLY);
  }

  /** Set, else on where "esModuleInterop" is on or the modules are SystemJS ones. */
  @Override
  public boolean allowSyntheticDefaultImports() {
    if (myOptions.containsKey(ALLOW_SYNTHETIC_DEFAULT_IMPORTS)) return booleanOption(ALLOW_SYNTHETIC_DEFAULT_IMPORTS);
    return booleanOption("esModuleInterop") || "system".equalsIgnoreCase(option(MODULE));
  }

  @Override
  public boolean noLib() {
    return booleanOption(NO_LIB);
  }

  @Nullable
  @Override
  public VirtualFile getRootDirFile() {
    return directory(option(ROOT_DIR));
  }

  @Override
  public boolean preserveSymlinks() {
    return booleanOption(PRESERVE_SYMLINKS);
  }

  @Nullable
  @Override
  public String jsxFactory() {
    return option(JSX_FACTORY);
  }

  /** The names of the language service plug-ins ("plugins": [{"name": ...}]). */
  @NotNull
  @Override
  public List<String> getPlugins() {
    JsonValue plugins = myOptions.get(PLUGINS);
    if (!(plugins instanceof JsonArray)) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    for (JsonValue plugin : ((JsonArray)plugins).getValueList()) {
      JsonProperty name = plugin instanceof JsonObject ? ((JsonObject)plugin).findProperty("name") : null;
      String value = name == null ? null : stringValue(name.getValue());
      if (value != null) result.add(value);
    }
    return result;
  }

  @Override
  public boolean keyofStringsOnly() {
    return booleanOption(KEYOF_STRINGS_ONLY);
  }

  @Override
  public String toString() {
    return "TypeScriptConfig(" + myConfigFile.getPath() + ")";
  }

  /** A "paths" entry: the pattern of module names and the paths (relative to the base URL) it maps to. */
  private static final class PathSubstitution implements JSModulePathSubstitution {
    @NotNull private final String myPattern;
    @NotNull private final Collection<String> myMappings;

    private PathSubstitution(@NotNull String pattern, @NotNull Collection<String> mappings) {
      myPattern = pattern;
      myMappings = mappings;
    }

    @NotNull
    @Override
    public String getPattern() {
      return myPattern;
    }

    @Override
    public boolean canStartWith() {
      return false;
    }

    @NotNull
    @Override
    public Collection<String> getMappings() {
      return myMappings;
    }
  }
}

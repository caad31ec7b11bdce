/*
 * Finds the TypeScript config that applies to a file, edits a config's file list, and turns
 * tsconfig glob specs into regular expressions. Config lookup for a PsiFile is cached on that file
 * under CACHE_KEY and recomputed after any PSI modification; it returns null while the project is
 * in dumb mode. When no config applies directly, getPreferableOrParentConfig falls back to the
 * nearest config file found among the service's registered configs by walking up the directory
 * tree. Edits to the "files" or "include" array rebuild the array's text and replace its PSI
 * element, so they need write access.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigUtil {
  /**
   * Holds the per-PsiFile cached config; the PsiFile is both the cache holder and the provider's
   * parameter.
   */
  private static final Key<ParameterizedCachedValue<TypeScriptConfig,PsiFile>> CACHE_KEY = Key.create("TypeScript.PsiFile.To.Config");
  private static final ParameterizedCachedValueProvider<TypeScriptConfig, PsiFile> CACHED_CONFIG_PROVIDER =
    (psiFile) -> computeConfig(psiFile);

  public static final String TWO_ASTERISK = "**";

  /**
   * Yields the system-dependent config path only when the name is not tsconfig.json
   * (case-insensitive); null both for standard names and when no config is found.
   */
  public static String getNonStandardProjectFileName(@NotNull Project project, @NotNull VirtualFile el) {
    TypeScriptConfig config = getConfigForFile(project, el);
    return isNonStandardName(config) ? FileUtil.toSystemDependentName(config.getConfigFile().getPath()) : null;
  }

  /**
   * The cached config wins; only if it is null and the service has config files is the nearest
   * parent config parsed, and that lookup may yield null when no registered config sits in an
   * ancestor directory.
   */
  @Nullable
  public static TypeScriptConfig getPreferableOrParentConfig(@NotNull PsiFile containingFile) {
    Project project = containingFile.getProject();
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    TypeScriptConfig configForFile = getConfigForPsiFile(containingFile);
    if (configForFile == null && service != null) {
      Collection<VirtualFile> allConfigs = service.getConfigFiles();
      if (!allConfigs.isEmpty()) {
        configForFile = service.parseConfigFile(getNearestParentConfigFile(containingFile.getVirtualFile(), allConfigs));
      }
    }
    return configForFile;
  }

  /**
   * Lowercases first, so "ES6" becomes "es2015" and "ES7" becomes "es2016"; any other name, e.g.
   * "DOM", comes back only lowercased.
   */
  public static String toLibraryName(@NotNull String rawName) {
    rawName = StringUtil.toLowerCase(rawName);
    if (rawName.equals("es6")) return "es2015";
    if (rawName.equals("es7")) return "es2016";
    return rawName;
  }

  public static boolean hasConfigsWithNonStandardName(@NotNull Project project) {
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    // False when there is no service; the name check ignores case, so "TSConfig.json" counts as
    // standard.
    return service != null && service.getConfigFiles().stream().anyMatch(el -> !el.getName().equalsIgnoreCase("tsconfig.json"));
  }

  public static boolean isNonStandardName(@Nullable TypeScriptConfig config) {
    if (config == null) {
      return false;
    }

    return isNonStandardName(config.getConfigFile());
  }

  public static boolean isNonStandardName(@NotNull VirtualFile configFile) {
    return !configFile.getName().equalsIgnoreCase("tsconfig.json");
  }

  @Nullable
  private static JsonProperty getFilesProperty(Project project, TypeScriptConfig config) {
    PsiFile file = PsiManager.getInstance(project).findFile(config.getConfigFile());
    return getProperty(file, "files");
  }

  @Nullable
  private static JsonProperty getIncludeProperty(Project project, TypeScriptConfig config) {
    PsiFile file = PsiManager.getInstance(project).findFile(config.getConfigFile());
    return getProperty(file, "include");
  }

  /**
   * Only the first top-level JSON object of the file is searched, so nested properties with the
   * same name are not found.
   */
  @Nullable
  private static JsonProperty getProperty(@Nullable PsiFile file, @NotNull String propertyName) {
    if (file == null) return null;
    JsonObject jsonObject = PsiTreeUtil.getChildOfType(file, JsonObject.class);
    if (jsonObject == null) return null;

    return jsonObject.findProperty(propertyName);
  }

  public static boolean addVirtualFileToConfigFiles(Project project, VirtualFile file, TypeScriptConfig config) {
    // Must run inside a write action, and only for configs backed by a file rather than a
    // directory.
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    assert !config.isDirectoryBased();

    // "files" is preferred; "include" is used only when "files" is absent, and false is returned
    // when neither exists.
    JsonProperty property = getFilesProperty(project, config);
    if (property == null) {
      property = getIncludeProperty(project, config);
      if (property == null) return false;
    }

    // The property's value is taken as a JSON array; a property without a value yields false.
    JsonArray value = (JsonArray)property.getValue();
    if (value == null) return false;

    // The entry is written relative to the config file with forward slashes; false if no relative
    // path exists.
    String path = VfsUtilCore.findRelativePath(config.getConfigFile(), file, '/');
    if (path == null) return false;

    final PsiElement result = addValueToJsonArray(project, value, path);
    if (result == null) return false;
    return true;
  }

  @Nullable
  public static PsiElement addValueToJsonArray(@NotNull Project project, @NotNull JsonArray value, @NotNull String toAdd) {
    // Inserts the quoted entry before the last "]", adding a comma only if the array already has
    // values: ["a"] plus b gives ["a","b"], and [] plus b gives ["b"]. Returns the element that
    // replaced the old array.
    List<JsonValue> list = value.getValueList();
    String text = value.getText();
    StringBuilder builder = new StringBuilder(text);
    int i = text.lastIndexOf("]");
    String str = (list.isEmpty() ? "" : ",") + "\"" + toAdd + "\"";
    builder.insert(i, str);

    return value.replace(createJSONAndGetPropertyValue(project, builder.toString()));
  }

  @NotNull
  private static JsonValue createJSONAndGetPropertyValue(@NotNull Project project, @NotNull String propertyValue) {
    // The value is wrapped as the value of a throwaway property so the text parses as a JSON value
    // on its own.
    String tempName = "tempName";
    JsonProperty property = createJsonProperty(project, tempName, propertyValue, false);
    return ObjectUtils.assertNotNull(property.getValue());
  }

  @NotNull
  public static JsonProperty createJsonProperty(@NotNull Project project, @NotNull String propertyName,
                                                @NotNull String propertyValue, boolean withComma) {
    // For name "files", value [] and withComma true, the text is { "files":[], }. The property is
    // then read back from the parsed file and must exist.
    String json = String.format("{ \"" + propertyName + "\":%s" + (withComma ? "," : "") + " }", propertyValue);
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(JsonLanguage.INSTANCE, json);
    return ObjectUtils.assertNotNull(getProperty(psiFile, propertyName));
  }

  public static boolean strictNullChecks(@Nullable PsiElement context) {
    // False for null, invalid or non-TypeScript contexts, and whenever no config is found, which
    // includes dumb mode.
    if (context == null || !context.isValid() || !DialectDetector.isTypeScript(context)) return false;

    final TypeScriptConfig file = getConfigForPsiFile(context.getContainingFile());
    return file != null && file.strictNullChecks();
  }

  public static String getOutDirectory(VirtualFile baseFile, String relativeOrAbsolutePath) {
    // Null for an empty path; absolute paths come back unchanged and unchecked.
    if (StringUtil.isEmpty(relativeOrAbsolutePath)) return null;
    if (FileUtil.isAbsolute(relativeOrAbsolutePath)) return relativeOrAbsolutePath;

    // A relative path is canonicalized, split into components and resolved step by step from
    // baseFile; e.g. "build/out" looks up child build, then out. Null if any step is missing.
    final VirtualFile file = VfsUtil
      .findRelativeFile(baseFile, ArrayUtil.toStringArray(FileUtil.splitPath(FileUtil.toCanonicalPath(relativeOrAbsolutePath))));
    return file == null ? null : file.getCanonicalPath();
  }

  @Nullable
  public static TypeScriptConfig getConfigForPsiFile(@Nullable PsiFile file) {
    // The false flag makes the cache non-tracking of the value; invalidation comes from the
    // dependency set in computeConfig.
    return file == null || DumbService.isDumb(file.getProject())
      ? null
      : CachedValuesManager.getManager(file.getProject()).getParameterizedCachedValue(file, CACHE_KEY, CACHED_CONFIG_PROVIDER, false, file);
  }

  @Nullable
  public static TypeScriptConfig getConfigForFile(@Nullable Project project, @NotNull VirtualFile file) {
    // Requires read access; null without a project or service.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (project == null) return null;

    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    return service != null ? service.getPreferableConfig(file) : null;
  }

  @Deprecated
  @Nullable
  public static VirtualFile getNearestParentConfig(@Nullable VirtualFile file) {
    if (file == null) return null;
    // A directory is searched itself, a file from its parent; the walk climbs while directories
    // stay valid and returns the first child named exactly tsconfig.json.
    VirtualFile toSearch = file.isDirectory() ? file : file.getParent();
    while (toSearch != null && toSearch.isValid()) {
      final VirtualFile child = toSearch.findChild("tsconfig.json");
      if (child != null) {
        return child;
      }
      toSearch = toSearch.getParent();
    }

    return null;
  }

  @Nullable
  public static VirtualFile getNearestParentConfigFile(@Nullable VirtualFile file,
                                                       @NotNull Collection<? extends VirtualFile> configs) {
    // Null when no config shares a nearest ancestor with the file.
    return ContainerUtil.getFirstItem(getNearestParentConfigFiles(file, configs));
  }

  @NotNull
  public static Collection<? extends VirtualFile> getNearestParentConfigFiles(@Nullable VirtualFile file,
                                                                              @NotNull Collection<? extends VirtualFile> configs) {
    // With zero or one config the collection is returned unchanged, without checking ancestry, so
    // a single unrelated config is still returned.
    if (file == null) return Collections.emptyList();
    if (configs.size() <= 1) return configs;

    // The search starts at the file's parent, so configs inside a directory passed as file are not
    // considered.
    VirtualFile toSearch = file.getParent();

    Collection<VirtualFile> result = null;
    while (toSearch != null) {
      for (VirtualFile config : configs) {
        // Every config whose parent is the current directory is collected, so several configs in
        // the same nearest directory are all returned together.
        if (config.getParent().equals(toSearch)) {
          if (result == null) result = ContainerUtil.newSmartList();
          result.add(config);
        }
      }
      if (result != null) {
        return result;
      }

      toSearch = toSearch.getParent();
    }

    return ContainerUtil.emptyList();
  }

  // Builds a regular expression matching the given tsconfig glob specs
  public static String getRegularExpressionForGlobPattern(@NotNull Collection<String> specs,
                                                          @NotNull VirtualFile baseDirectory,
                                                          @NotNull WildCardType usage) {
    // Uses the base directory's path as the base URL.
    return getRegularExpressionForGlobPattern(specs, baseDirectory.getPath(), usage);
  }

  public static String getRegularExpressionForGlobPattern(@NotNull Collection<String> specs,
                                                          @NotNull String canonicalBaseUrl,
                                                          @NotNull WildCardType usage) {
    // Null for no specs, and also when every spec is skipped.
    if (ContainerUtil.isEmpty(specs)) {
      return null;
    }

    StringBuilder pattern = new StringBuilder();
    boolean hasWrittenSubPattern = false;

    specLoop:
    for (String spec : specs) {
      // Empty specs are ignored.
      if (StringUtil.isEmpty(spec)) continue;

      StringBuilder subPattern = new StringBuilder();
      boolean hasRecursiveDirectoryWildcard = false;
      boolean hasWrittenComponent = false;
      // With a non-empty base, the first component is the path root with its trailing slash
      // trimmed: "/home/p/src" gives "", home, p, src; "C:/p" gives C:, p.
      List<String> components = getNormalizedPathComponents(FileUtil.toSystemIndependentName(spec), canonicalBaseUrl);
      final String lastUsage = components.get(components.size() - 1);

      if (usage != WildCardType.EXCLUDE && !StringUtil.isEmpty(lastUsage)) {
        if (TWO_ASTERISK.equals(lastUsage)) {
          continue;
        }

        if (!lastUsage.contains(".") && !lastUsage.contains("*")) {
          components = ContainerUtil.newArrayList(components);
          components.add(TWO_ASTERISK);
          components.add("*");
        }
      }

      // For DIRECTORIES every plain component opens a group closed later as optional, so any
      // leading directory prefix matches: a and b give (a(\/b)?)?.
      int optionalCount = 0;
      for (String component : components) {
        if (TWO_ASTERISK.equals(component)) {
          // a spec with more than one recursive wildcard is skipped entirely
          if (hasRecursiveDirectoryWildcard) {
            continue specLoop;
          }

          // Matches zero or more further segments, each with its leading slash; it opens no group,
          // so optionalCount is unchanged.
          subPattern.append("(\\/.+?)?");
          hasRecursiveDirectoryWildcard = true;
          hasWrittenComponent = true;
        }
        else {
          if (usage == WildCardType.DIRECTORIES) {
            subPattern.append('(');
            optionalCount++;
          }

          // The separator precedes every component after the first; a root trimmed to "" therefore
          // yields \/home\/p for "/home/p".
          if (hasWrittenComponent) {
            subPattern.append("\\/");
          }

          subPattern.append(escapeSymbols(component));
          hasWrittenComponent = true;
        }
      }

      while (optionalCount > 0) {
        subPattern.append(")?");
        optionalCount--;
      }

      if (hasWrittenSubPattern) {
        pattern.append("|");
      }

      pattern.append("(").append(subPattern).append(")");
      hasWrittenSubPattern = true;
    }

    if (StringUtil.isEmpty(pattern)) {
      return null;
    }

    // Alternatives are joined with "|" and anchored at the start. EXCLUDE also accepts a match
    // followed by a slash, so excluding a directory excludes everything beneath it; FILES and
    // DIRECTORIES must match to the end.
    return "^(" + pattern + (usage == WildCardType.EXCLUDE ? ")($|\\/)" : ")$");
  }

  private static String escapeSymbols(String component) {
    // Regex metacharacters are escaped first, then escaped "*" becomes any run of non-slash
    // characters and "?" one non-slash character: "*.ts" becomes [^\/]*\.ts.
    String escapedString = StringUtil.escapeToRegexp(component);
    escapedString = escapedString.replace("\\*", "[^\\/]*");
    escapedString = escapedString.replace("\\?", "[^\\/]");
    return escapedString;
  }

  private static List<String> getNormalizedPathComponents(@NotNull String spec, @NotNull String baseUrl) {
    // The spec is resolved against the base URL unless it is absolute.
    String stringPath = JSPathMappingsUtil.getStringPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, spec);

    // Without a base URL the path is just split on slashes and no root component is kept.
    if (baseUrl.isEmpty()) {
      return StringUtil.split(stringPath, "/");
    }

    int rootLength = getRootLength(stringPath);
    String root = stringPath.substring(0, rootLength);
    List<String> result = ContainerUtil.newArrayList(StringUtil.trimEnd(root, '/'));
    result.addAll(StringUtil.split(stringPath.substring(rootLength), "/"));
    return result;
  }

  public static boolean isRootDiskPath(@NotNull String stringPath) {
    return FileUtil.isAbsolute(stringPath);
  }


  private static int getRootLength(@NotNull String absoluteNormalizedPath) {
    if (StringUtil.isEmpty(absoluteNormalizedPath)) return 0;

    if (absoluteNormalizedPath.charAt(0) == '/') {
      // root may be in format of "//root_ip//"
      if (absoluteNormalizedPath.length() <= 1 || absoluteNormalizedPath.charAt(1) != '/') {
        return 1;
      }

      int p1 = absoluteNormalizedPath.length() > 2 ? absoluteNormalizedPath.indexOf("/", 2) : -1;
      if (p1 < 0) return 2;

      int p2 = absoluteNormalizedPath.length() > p1 + 1 ? absoluteNormalizedPath.indexOf("/", p1 + 1) : -1;
      if (p2 < 0) return p1 + 1;

      return p2 + 1;
    }

    if (absoluteNormalizedPath.length() > 1 && absoluteNormalizedPath.charAt(1) == ':') {
      if (absoluteNormalizedPath.charAt(2) == '/') {
        return 3;
      }

      return 2;
    }

    // Vfs paths are identifiable only after file:/// or http://, it is provided that the path is definitely absolute
    if (absoluteNormalizedPath.lastIndexOf("file:///", 0) == 0) {
      return "file:///".length();
    }

    int idx = absoluteNormalizedPath.indexOf("://");
    if (idx != -1) {
      return idx + "://".length();
    }

    return 0;
  }

  /**
   * The original file is used so a non-physical copy resolves the same config as its source. The
   * result depends on the PSI modification count, so any PSI change forces recomputation.
   */
  private static CachedValueProvider.Result computeConfig(PsiFile psiFile) {
    VirtualFile file = psiFile.getOriginalFile().getVirtualFile();
    Project project = psiFile.getProject();
    TypeScriptConfig config = file == null ? null : getConfigForFile(project, file);
    return CachedValueProvider.Result.create(config, PsiModificationTracker.MODIFICATION_COUNT);
  }

  /**
   * Selects how specs are matched: EXCLUDE matches a path or anything below it, DIRECTORIES also
   * matches every ancestor directory on the way to a spec, and FILES needs a full match.
   */
  public enum WildCardType {
    EXCLUDE, DIRECTORIES, FILES
  }
}

/*
 * Finds SystemJS configuration objects and turns each file's objects into a SystemJSConfig holding
 * a base URL directory, a root directory and a list of module path substitutions. Object literals
 * passed to System.config calls are looked up through a custom stub index filled by
 * SystemJSIndexingHandler, grouped by the file that contains them, and parsed once per file
 * through a cached value. Parsing reads "baseURL", merges every "paths" object, then rewrites each
 * "map" entry through the best matching path entry. Callers must hold read access, and nothing is
 * returned while indexes are being built.
 */
package com.intellij.lang.javascript.frameworks.systemjs;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSCustomStringIndex;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemJSConfigFinder {
  /**
   * Property names read from a System.config object literal.
   */
  public static final String BASE_URL = "baseURL";
  public static final String PATHS = "paths";
  public static final String MAPPINGS = "map";

  /**
   * Key of the per-file cached config; the cached value takes that file's literals as its
   * parameter.
   */
  private static final Key<ParameterizedCachedValue<SystemJSConfig, Collection<JSObjectLiteralExpression>>> CACHED_VALUE_KEY =
    Key.create("TypeScript.System.JS");
  /**
   * Computes the config from the literals and passes the literals as the cache's dependencies.
   */
  private static final ParameterizedCachedValueProvider<SystemJSConfig, Collection<JSObjectLiteralExpression>> CACHED_VALUE_PROVIDER = expressions -> {
    SystemJSConfig config = parseConfigImpl(expressions);
    return CachedValueProvider.Result.create(config, expressions);
  };

  public Collection<SystemJSConfig> getConfigs(@NotNull PsiElement context) {
    return getConfigsImpl(context);
  }

  protected Collection<SystemJSConfig> getConfigsImpl(@NotNull PsiElement context) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The stub index can't be queried in dumb mode, so no configs are reported until indexing
    // ends.
    if (DumbService.isDumb(context.getProject())) return ContainerUtil.emptyList();
    Collection<JSObjectLiteralExpression> literals = getConfigLiterals(context);
    if (literals.isEmpty()) return ContainerUtil.emptyList();

    // A linked set keeps files in first-seen order and drops a literal seen twice for the same
    // file.
    MultiMap<PsiElement, JSObjectLiteralExpression> map = MultiMap.createLinkedSet();
    literals.forEach(it -> map.putValue(it.getContainingFile(), it));
    //noinspection SSBasedInspection
    return map.entrySet().stream()
      .map(entry -> parseConfig(entry.getKey(), entry.getValue()))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @NotNull
  private static Collection<JSObjectLiteralExpression> getConfigLiterals(@NotNull PsiElement context) {
    // Only literals indexed under SystemJSIndexingHandler.KEY within the context's resolve scope
    // are returned.
    Collection<PsiElement> elements = StubIndex.getElements(
      JSCustomStringIndex.KEY,
      SystemJSIndexingHandler.KEY,
      context.getProject(),
      JSResolveUtil.getResolveScope(context),
      PsiElement.class
    );
    //noinspection SSBasedInspection
    Collection<JSObjectLiteralExpression> collection = elements.stream()
      .map(el -> ObjectUtils.tryCast(el, JSObjectLiteralExpression.class))
      .filter(Objects::nonNull)
      .filter(el -> {
        // Literals with no virtual file, or in files judged to be library code, are skipped.
        VirtualFile configFile = PsiUtilCore.getVirtualFile(el);
        return configFile != null && !JSLibraryUtil.isProbableLibraryFile(configFile);
      })
      .collect(Collectors.toList());
    return collection;
  }

  private static SystemJSConfig parseConfig(PsiElement context, @NotNull Collection<JSObjectLiteralExpression> expressions) {
    // The cache is stored on the containing file, so all literals of one file share one computed
    // config.
    return CachedValuesManager.getManager(context.getProject())
      .getParameterizedCachedValue(context, CACHED_VALUE_KEY, CACHED_VALUE_PROVIDER, false, expressions);
  }

  @Nullable
  private static SystemJSConfig parseConfigImpl(@NotNull Collection<JSObjectLiteralExpression> expressions) {
    VirtualFile file = null;
    VirtualFile configFile = null;
    // The first literal with a baseURL decides the base directory and ends the loop; until one is
    // found, the directory of the first literal with a virtual file is used.
    for (JSObjectLiteralExpression expression : expressions) {
      configFile = PsiUtilCore.getVirtualFile(expression);
      if (configFile == null) continue;
      String url = getBaseURL(expression);
      if (url != null) {
        file = getBaseURLFile(configFile.getParent(), url);
        break;
      }
      if (file == null) {
        file = getBaseURLFile(configFile.getParent(), null);
      }
    }
    // Also null when no literal has a virtual file.
    if (file == null || configFile == null) {
      return null;
    }
    VirtualFile virtualFile = file;
    VirtualFile virtualConfigFile = configFile;
    Collection<SystemJSPathSubstitution> substitutions = getAllSubstitutions(expressions);
    // A config without any "paths" or "map" entries is dropped entirely.
    if (substitutions.isEmpty()) return null;
    return new SystemJSConfig() {
      @Override
      public VirtualFile getBaseURL() {
        return virtualFile;
      }

      @Override
      public VirtualFile rootDirectory() {
        // The directory holding the config file, whatever baseURL says.
        return virtualConfigFile.getParent();
      }

      @Override
      public Collection<SystemJSPathSubstitution> getMappings() {
        return substitutions;
      }
    };
  }

  @NotNull
  private static Collection<SystemJSPathSubstitution> getPathsSubstitutions(@NotNull Collection<JSObjectLiteralExpression> expressions) {
    Map<String, String> rawPaths = null;
    for (JSObjectLiteralExpression expression : expressions) {
      Map<String, String> values = getValues(expression, PATHS);
      if (values != null) {
        if (rawPaths == null) rawPaths = ContainerUtil.newHashMap();
        rawPaths.putAll(values);
      }
    }
    return convertToSubstitutions(rawPaths, SystemJSPathSubstitution.SystemJSPathSubstitutionType.PATH);
  }

  /**
   * Collects the rewritten "map" entries of every literal first, then appends all path entries;
   * when no literal has map entries the path collection is returned as is.
   */
  private static Collection<SystemJSPathSubstitution> getAllSubstitutions(@NotNull Collection<JSObjectLiteralExpression> expressions) {
    Collection<SystemJSPathSubstitution> result = null;
    Collection<SystemJSPathSubstitution> paths = getPathsSubstitutions(expressions);

    for (JSObjectLiteralExpression expression : expressions) {
      Collection<SystemJSPathSubstitution> substitutions = getAllSubstitutions(paths, expression);
      if (!substitutions.isEmpty()) {
        if (result == null) {
          result = ContainerUtil.newArrayList();
        }
        result.addAll(substitutions);
      }
    }

    if (result == null) return paths;
    result.addAll(paths);
    return result;
  }

  /**
   * For each "map" entry, finds the path substitution that best matches the mapping value and
   * rewrites the value through it; unmatched entries are kept unchanged, and with no paths the raw
   * mappings are converted directly.
   */
  private static Collection<SystemJSPathSubstitution> getAllSubstitutions(Collection<SystemJSPathSubstitution> paths,
                                                                          @NotNull JSObjectLiteralExpression expression) {
    Map<String, String> rawMappings = getValues(expression, MAPPINGS);
    Collection<SystemJSPathSubstitution> mappings;
    if (!paths.isEmpty() && rawMappings != null) {
      mappings = ContainerUtil.newArrayList();
      for (Map.Entry<String, String> entry : rawMappings.entrySet()) {
        String pattern = entry.getKey();
        String mapping = entry.getValue();

        Pair<SystemJSPathSubstitution, String> matchedElement = JSPathMappingsUtil.findMaxElementByPaths(mapping, paths);
        if (matchedElement == null) {
          mappings.add(new SystemJSPathSubstitution(pattern, mapping, SystemJSPathSubstitution.SystemJSPathSubstitutionType.MAP));
        }
        else {
          String newMapping = getSubstitutedString(mapping, matchedElement);
          mappings.add(new SystemJSPathSubstitution(pattern, newMapping, SystemJSPathSubstitution.SystemJSPathSubstitutionType.MAP));
        }
      }
    }
    else {
      mappings = convertToSubstitutions(rawMappings, SystemJSPathSubstitution.SystemJSPathSubstitutionType.MAP);
    }
    return mappings;
  }

  private static String getSubstitutedString(String stringToProcess,
                                             Pair<SystemJSPathSubstitution, String> matchedElement) {
    JSModulePathSubstitution matchedPattern = matchedElement.getFirst();
    String matchedStar = StringUtil.nullize(matchedElement.getSecond());

    String pattern = matchedPattern.getPattern();
    String patternExact = matchedStar != null ? pattern.replace("*", matchedStar) : pattern;

    // Only the first mapping of the matched path entry is used.
    String replaceBy = ContainerUtil.getFirstItem(matchedPattern.getMappings());
    assert replaceBy != null;
    String replaceByExact = matchedStar != null ? replaceBy.replace("*", matchedStar) : replaceBy;

    // Replaces every occurrence of the exact pattern, not only a prefix.
    return stringToProcess.replace(patternExact, replaceByExact);
  }

  @NotNull
  private static VirtualFile getBaseURLFile(VirtualFile file, @Nullable String baseURL) {
    assert file != null;
    // "/" and "." both mean the config file's own directory, as does a missing baseURL.
    if (baseURL == null || "/".equals(baseURL) || ".".equals(baseURL)) {
      return file;
    }
    else {
      // A baseURL that can't be resolved also falls back to the config file's directory.
      VirtualFile url = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(file, baseURL);
      return url == null ? file : url;
    }
  }

  @Nullable
  private static String getBaseURL(@NotNull JSObjectLiteralExpression expression) {
    JSProperty property = expression.findProperty(BASE_URL);
    if (property == null) return null;
    return getPropertyValueAsString(property);
  }

  @Nullable
  private static String getPropertyValueAsString(JSProperty property) {
    // Reads the literal's significant value, which SystemJSIndexingHandler keeps for literals
    // inside System.config objects, and strips its quotes.
    JSLiteralExpression expression = property.getLiteralExpressionInitializer();
    if (expression == null) return null;
    String significantValue = expression.getSignificantValue();
    return significantValue == null ? null : StringUtil.unquoteString(significantValue);
  }

  @Nullable
  private static Map<String, String> getValues(@NotNull JSObjectLiteralExpression expression, String propertyName) {
    JSProperty paths = expression.findProperty(propertyName);
    if (paths == null) return null;
    JSObjectLiteralExpression pathsExpression = paths.getObjectLiteralExpressionInitializer();
    if (pathsExpression == null) return null;
    JSProperty[] properties = pathsExpression.getProperties();
    if (properties.length == 0) return null;

    Map<String, String> result = ContainerUtil.newHashMap();
    for (JSProperty property : properties) {
      String name = property.getName();
      String value = getPropertyValueAsString(property);
      if (StringUtil.isEmptyOrSpaces(name) || StringUtil.isEmptyOrSpaces(value)) {
        continue;
      }
      result.put(name, value);
    }

    return result;
  }

  @NotNull
  private static Collection<SystemJSPathSubstitution> convertToSubstitutions(@Nullable Map<String, String> elements,
                                                                             @NotNull SystemJSPathSubstitution.SystemJSPathSubstitutionType type) {
    if (elements == null) return ContainerUtil.emptyList();

    return ContainerUtil.map(elements.entrySet(), entry -> new SystemJSPathSubstitution(entry.getKey(), entry.getValue(), type));
  }
}

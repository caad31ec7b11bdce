/*
 * Base class for Sass extensions plugged in through an extension point, with static helpers that
 * combine data from all registered extensions. Subclasses say which modules they apply to, and
 * supply their custom functions, the Ruby modules holding function extensions, and their
 * stylesheet roots. Function lookup merges two sources: the Ruby integration helper's scoped
 * search, and the custom functions of each extension available in the relevant module. Completion
 * of extension functions is handed to that helper in full.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

public abstract class SassExtension {
  public static final ExtensionPointName<SassExtension>EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.sass.extension");

  private static final String SASS_SCRIPT_FUNCTIONS_MODULE = "Sass::Script::Functions";

  public abstract String getName();

  @NotNull
  public static Set<String> getAppropriateRubyModules() {
    // Seeded with the built-in Sass functions module so the result is never empty; the set also
    // drops modules named by several extensions.
    Set<String> modules = ContainerUtil.newHashSet(SASS_SCRIPT_FUNCTIONS_MODULE);
    // A null module turns off the availability filter, so every registered extension contributes
    // its modules.
    for (SassExtension extension : getAllExtensions(null)) {
      modules.addAll(extension.getRubyModulesWithFunctionExtensions());
    }
    //noinspection ConstantConditions
    return modules;
  }

  @NotNull
  public static Collection<SassExtension> getAllExtensions(@Nullable Module locationModule) {
    // Extensions are kept in the order the extension point returns them.
    Collection<SassExtension> result = ContainerUtil.newLinkedList();
    for (SassExtension extension : EXTENSION_POINT_NAME.getExtensions()) {
      if (locationModule == null || extension.isAvailableInModule(locationModule)) result.add(extension);
    }
    //noinspection ConstantConditions
    return result;
  }

  @NotNull
  public static Collection<SassExtensionFunctionInfo> findExtensionFunctionInfos(@NotNull String name, 
                                                                                 @Nullable PsiElement position, 
                                                                                 @Nullable Module moduleOfElement) {

    final Collection<SassExtensionFunctionInfo> result = ContainerUtil.newArrayList();
    // With a module, the scope is built from the module and the position's file. Without one, the
    // scope comes from the position and the module is looked up from its file. When both are null,
    // an empty collection is returned.
    if (moduleOfElement != null) {
      PsiFile file = position != null ? position.getContainingFile() : null;
      result.addAll(SassRubyIntegrationHelper.getInstance()
        .findExtensionFunctions(name, moduleOfElement.getProject(),
                                                              CssUtil.getCompletionAndResolvingScopeForModule(
                                                                               moduleOfElement, file)));
      result.addAll(findCustomFunctions(name, moduleOfElement));        
    } else if (position != null) {
      result.addAll(SassRubyIntegrationHelper.getInstance()
                      .findExtensionFunctions(name, position.getProject(), CssUtil.getCompletionAndResolvingScopeForElement(position)));
      // The parameter is reassigned here; if no module is found, only the helper's results are
      // returned.
      moduleOfElement = ModuleUtilCore.findModuleForPsiElement(position.getContainingFile());
      if (moduleOfElement != null) {
        result.addAll(findCustomFunctions(name, moduleOfElement));
      }
    }
    //noinspection ConstantConditions
    return result;
  }

  /**
   * Consulted by getAllExtensions whenever a module is given.
   */
  protected abstract boolean isAvailableInModule(@NotNull Module module);

  @Nullable
  public abstract SassExtensionFunctionInfo findCustomFunctionByName(@NotNull String name);
  
  @NotNull
  public abstract Collection<SassExtensionFunctionInfo> getCustomFunctions();
  
  @NotNull
  public abstract Collection<String> getRubyModulesWithFunctionExtensions();
  
  public static void fillCompletionResultWithExtensionFunctions(@NotNull PsiElement position, @NotNull CompletionResultSet result) {
    SassRubyIntegrationHelper
      .getInstance()
      .fillCompletionResultWithExtensionFunctions(result, position.getProject(),
                                                  CssUtil.getCompletionAndResolvingScopeForElement(position));
  }
  
  @NotNull
  public abstract Collection<? extends VirtualFile> getStylesheetsRoots(@NotNull Module module);

  @NotNull
  private static Collection<SassExtensionFunctionInfo> findCustomFunctions(@NotNull String name, @NotNull Module module) {
    // Normalized once, so every extension is asked with the same form of the name.
    name = SASSSCSSLangUtil.normalizeName(name);
    final Collection<SassExtensionFunctionInfo> result = ContainerUtil.newLinkedList();

    for (SassExtension sassExtension : SassExtension.getAllExtensions(module)) {
      // Each extension yields at most one match, and null means it has no function by that name.
      final SassExtensionFunctionInfo customFunctionInfo = sassExtension.findCustomFunctionByName(name);      
      if (customFunctionInfo != null) result.add(customFunctionInfo);
    }
    //noinspection ConstantConditions
    return result;
  }
  
}

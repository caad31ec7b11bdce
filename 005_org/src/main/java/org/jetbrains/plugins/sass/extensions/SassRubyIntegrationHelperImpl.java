/*
 * Default helper implementation: extension functions come from a file-based index, and the Compass
 * extension comes from the extension point. Every Ruby query answers false, so no Ruby plugin,
 * Ruby module or installed gem is ever reported.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

public class SassRubyIntegrationHelperImpl extends SassRubyIntegrationHelper{
  @Override
  public void fillCompletionResultWithExtensionFunctions(@NotNull CompletionResultSet resultSet,
                                                         @NotNull Project project,
                                                         @NotNull GlobalSearchScope scope) {
    FileBasedIndex index = FileBasedIndex.getInstance();
    // All keys in the project are fetched regardless of the prefix; the prefix is only handed on
    // to each lookup item.
    final Collection<String> allKeys = index.getAllKeys(SassExtensionFunctionsIndex.ID, project);

    String prefix = resultSet.getPrefixMatcher().getPrefix();
    for (final String key : allKeys) {
      // A null file filter means values from any file in the scope are processed. Each value
      // becomes one lookup item, and returning true continues to the next value.
      index.processValues(SassExtensionFunctionsIndex.ID, key, null, new FileBasedIndex.ValueProcessor<SassExtensionFunctionInfo>() {
        @Override
        public boolean process(VirtualFile file, SassExtensionFunctionInfo value) {
          resultSet.addElement(SASSSCSSLangUtil.createCustomFunctionLookupItem(value, prefix));
          return true;
        }
      }, scope);
    }
  }

  @Override
  @NotNull
  public Collection<? extends SassExtensionFunctionInfo> findExtensionFunctions(@NotNull String name, 
                                                                                @NotNull Project project,
                                                                                @NotNull GlobalSearchScope scope) {
    // Delegates to the index's static find, which is given only the name and the scope.
    return SassExtensionFunctionsIndex.find(name, scope);
  }

  @Override
  @NotNull
  public CompassSassExtension getCompassExtension() {
    // Found on the extension point by its class.
    CompassSassExtension extension = SassExtension.EXTENSION_POINT_NAME.findExtension(CompassSassExtension.class);
    //noinspection ConstantConditions
    return extension;
  }

  @Override
  public boolean hasRubyPlugin() {
    // Fixed at false in this implementation, as are the module and gem checks below.
    return false;
  }

  @Override
  public boolean isRubyModule(@NotNull Module module) {
    return false;
  }

  @Override
  public boolean isGemInstalled(@NotNull String gemNameOrUrl, @NotNull Module module) {
    return false;
  }
}

/*
 * Offers the names of excluded files that still resolve to by-name navigation, but only when
 * non-project items are requested. getNames lists those file names, and getItemsByName maps files
 * with an exactly matching name to PSI files. Both go through getExcludedPlainFiles, which may
 * rewrite the stored path list as a side effect.
 */
package com.intellij.lang.typescript.settings.exclude;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

public class TypeScriptGeneratedFilesNamesContributor implements ChooseByNameContributor {

  public @NotNull
  String[] getNames(Project project, boolean includeNonProjectItems) {
    if (!includeNonProjectItems) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }

    final TypeScriptExcludeManager filesManager = TypeScriptExcludeManager.getInstance(project);
    if (filesManager == null) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }

    // Two excluded files with the same name in different folders give that name twice here.
    String[] names = filesManager.getExcludedPlainFiles().stream()
      .map(el -> el.getName())
      .filter(el -> el != null)
      .toArray(String[]::new);
    return names;
  }

  @Override
  public @NotNull
  NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    if (!includeNonProjectItems) {
      return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;
    }

    final TypeScriptExcludeManager filesManager = TypeScriptExcludeManager.getInstance(project);
    if (filesManager == null) {
      return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;
    }
    final PsiManager manager = PsiManager.getInstance(project);

    // Matching is an exact, case-sensitive comparison on the file name, and a file that PsiManager
    // cannot load is left out.
    NavigationItem[] items = filesManager.getExcludedPlainFiles().stream()
      .filter(el -> name.equals(el.getName()))
      .map(el -> manager.findFile(el))
      .filter(el -> el != null)
      .toArray(NavigationItem[]::new);
    return items;
  }
}

// Stand-in for the host IDE's platform: gives the names and items of a "go to" list (gotoSymbolContributor, implementation=...).
package com.intellij.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

public interface ChooseByNameContributor {
  ExtensionPointName<ChooseByNameContributor> SYMBOL_EP_NAME = ExtensionPointName.create("com.intellij.gotoSymbolContributor");
  ExtensionPointName<ChooseByNameContributor> CLASS_EP_NAME = ExtensionPointName.create("com.intellij.gotoClassContributor");

  String[] getNames(Project project, boolean includeNonProjectItems);

  NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems);
}

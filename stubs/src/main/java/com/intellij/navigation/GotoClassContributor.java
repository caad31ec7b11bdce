// Stand-in for the host IDE's platform: a "go to" contributor whose items have qualified names.
package com.intellij.navigation;

public interface GotoClassContributor extends ChooseByNameContributor {
  String getQualifiedName(NavigationItem item);

  String getQualifiedNameSeparator();
}

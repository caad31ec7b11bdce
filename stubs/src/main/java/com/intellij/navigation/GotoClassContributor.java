// Stand-in for the host IDE's platform: a "go to" contributor whose items have qualified names.
package com.intellij.navigation;

public interface GotoClassContributor extends ChooseByNameContributor {
  String getQualifiedName(NavigationItem item);

  String getQualifiedNameSeparator();

  /** The language of the items (the list's language filter), null for any. */
  default com.intellij.lang.Language getElementLanguage() { return null; }
}

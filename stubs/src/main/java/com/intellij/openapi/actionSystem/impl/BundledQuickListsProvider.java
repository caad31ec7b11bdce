// Stand-in for the host IDE's platform: what a part registers (bundledQuickListsProvider) to ship quick lists (XML resources).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface BundledQuickListsProvider {
  ExtensionPointName<BundledQuickListsProvider> EP_NAME = ExtensionPointName.create("com.intellij.bundledQuickListsProvider");

  /** Resource paths of the lists, e.g. "/quickLists/My.xml". */
  String[] getBundledListsRelativePaths();
}

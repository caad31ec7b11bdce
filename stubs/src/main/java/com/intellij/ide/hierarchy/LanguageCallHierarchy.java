// Stand-in for the host IDE's platform: the call hierarchy providers of the languages (callHierarchyProvider).
package com.intellij.ide.hierarchy;

import com.intellij.lang.LanguageExtension;

public final class LanguageCallHierarchy extends LanguageExtension<HierarchyProvider> {
  public static final LanguageCallHierarchy INSTANCE = new LanguageCallHierarchy();

  private LanguageCallHierarchy() {
    super("com.intellij.callHierarchyProvider");
  }
}

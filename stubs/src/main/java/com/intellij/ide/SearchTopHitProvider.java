// Stand-in for the host IDE's platform: adds top hits (actions, options) to Search Everywhere for a typed pattern.
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

public interface SearchTopHitProvider {
  ExtensionPointName<SearchTopHitProvider> EP_NAME = ExtensionPointName.create("com.intellij.search.topHitProvider");

  void consumeTopHits(String pattern, Consumer<Object> collector, Project project);
}

// Stand-in for the host IDE's platform: a language's hierarchy (callHierarchyProvider): the element the view starts at, and its browser.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

public interface HierarchyProvider {
  /** The element the hierarchy starts at (from the caret or the selection), or null where there is none. */
  PsiElement getTarget(DataContext dataContext);

  HierarchyBrowser createHierarchyBrowser(PsiElement target);

  /** Called once the browser is shown in the Hierarchy tool window. */
  void browserActivated(HierarchyBrowser hierarchyBrowser);
}

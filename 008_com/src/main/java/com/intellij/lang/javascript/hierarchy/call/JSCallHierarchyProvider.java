/*
 * Connects the JavaScript call hierarchy to the IDE: getTarget picks an element from the data
 * context and keeps only functions and fields holding function expressions, createHierarchyBrowser
 * wraps it in a browser, and activation switches to the caller view.
 */
package com.intellij.lang.javascript.hierarchy.call;

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase;
import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSCallHierarchyProvider implements HierarchyProvider {
  @Override
  public JSPsiElementBase getTarget(@NotNull final DataContext dataContext) {
    final JSPsiElementBase candidate = JSHierarchyUtils.getJSFunction(dataContext);
    if (JSHierarchyUtils.isAcceptableForFunctionHierarchy(candidate)) {
      return candidate;
    }
    return null;
  }

  @NotNull
  public HierarchyBrowser createHierarchyBrowser(@NotNull final PsiElement target) {
    // The cast depends on the target having passed getTarget.
    return new JSCallHierarchyBrowser(target.getProject(), (JSPsiElementBase)target);
  }

  public void browserActivated(@NotNull HierarchyBrowser hierarchyBrowser) {
    ((JSCallHierarchyBrowser)hierarchyBrowser).changeView(CallHierarchyBrowserBase.CALLER_TYPE);
  }

}

// Stand-in for the host IDE's platform: the call hierarchy's browser: the views of a method's callers and callees.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class CallHierarchyBrowserBase extends HierarchyBrowserBaseEx {
  public static final String CALLEE_TYPE = "Callee Methods";
  public static final String CALLER_TYPE = "Caller Methods";

  protected CallHierarchyBrowserBase(Project project, PsiElement method) {
    super(project, method);
  }

  /** The tree's "base on this method": re-roots the view at the selected node (the start has no keyboard: not performed here). */
  protected static class BaseOnThisMethodAction extends AnAction {
    public BaseOnThisMethodAction() {
      super("Base on This Method");
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
  }
}

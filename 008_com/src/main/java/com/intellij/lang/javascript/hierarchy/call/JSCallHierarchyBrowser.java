/*
 * Shows callers and callees of a JavaScript element as two Swing trees. createTrees builds one
 * tree per view, sharing a popup menu and a re-rooting shortcut. createHierarchyTreeStructure then
 * fills a view with the caller or callee tree structure for the current scope. The descriptor
 * hooks map a node back to its enclosing element for hierarchy work and to its target element for
 * opening the file.
 */
package com.intellij.lang.javascript.hierarchy.call;

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.PopupHandler;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCallHierarchyBrowser extends CallHierarchyBrowserBase {
  /**
   * Reports view type names that createHierarchyTreeStructure does not recognise.
   */
  private static final Logger LOG = Logger.getInstance("#com.intellij.lang.javascript.hierarchy.call.JSCallHierarchyBrowser");

  public JSCallHierarchyBrowser(final Project project, final JSPsiElementBase method) {
    super(project, method);
  }

  protected void createTrees(@NotNull final Map<String, JTree> type2TreeMap) {
    // One popup action group serves both trees.
    final ActionGroup group = ((ActionGroup)ActionManager.getInstance().getAction("CallHierarchyPopupMenu"));

    final JTree tree1 = createTree(false);
    PopupHandler.installPopupHandler(tree1, group, "CallHierarchyViewPopup", ActionManager.getInstance());
    // One action instance is bound in each tree to the shortcut of the CallHierarchy action, so
    // pressing that shortcut in either tree triggers it.
    BaseOnThisMethodAction baseOnThisMethodAction = new BaseOnThisMethodAction();
    baseOnThisMethodAction.registerCustomShortcutSet(ActionManager.getInstance().getAction("CallHierarchy").getShortcutSet(), tree1);

    type2TreeMap.put(CALLEE_TYPE, tree1);

    final JTree tree2 = createTree(false);
    PopupHandler.installPopupHandler(tree2, group, "CallHierarchyViewPopup", ActionManager.getInstance());
    baseOnThisMethodAction.registerCustomShortcutSet(ActionManager.getInstance().getAction("CallHierarchy").getShortcutSet(), tree2);

    type2TreeMap.put(CALLER_TYPE, tree2);
  }

  /**
   * Accepts any JavaScript PSI element, which is wider than the check the provider applies when
   * choosing a target.
   */
  protected boolean isApplicableElement(@NotNull final PsiElement element) {
    return element instanceof JSPsiElementBase;
  }

  protected HierarchyTreeStructure createHierarchyTreeStructure(@NotNull String typeName, @NotNull PsiElement psiElement) {
    if (CALLER_TYPE.equals(typeName)) {
      return new JSCallerMethodsTreeStructure(myProject, psiElement, getCurrentScopeType());
    }
    else if (CALLEE_TYPE.equals(typeName)) {
      return new JSCalleeMethodsTreeStructure(myProject, psiElement, getCurrentScopeType());
    }
    else {
      // An unknown type name is logged as an error and yields no tree structure.
      LOG.error("unexpected type: " + typeName);
      return null;
    } 
  }

  protected Comparator<NodeDescriptor> getComparator() {
    return JSHierarchyUtils.getComparator(myProject);
  }

  protected PsiElement getElementFromDescriptor(@NotNull final HierarchyNodeDescriptor descriptor) {
    // Descriptors of other kinds map to null.
    if (descriptor instanceof JSCallHierarchyNodeDescriptor) {
      final JSCallHierarchyNodeDescriptor nodeDescriptor = ((JSCallHierarchyNodeDescriptor)descriptor);
      return nodeDescriptor.getEnclosingElement();
    }
    return null;
  }

  @Nullable
  protected PsiElement getOpenFileElementFromDescriptor(@NotNull final HierarchyNodeDescriptor descriptor) {
    if (descriptor instanceof JSCallHierarchyNodeDescriptor) {
      final JSCallHierarchyNodeDescriptor nodeDescriptor = ((JSCallHierarchyNodeDescriptor)descriptor);
      // Navigation uses the target element, which can differ from the enclosing element used for
      // the hierarchy itself.
      return nodeDescriptor.getTargetElement();
    }
    return null;
  }
}

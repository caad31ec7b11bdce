package com.intellij.lang.javascript.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ArrayUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The callers of a function: each function (or file) holding a reference to it, once, counting its references.
 */
public final class JSCallerMethodsTreeStructure extends HierarchyTreeStructure {
  private final String myScopeType;

  public JSCallerMethodsTreeStructure(Project project, PsiElement method, String scopeType) {
    // The root holds the callee itself, not a reference, so it stands for the method and opens
    // there.
    super(project, new JSCallHierarchyNodeDescriptor(project, null, method, true, false));
    myScopeType = scopeType;
  }

  @NotNull
  @Override
  protected Object[] buildChildren(@NotNull HierarchyNodeDescriptor descriptor) {
    PsiElement enclosingElement = ((JSCallHierarchyNodeDescriptor)descriptor).getEnclosingElement();
    // A node whose enclosing element is not acceptable as a method tree element gets no children,
    // which ends the tree there.
    if (!JSHierarchyUtils.isAcceptableMethodTreeElement(enclosingElement)) return ArrayUtil.EMPTY_OBJECT_ARRAY;
    // Scope is always checked against the root method's class, at every level of the tree.
    PsiElement baseMethod = ((JSCallHierarchyNodeDescriptor)getBaseDescriptor()).getTargetElement();
    JSClass baseClass = JSResolveUtil.getClassOfContext(baseMethod);

    Map<PsiElement, JSCallHierarchyNodeDescriptor> callers = new LinkedHashMap<>();
    // Searched over the whole project and its libraries; the scope type narrows the hits
    // afterwards.
    for (PsiReference reference : ReferencesSearch.search(enclosingElement, GlobalSearchScope.allScope(myProject)).findAll()) {
      PsiElement element = reference.getElement();
      if (!isInScope(baseClass, element, myScopeType)) continue;
      JSCallHierarchyNodeDescriptor node = new JSCallHierarchyNodeDescriptor(myProject, descriptor, element, false, true);
      // Keyed by enclosing element: three calls from bar() give one "bar()" node counting 3
      // usages.
      JSCallHierarchyNodeDescriptor existing = callers.get(node.getEnclosingElement());
      if (existing != null) existing.incrementUsageCount();
      else callers.put(node.getEnclosingElement(), node);
    }
    // The LinkedHashMap keeps callers in the order the search found them.
    return callers.values().toArray();
  }
}

/*
 * Builds the callee tree. A node's children are the targets of calls inside the body of the
 * function it stands for, followed by functions that override or implement it, all filtered by
 * scope relative to the root's class. Repeated calls to the same target merge into one node whose
 * usage count grows.
 */
package com.intellij.lang.javascript.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.search.JSFunctionsSearch;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class JSCalleeMethodsTreeStructure extends HierarchyTreeStructure {
  private final String myScopeType;

  public JSCalleeMethodsTreeStructure(Project project, PsiElement methodOrOwner, String scopeType) {
    // The root descriptor has no parent and wraps the element the tree was opened on.
    super(project, new JSCallHierarchyNodeDescriptor(project, null, methodOrOwner, true, false));
    myScopeType = scopeType;
  }

  @NotNull
  protected final Object[] buildChildren(@NotNull final HierarchyNodeDescriptor descriptor) {
    final PsiElement enclosingElement = ((JSCallHierarchyNodeDescriptor)descriptor).getEnclosingElement();
    // Only functions and fields can have children; any other node is a leaf.
    if (!JSHierarchyUtils.isAcceptableMethodTreeElement(enclosingElement)) return ArrayUtil.EMPTY_OBJECT_ARRAY;

    final ArrayList<PsiElement> jsSourceElements = new ArrayList<>();
    final JSFunctionItem item = JSPsiImplUtils.calculatePossibleFunction(enclosingElement, null, false);
    // If the element yields no concrete function, for example a field whose value is not one, the
    // node stays a leaf.
    if (!(item instanceof JSFunction)) return ArrayUtil.EMPTY_OBJECT_ARRAY;

    final JSBlockStatement block = ((JSFunction)item).getBlock();
    // A function without a body gets no call children but can still receive overriding or
    // implementing functions below.
    if (block != null) {
      visitor(block, jsSourceElements);
    }
    // Scope is always judged against the class of the tree's root target, not the class of the
    // node being expanded.
    final PsiElement baseMethod = ((JSCallHierarchyNodeDescriptor)getBaseDescriptor()).getTargetElement();
    final JSClass baseClass = JSResolveUtil.getClassOfContext(baseMethod);

    final HashMap<PsiElement,JSCallHierarchyNodeDescriptor> methodToDescriptorMap = new HashMap<>();
    final ArrayList<JSCallHierarchyNodeDescriptor> result = new ArrayList<>();

    for (PsiElement element : jsSourceElements) {
      if (!isInScope(baseClass, element, myScopeType)) continue;

      // Keyed by resolved target, so three calls to foo in one body produce a single node whose
      // usage count is incremented twice.
      JSCallHierarchyNodeDescriptor d = methodToDescriptorMap.get(element);
      
      if (d == null) {
        d = new JSCallHierarchyNodeDescriptor(myProject, descriptor, element, false, false);
        methodToDescriptorMap.put(element, d);
        result.add(d);
      } else {
        d.incrementUsageCount();
      }
    }
    
    final JSClass jsClass = JSResolveUtil.getClassOfContext(enclosingElement);
    if (jsClass != null) {
      JSFunction[] overridingOrImplementingMethods = JSFunction.EMPTY_ARRAY;
      // Interface methods list their implementations; methods of other classes list their
      // overrides.
      if (jsClass.isInterface() && enclosingElement instanceof JSFunction) {
        overridingOrImplementingMethods = JSFunctionsSearch.searchImplementingFunctions((JSFunction)enclosingElement, true).toArray(JSFunction.EMPTY_ARRAY);
      }
      else if (enclosingElement instanceof JSFunction) {
        overridingOrImplementingMethods = JSFunctionsSearch.searchOverridingFunctions((JSFunction)enclosingElement, true).toArray(JSFunction.EMPTY_ARRAY);
      }
      for (JSFunction jsFunction : overridingOrImplementingMethods) {
        if (isInScope(baseClass, jsFunction, myScopeType)) {
          final JSCallHierarchyNodeDescriptor node = new JSCallHierarchyNodeDescriptor(myProject, descriptor, jsFunction, false, false);
          // Relies on descriptor equality to avoid adding a function already present in the list.
          if (!result.contains(node)) result.add(node);
        }
      }
    }
    
    // Callees appear in the order the visitor recorded them, followed by overriding or
    // implementing functions.
    return ArrayUtil.toObjectArray(result);
  }

  /**
   * Depth-first and post-order, so calls nested in arguments are recorded first: a(b()) records b,
   * then a. It also descends into nested function expressions, so calls inside callbacks count as
   * callees of the outer function, and calls that resolve to nothing are dropped.
   */
  private static void visitor(PsiElement psiElement, ArrayList<PsiElement> methods) {
    final PsiElement[] children = psiElement.getChildren();
    for (PsiElement child : children) {
      visitor(child, methods);

      if (child instanceof JSCallExpression) {
        final PsiElement element = JSHierarchyUtils.getJSFunctionOrClass((JSCallExpression)child);
        if (element != null) {
          methods.add(element);
        }
      }
    }
  }
}

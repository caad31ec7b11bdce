package com.intellij.lang.javascript.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the JavaScript call hierarchy. Its element is either the function (or class) called, or, for a caller node, the
 * reference that calls: then the node stands for the function (else the file) around that reference and opens at the
 * reference. Two nodes are equal when they stand for the same element.
 */
public final class JSCallHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  private final boolean myNavigateToReference;
  /**
   * Starts at 1: the node's own reference counts as the first usage.
   */
  private int myUsageCount = 1;

  public JSCallHierarchyNodeDescriptor(Project project, @Nullable NodeDescriptor<?> parentDescriptor, PsiElement element,
                                       boolean isBase, boolean navigateToReference) {
    super(project, parentDescriptor, element, isBase);
    myNavigateToReference = navigateToReference;
  }

  /** The function, variable or file the node stands for. */
  public PsiElement getEnclosingElement() {
    PsiElement element = getPsiElement();
    // A callee node, or a node with no element, stands for its element as it is.
    if (!myNavigateToReference || element == null) return element;
    PsiElement enclosing = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    // A call outside any function is attributed to its file.
    return enclosing != null ? enclosing : element.getContainingFile();
  }

  /** The element the node opens at: the calling reference, or the function itself. */
  public PsiElement getTargetElement() {
    return getPsiElement();
  }

  public void incrementUsageCount() {
    myUsageCount++;
  }

  @Override
  public boolean update() {
    // Kept to tell the tree whether the shown text changed.
    String old = myText;
    PsiElement enclosing = getEnclosingElement();
    StringBuilder text = new StringBuilder();
    if (enclosing instanceof PsiFile) {
      text.append(((PsiFile)enclosing).getName());
    }
    else if (enclosing != null) {
      String name = enclosing instanceof PsiNamedElement ? ((PsiNamedElement)enclosing).getName() : null;
      // A nameless function or element is shown as "<anonymous>".
      text.append(name != null ? name : "<anonymous>");
      if (enclosing instanceof JSFunction) text.append("()");
      PsiFile file = enclosing.getContainingFile();
      if (file != null) text.append(" (").append(file.getName()).append(')');
    }
    // Only repeated references are counted: "foo() (a.js) (3 usages)".
    if (myUsageCount > 1) text.append(" (").append(myUsageCount).append(" usages)");
    myText = text.toString();
    // True only when the text differs from before.
    return !myText.equals(old);
  }

  @Override
  public boolean equals(Object o) {
    // Equal by enclosing element, not by reference: two calls from the same function make equal
    // nodes.
    return o instanceof JSCallHierarchyNodeDescriptor && Objects.equals(getEnclosingElement(), ((JSCallHierarchyNodeDescriptor)o).getEnclosingElement());
  }

  @Override
  public int hashCode() {
    // Must hash the same element equals compares, or equal nodes would land in different buckets.
    return Objects.hashCode(getEnclosingElement());
  }
}

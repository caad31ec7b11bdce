package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function expression "function [name](...) {...}" or an arrow function.
 */
public class JSFunctionExpressionImpl<T extends JSFunctionStubBase<?>> extends JSFunctionBaseImpl<T> implements JSFunctionExpression {
  public JSFunctionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSFunctionExpressionImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSFunctionExpression(this);
  }

  /** The declaration the function is the initializer of ("var f = function() {}"). */
  @Nullable
  @Override
  public JSQualifiedNamedElement getElementAssignedTo() {
    PsiElement parent = getParent();
    // A function parent is excluded: it contains this one as a nested expression rather than being
    // a declaration it initializes.
    return parent instanceof JSQualifiedNamedElement && !(parent instanceof com.intellij.lang.javascript.psi.JSFunction)
           ? (JSQualifiedNamedElement)parent : null;
  }

  /**
   * Renames the function: its own name where it has one, else what holds it: the variable or property it initializes, the name an
   * assignment gives it ("f = function() {}").
   */
  @Override
  public PsiElement setName(@NotNull String name) throws com.intellij.util.IncorrectOperationException {
    PsiElement parent = getParent();
    // A function with its own name takes the plain rename: "var f = function g() {}" renames g,
    // not f.
    if (getNameIdentifier() != null) return super.setName(name);
    if (parent instanceof com.intellij.lang.javascript.psi.JSVariable || parent instanceof com.intellij.lang.javascript.psi.JSProperty) {
      ((com.intellij.psi.PsiNamedElement)parent).setName(name);
      // Returns this, not the renamed parent, as the element standing for the function.
      return this;
    }
    if (parent instanceof com.intellij.lang.javascript.psi.JSAssignmentExpression) {
      PsiElement target = ((com.intellij.lang.javascript.psi.JSAssignmentExpression)parent).getLOperand();
      // Only a plain reference on the left ("x = function() {}", "a.b = function() {}") is renamed
      // here. Other targets fall through to the default rename.
      if (target instanceof com.intellij.lang.javascript.psi.JSDefinitionExpression &&
          ((com.intellij.lang.javascript.psi.JSDefinitionExpression)target).getExpression() instanceof com.intellij.lang.javascript.psi.JSReferenceExpression) {
        ((com.intellij.lang.javascript.psi.JSReferenceExpression)((com.intellij.lang.javascript.psi.JSDefinitionExpression)target).getExpression())
          .handleElementRename(name);
        return this;
      }
    }
    return super.setName(name);
  }

  @Nullable
  @Override
  public PsiElement getOwnNameIdentifier() {
    return getNameIdentifier();
  }
}

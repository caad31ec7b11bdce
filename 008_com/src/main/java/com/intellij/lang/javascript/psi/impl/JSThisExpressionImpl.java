/*
 * Models a this expression as a soft reference to itself, resolving to whatever this denotes at
 * that point. resolve first climbs through enclosing TypeScript functions, without crossing a
 * class, and asks TypeScriptUtil to evaluate this for the first non-arrow function. Failing that,
 * it uses the context element from JSContextResolver, and when that is a class and the expression
 * is called, as in this(args), it returns the matching constructor if one is found. Rename and
 * bind leave the element unchanged.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSSuperExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSThisExpressionImpl extends JSExpressionImpl implements JSThisExpression {
  /**
   * Lazily filled cache holding this element as its only reference.
   */
  PsiReference[] myReferences;

  public JSThisExpressionImpl(final IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSThisExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override
  @NotNull
  public PsiReference[] getReferences() {
    PsiReference[] references;

    if (myReferences != null) {
      references = myReferences;
    } else {
      // The one-element array is created on the first call and reused afterwards.
      myReferences = references = new PsiReference[] {this};
    }
    return references;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return this;
  }

  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // Covers the whole expression text, for example 0 to 4 for this.
    return new TextRange(0, getTextLength());
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final PsiElement resolvedByFunction = resolveByFunction();
    if (resolvedByFunction != null) {
      return resolvedByFunction;
    }
    PsiElement element = JSContextResolver.findContextElement(this);
    if (element instanceof JSClass) {
      PsiElement parent = getParent();
      // A call such as this(args) selects a constructor through findConstructorInClass, and when
      // none is found the class itself is returned.
      if (parent instanceof JSCallExpression) {
        PsiElement ctor = JSSuperExpressionImpl.findConstructorInClass((JSClass)element, (JSCallExpression)parent, this);
        if (ctor != null) {
          return ctor;
        }
      }
    }
    return element;
  }

  private PsiElement resolveByFunction() {
    // Arrow functions take this from their surroundings, so the loop skips them and climbs until a
    // regular function is found or a class boundary stops the search.
    TypeScriptFunction parentFunction = PsiTreeUtil.getParentOfType(this, TypeScriptFunction.class, true, JSClass.class);
    while (parentFunction != null) {
      if (!parentFunction.isArrowFunction()) {
        return TypeScriptUtil.evaluateThisFromFunction(parentFunction, this);
      }
      parentFunction = PsiTreeUtil.getParentOfType(parentFunction, TypeScriptFunction.class, true, JSClass.class);
    }

    return null;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // A this keyword has no name to rename or target to rebind, so the element is returned as is.
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return this;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Compares identity with a fresh resolve on each call.
    return resolve() == element;
  }

  @Override
  public boolean isSoft() {
    // As a soft reference, failing to resolve is not reported as an error.
    return true;
  }
}

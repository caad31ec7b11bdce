package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The parameter name of a JSDoc "@param" tag: it names a parameter of the documented function. */
public class JSDocParamReference extends PsiReferenceBase<PsiElement> {
  public JSDocParamReference(@NotNull PsiElement tagValue, @NotNull TextRange range) {
    super(tagValue, range);
  }

  /** The function the comment documents, or null. */
  @Nullable
  public JSFunction getDocumentedFunction() {
    JSDocComment comment = com.intellij.psi.util.PsiTreeUtil.getParentOfType(getElement(), JSDocComment.class);
    // The documented declaration is taken to be the comment's next sibling, skipping whitespace.
    PsiElement owner = comment == null ? null : comment.getNextSibling();
    while (owner instanceof com.intellij.psi.PsiWhiteSpace) owner = owner.getNextSibling();
    // Null when nothing follows the comment; a function that follows is returned itself.
    if (owner == null || owner instanceof JSFunction) return (JSFunction)owner;
    // Otherwise the first function anywhere inside the following element, or null if it holds
    // none.
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(owner, JSFunction.class);
  }

  @Override
  public PsiElement resolve() {
    JSFunction function = getDocumentedFunction();
    if (function == null) return null;
    for (JSParameterListElement parameter : function.getParameters()) {
      // Exact match of the reference's text against the parameter name; the first match wins.
      if (getValue().equals(parameter.getName())) return parameter;
    }
    return null;
  }
}

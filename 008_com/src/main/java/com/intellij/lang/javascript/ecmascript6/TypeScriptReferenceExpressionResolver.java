package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves the references of TypeScript files (and of the ES6 dialects, Flow's types): as in JavaScript, except that a primitive
 * type keyword named as a type ("string", "number", "boolean", "bigint", "undefined", ...) resolves to itself, as an unresolved
 * "undefined" does.
 */
public class TypeScriptReferenceExpressionResolver extends JSReferenceExpressionResolver {
  public TypeScriptReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl expression, boolean ignorePerformanceLimits) {
    super(expression, ignorePerformanceLimits);
  }

  @NotNull
  @Override
  public ResolveResult[] resolve(@NotNull JSReferenceExpressionImpl expression, boolean incompleteCode) {
    // A primitive type keyword resolves to a dummy result for the reference itself, without
    // running the JavaScript resolve.
    if (isPrimitiveTypeKeyword()) return dummyResult(myRef);
    return super.resolve(expression, incompleteCode);
  }

  private boolean isPrimitiveTypeKeyword() {
    // Only an unqualified name making up a whole single type counts; a qualified name, or one with
    // no parent, never does.
    if (myQualifier != null || myParent == null || myParent.getNode().getElementType() != TypeScriptElementTypes.SINGLE_TYPE) return false;
    PsiElement name = myRef.getReferenceNameElement();
    // Decided by the name token's element type, not its text.
    return name != null && JSKeywordSets.PRIMITIVE_TYPES.contains(name.getNode().getElementType());
  }
}

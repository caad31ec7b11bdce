package com.intellij.lang.javascript.frameworks.gcl;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The namespace named in "goog.require('a.b')": it resolves to the "goog.provide('a.b')" declarations (implicit
 * elements of Closure, user string "gcl").
 */
public class JSGclModuleReference extends PsiPolyVariantReferenceBase<JSLiteralExpression> {
  public static final String GCL_USER_STRING = "gcl";

  public JSGclModuleReference(@NotNull JSLiteralExpression element) {
    // The range skips the opening and closing quote: for 'a.b' (length 5) it is from 1 with length
    // 3, covering a.b. Math.max keeps a literal shorter than two characters from giving a negative
    // length.
    super(element, TextRange.from(1, Math.max(0, element.getTextLength() - 2)));
  }

  /** The module's name ("a.b.c" of goog.require('a.b.c')) as a qualified name. */
  @NotNull
  public com.intellij.lang.javascript.psi.JSQualifiedName getQualifiedName() {
    // getValue() is the text in the range, so the quotes are not part of the name.
    return com.intellij.lang.javascript.psi.JSQualifiedNameImpl.fromQualifiedName(getValue());
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (JSPsiElementBase element : JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(getValue(), getElement())) {
      // Only Closure's implicit declarations (user string "gcl") count. Other elements with the
      // same qualified name are left out.
      if (element instanceof JSImplicitElement && GCL_USER_STRING.equals(((JSImplicitElement)element).getUserString())) {
        results.add(new PsiElementResolveResult(element));
      }
    }
    // Nothing matching gives an empty array, not null.
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }
}

package com.intellij.lang.javascript.frameworks.react.references;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;

/**
 * A qualifier of a dotted JSX tag name ("Foo" of "<Foo.Bar/>"; "this" of "<this.Item/>"): it resolves to the name's
 * declaration in the tag's scope ("this" to nothing: its members are looked up in the enclosing scopes).
 */
public class JSXNamespaceReference extends PsiReferenceBase<XmlTag> implements PsiPolyVariantReference {
  public JSXNamespaceReference(@NotNull XmlTag tag, @NotNull TextRange rangeInTag) {
    super(tag, rangeInTag);
  }

  /** Whether the qualifier is "this". */
  public boolean isThisQualifier() {
    // Compares the whole text in the range, so only a bare "this" counts, never "thisX".
    return "this".equals(getValue());
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // No declaration stands for "this", so it yields an empty result rather than a lookup of that
    // name.
    if (isThisQualifier()) return ResolveResult.EMPTY_ARRAY;
    // The qualifier's text is looked up from the tag's position; no declaration gives an empty
    // result.
    PsiElement declaration = JSStubBasedPsiTreeUtil.resolveLocally(getValue(), getElement());
    return declaration == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new JSResolveResult(declaration)};
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Like the tag name reference: an empty or ambiguous result gives null.
    return results.length == 1 ? results[0].getElement() : null;
  }
}

package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;

/** The name of a JSX tag: it resolves to the React component (or, in TypeScript, the intrinsic element) it names. */
public class ReactTagNameReference extends TagNameReference implements PsiPolyVariantReference {
  public ReactTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    super(nameElement, startTagFlag);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    PsiElement element = getElement();
    if (!(element instanceof XmlTag)) return ResolveResult.EMPTY_ARRAY;
    XmlTag tag = (XmlTag)element;
    // A dotted name ("Foo.Bar") is resolved through its qualifier; a plain name as a top-level tag
    // or component.
    return ReactXmlExtension.getQualifierReference(tag) != null ? ReactXmlExtension.resolveQualifiedComponent(tag)
                                                                : ReactXmlExtension.resolveTopLevelTagOrComponent(tag);
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // An ambiguous or unresolved name resolves to null; multiResolve still gives every candidate.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isSoft() {
    // Hard reference: an unresolved tag name may be reported, not passed over silently.
    return false;
  }
}

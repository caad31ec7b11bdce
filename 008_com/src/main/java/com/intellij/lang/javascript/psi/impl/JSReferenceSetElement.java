package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/** The reference of one part of a JSReferenceSet: the part's text at its range in the set's element. */
public abstract class JSReferenceSetElement implements PsiPolyVariantReference {
  @NotNull protected final JSReferenceSet mySet;
  @NotNull protected final String myCanonicalText;
  @NotNull private final TextRange myRange;

  protected JSReferenceSetElement(@NotNull JSReferenceSet set, @NotNull String s, @NotNull TextRange rangeInElement) {
    mySet = set;
    myCanonicalText = s;
    myRange = rangeInElement;
  }

  /** What the part resolves to. */
  @NotNull
  protected abstract ResolveResult[] doResolve();

  /** The qualified name the part stands for (the parts before it, then its own text). */
  @NotNull
  public abstract JSQualifiedName getQualifiedName();

  /** Gives the processor the declarations visible at the set's element. */
  public abstract void processLocalVariants(SinkResolveProcessor<?> processor);

  /** Whether it is the set's first part (the one that may name a local declaration). */
  public boolean isPrimary() {
    // Parts are compared by identity. An empty list makes every part primary, so a part asked
    // before the set is filled counts as the first.
    return mySet.myReferences.isEmpty() || mySet.myReferences.get(0) == this;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return mySet.element;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    return myRange;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myCanonicalText;
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // The incompleteCode flag makes no difference here; both modes give doResolve's results.
    return doResolve();
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only a single valid result resolves. No result or several results give null, though
    // multiResolve still returns all of them.
    return results.length == 1 && results[0].isValidResult() ? results[0].getElement() : null;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    // Renaming through this reference always fails with IncorrectOperationException, and the text
    // is left as it is.
    throw new IncorrectOperationException("A name in text is not renamed: " + myCanonicalText);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding always fails the same way, so the part's text never changes through this reference.
    throw new IncorrectOperationException("A name in text is not bound: " + myCanonicalText);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // A null element never matches. Any other element is compared with the single result of
    // resolve().
    return element != null && element.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}

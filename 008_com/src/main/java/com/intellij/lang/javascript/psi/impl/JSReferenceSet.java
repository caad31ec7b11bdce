package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The references of the parts of a dotted name written in text ("a.b.c" in a string or a doc comment), first part first. */
public class JSReferenceSet {
  /** The element the text is in. */
  @NotNull public final PsiElement element;
  /** The parts' references, in order. */
  public final List<PsiReference> myReferences = new ArrayList<>();

  /**
   * The set starts with no references. Parts are added first to last, and until the first one is
   * added every part counts as primary.
   */
  public JSReferenceSet(@NotNull PsiElement element) {
    this.element = element;
  }

  @NotNull
  public PsiElement getElement() {
    return element;
  }
}

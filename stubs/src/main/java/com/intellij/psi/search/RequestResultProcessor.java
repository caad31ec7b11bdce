// Stand-in for the host IDE's platform: what a word search request does at each occurrence of its word: hands the consumer the
// references found there.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

public abstract class RequestResultProcessor {
  /** Gives the consumer the references at the occurrence (offsetInElement in element); false when the consumer stopped. */
  public abstract boolean processTextOccurrence(PsiElement element, int offsetInElement, Processor<? super PsiReference> consumer);
}

// Stand-in for the host IDE's platform: at an occurrence of a word, the element's references over the occurrence that refer to
// the target are the ones found.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

public final class SingleTargetRequestResultProcessor extends RequestResultProcessor {
  private final PsiElement myTarget;

  public SingleTargetRequestResultProcessor(PsiElement target) { myTarget = target; }

  /** Gives the consumer each reference of the element over the offset that refers to the target; false when it stopped. */
  @Override
  public boolean processTextOccurrence(PsiElement element, int offsetInElement, Processor<? super PsiReference> consumer) {
    for (PsiReference ref : element.getReferences()) {
      if (ref.getRangeInElement().containsOffset(offsetInElement) && ref.isReferenceTo(myTarget) && !consumer.process(ref)) return false;
    }
    return true;
  }

  @Override
  public String toString() { return "SingleTarget: " + myTarget; }
}

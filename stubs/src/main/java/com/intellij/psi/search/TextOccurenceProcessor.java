// Stand-in for the host IDE's platform: takes each element over an occurrence of a searched word, with the word's offset in it.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface TextOccurenceProcessor {
  boolean execute(PsiElement element, int offsetInElement);
}

// Stand-in for the host IDE's platform: a callback that gets elements one by one; false stops the walk.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(T element);
}

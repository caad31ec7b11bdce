// Stand-in for the host IDE's platform: a pattern on elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) { super(aClass); }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) { super(aClass); }
  }
}

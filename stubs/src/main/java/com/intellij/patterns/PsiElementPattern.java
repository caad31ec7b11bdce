// Stand-in for the host IDE's platform: a pattern on elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) { super(aClass); }

  protected PsiElementPattern(InitialPatternCondition<T> condition) { super(condition); }

  /** Elements whose node's type the pattern accepts. */
  public Self withElementType(ElementPattern<com.intellij.psi.tree.IElementType> pattern) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, com.intellij.util.ProcessingContext context) {
        return t.getNode() != null && pattern.accepts(t.getNode().getElementType(), context);
      }
    });
  }

  /** The element's parent matches the pattern. */
  public Self withParent(ElementPattern<? extends PsiElement> pattern) { return withSuperParent(1, pattern); }

  /** The element's parent is of the class. */
  public Self withParent(Class<? extends PsiElement> aClass) { return withParent(PlatformPatterns.psiElement(aClass)); }

  /** The element's ancestor that many levels up (1: the parent) matches the pattern. */
  public Self withSuperParent(int level, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T t, com.intellij.util.ProcessingContext context) {
        PsiElement parent = t;
        for (int i = 0; i < level && parent != null; i++) parent = parent.getParent();
        return parent != null && pattern.accepts(parent, context);
      }
    });
  }

  /** The element's first child matches the pattern. */
  public Self withFirstChild(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withFirstChild") {
      @Override
      public boolean accepts(T t, com.intellij.util.ProcessingContext context) {
        return t.getFirstChild() != null && pattern.accepts(t.getFirstChild(), context);
      }
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) { super(aClass); }
  }
}

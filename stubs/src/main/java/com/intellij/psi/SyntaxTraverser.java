// Stand-in for the host IDE's platform: walks element trees.
package com.intellij.psi;

import com.intellij.util.containers.JBIterable;

import java.util.Arrays;

public final class SyntaxTraverser {
  private SyntaxTraverser() { }

  public static PsiTraverser psiTraverser() {
    return new PsiTraverser();
  }

  public static final class PsiTraverser {
    private PsiTraverser() { }

    /** The element's children (its whitespace and comments too), in order. */
    public JBIterable<PsiElement> children(PsiElement element) {
      if (element == null) return JBIterable.empty();
      java.util.List<PsiElement> children = new java.util.ArrayList<>();
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
      return JBIterable.from(children);
    }
  }
}

// Stand-in for the host IDE's platform: a visitor the highlighting pass hands every element of a file to (extension point
// highlightVisitor); a fresh clone serves each pass.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface HighlightVisitor {
  ExtensionPointName<HighlightVisitor> EP_HIGHLIGHT_VISITOR = ExtensionPointName.create("com.intellij.highlightVisitor");

  boolean suitableForFile(PsiFile file);

  void visit(PsiElement element);

  /** Runs the pass (the action visits the elements) with the holder the visitor adds to; true when it ran. */
  boolean analyze(PsiFile file, boolean updateWholeFile, HighlightInfoHolder holder, Runnable action);

  HighlightVisitor clone();
}

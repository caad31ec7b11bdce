// Stand-in for the host IDE's CSS plug-in: one selector: simple selectors joined by combinators.
package com.intellij.psi.css;

public interface CssSelector extends CssElement {
  CssSimpleSelector[] getSimpleSelectors();

  /**
   * For a selector of a dialect's nested ruleset that names its parent selector ('&amp;'): hands the processor each selector it
   * stands for, with '&amp;' replaced by each selector of the enclosing ruleset (itself evaluated the same way); stops when the
   * processor returns false.
   */
  boolean processAmpersandEvaluatedSelectors(com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor);
}

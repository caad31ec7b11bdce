package com.jetbrains.clones.languagescope

import com.intellij.psi.PsiElement

/** The step of JSBaseDuplicateScope's brace alignment over a class's children: the next sibling. */
object JSBaseDuplicateScopeAlignBracesFirstClassElementClosure : (PsiElement) -> PsiElement? {
  /**
   * Null after the last child ends the walk.
   */
  override fun invoke(element: PsiElement): PsiElement? = element.nextSibling
}

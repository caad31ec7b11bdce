package com.jetbrains.clones.languagescope

import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement

/** The condition of JSBaseDuplicateScope's brace alignment: the element is a class (of any dialect). */
object JSBaseDuplicateScopeAlignBracesClassElementClosure : Condition<PsiElement> {
  /**
   * A null element, or one without an AST node, gives a null type, which is in no token set, so
   * the result is false.
   */
  override fun value(element: PsiElement?): Boolean = element?.node?.elementType in JSExtendedLanguagesTokenSetProvider.CLASSES
}

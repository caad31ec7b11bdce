package com.intellij.database.actions

import com.intellij.psi.PsiElement
import com.intellij.util.Function

/**
 * A node of the database view's selection as an element (groups and other nodes left out).
 */
object DataSourceCopySettingsActionUpdateDataSourcesClosure : Function<Any, PsiElement?> {
  /**
   * A node that is not an element gives null.
   */
  override fun `fun`(node: Any): PsiElement? = node as? PsiElement
}

/*
 * Builds a gutter range that covers an element minus its last character, so 10..20 becomes 10..19.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

internal fun createCellMarkerTextRange(element: PsiElement): TextRange {
  return TextRange(element.textRange.startOffset, element.textRange.endOffset - 1)
}

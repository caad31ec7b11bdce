/*
 * Colors only the cell marker tokens of a Jupyter file, lexing with the same JupyterTemplateLexer
 * the parser uses; cell bodies get no attributes from this layer.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.CELL_MARKER
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterSyntaxHighlighter : SyntaxHighlighterBase() {
  /**
   * Example: CODE_MARKER maps to the single CELL_MARKER key, while CODE_SOURCE gets the shared
   * empty array.
   */
  override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> = if (tokenType in CELL_TOKENS) arrayOf(CELL_MARKER) else EMPTY

  override fun getHighlightingLexer(): JupyterTemplateLexer = JupyterTemplateLexer()

  companion object {
    private val EMPTY = arrayOf<TextAttributesKey>()
    private val CELL_TOKENS =
        TokenSet.create(
            JupyterTypes.RAW_MARKER,
            JupyterTypes.CODE_MARKER,
            JupyterTypes.MARKDOWN_MARKER
        )
  }
}

/*
 * Declares the two attribute keys offered on the Jupyter color page. Cell markers fall back to
 * block comment colors.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey

val CELL_MARKER = TextAttributesKey.createTextAttributesKey("JUPYTER_CELL_MARKER", DefaultLanguageHighlighterColors.BLOCK_COMMENT)

val SELECTED_CELL = TextAttributesKey.createTextAttributesKey("JUPYTER_SELECTED_CELL")

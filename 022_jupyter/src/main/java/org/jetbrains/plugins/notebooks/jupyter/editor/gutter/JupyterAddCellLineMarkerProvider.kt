/*
 * Puts an Add icon in the gutter after a notebook's final cell. Its popup menu comes from the
 * registered JupyterInsertCell action group, so the actual insertion is left to those actions.
 * getLineMarkerInfo picks the cell, createLastLineMarker builds the marker and its renderer, and
 * createTextRange pins the marker to one point.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellBase

private const val JUPYTER_INSERT_CELL_ACTION_GROUP_ID = "JupyterInsertCell"

class JupyterAddCellLineMarkerProvider : LineMarkerProvider {

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        // Only a cell with no next sibling gets a marker, so the icon appears on the last cell
        // among its siblings.
        return if (element is JupyterCellBase && element.nextSibling == null) {
            // The marker anchors on the first child of the cell's source, or on the source itself
            // when it has no children.
            createLastLineMarker(element.source.firstChild ?: element.source)
        }
        else {
            null
        }
    }

    private fun createLastLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> {
        return object : LineMarkerInfo<PsiElement>(element,
                                                   createTextRange(element),
                                                   AllIcons.General.Add,
                                                   { "Add Cell" },
                                                   null,
                                                   GutterIconRenderer.Alignment.CENTER) {

            override fun createGutterRenderer(): GutterIconRenderer {
                return object : LineMarkerInfo.LineMarkerGutterIconRenderer<PsiElement>(this) {
                    override fun getClickAction(): AnAction? {
                        return null
                    }

                    override fun isNavigateAction(): Boolean {
                        return true
                    }

                    override fun getPopupMenuActions(): ActionGroup? {
                        // If the id is not registered or is not a group, the cast yields null and
                        // no menu is offered.
                        return ActionManager.getInstance().getAction(JUPYTER_INSERT_CELL_ACTION_GROUP_ID) as? ActionGroup
                    }
                }
            }
        }
    }

    private fun createTextRange(element: PsiElement): TextRange {
        // This is an empty range at the element's end, so text spanning 10..25 yields 25..25.
        return TextRange(element.textRange.endOffset, element.textRange.endOffset)
    }
}

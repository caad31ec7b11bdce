/*
 * Shows a run icon beside each code cell's marker, with a popup offering run and debug actions
 * bound to that marker. getLineMarkerInfo keeps only code markers, and createCodeCellLineMarker
 * builds the marker and its renderer. Each looked-up action is wrapped in a JupyterPopupAction so
 * it runs against the marker element.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMarker
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterCellLineMarkerProvider : LineMarkerProvider {
  /**
   * These ids are looked up in ActionManager when the popup is built, so they must match
   * registered action ids.
   */
  val JUPYTER_RUN_CELL_ACTION_ID = "JupyterRunCellAction"
  val JUPYTER_DEBUG_CELL_ACTION_ID = "JupyterDebugAction"
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    return if (element is JupyterCellMarker) {
      val codeElement = element.firstChild as? LeafPsiElement
      // A markdown marker has a different first leaf type, and a non-leaf first child casts to
      // null. Both cases fall through to null here.
      if (codeElement?.elementType == JupyterTypes.CODE_MARKER) {
        // Do not display for markdown cell
        createCodeCellLineMarker(element.firstChild)
      }
      else {
        null
      }
    }
    else {
      null
    }
  }

  private fun createCodeCellLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> {
    return object : LineMarkerInfo<PsiElement>(
      element,
      createCellMarkerTextRange(element),
      AllIcons.RunConfigurations.TestState.Run,
      { "Execute Cell Code" },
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

          override fun getPopupMenuActions() : ActionGroup? {
            // A new group is built on each request. It wraps both actions with the marker's first
            // child as their target.
            return DefaultActionGroup(
              JupyterPopupAction(element, JUPYTER_RUN_CELL_ACTION_ID),
              JupyterPopupAction(element, JUPYTER_DEBUG_CELL_ACTION_ID),
            )
          }
        }
      }
    }.apply {
      // Clearing the separator color keeps this marker from drawing a separator line.
      separatorColor = null
    }
  }
}

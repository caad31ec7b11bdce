/*
 * Paints a gutter bracket in one color: a vertical bar `thickness` wide down the whole rectangle.
 * Ticks `deepness` long and `thickness` high sit at its top and bottom.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.LineMarkerRenderer

import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle

class JupyterPreviewHtmlPanelAddMarkInGutterInlinedApplyLambda1(private val color: Color, private val thickness: Int, private val deepness: Int) : LineMarkerRenderer {

  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    g.color = color
    g.fillRect(r.x, r.y, thickness, r.height)
    g.fillRect(r.x + thickness, r.y, deepness, thickness)
    // The bottom tick starts `thickness` above the bottom edge so it stays inside the rectangle.
    g.fillRect(r.x + thickness, r.y + r.height - thickness, deepness, thickness)
  }

}

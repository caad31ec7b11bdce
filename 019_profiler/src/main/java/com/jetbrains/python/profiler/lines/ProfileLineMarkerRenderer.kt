package com.jetbrains.python.profiler.lines

import com.intellij.coverage.LineMarkerRendererWithErrorStripe
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.rt.coverage.data.LineData
import com.intellij.util.Function
import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle
import java.util.TreeMap

/**
 * The gutter mark of a profiled line: a bar as long as the line's share of the hits of the file's busiest line, coloured from
 * green (few hits) to red (the most); hovering it tells the hits.
 */
class ProfileLineMarkerRenderer private constructor(val lineNumber: Int, val hits: Int, val maxHits: Int)
  : LineMarkerRendererWithErrorStripe, ActiveGutterRenderer {

  /**
   * With no hits recorded (maxHits 0) the share is 0, so no division by zero; otherwise 3 hits of
   * a busiest 12 give 0.25.
   */
  private val share: Float get() = if (maxHits > 0) hits.toFloat() / maxHits else 0f

  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    g.color = getErrorStripeColor(editor)
    // The bar is at least one pixel wide, so a line with few hits still shows; a 12-pixel gutter
    // at share 0.25 paints 3 pixels.
    g.fillRect(r.x, r.y, Math.max(1, Math.round(r.width * share)), r.height)
  }

  /**
   * The hue runs from 0.4 (green) at share 0 down to 0 (red) at share 1, at half saturation and
   * full brightness.
   */
  override fun getErrorStripeColor(editor: Editor): Color = Color.getHSBColor((1 - share) * .4f, .5f, 1f)

  override fun getTooltipText(): String = "$hits hit${if (hits == 1) "" else "s"}"

  companion object {
    /** The mark of the line among the file's lines (by line number), or null when the line has no data. */
    @JvmStatic
    fun getRenderer(lineNumber: Int,
                    className: String?,
                    lines: TreeMap<Int, LineData>,
                    coverageByTestApplicable: Boolean,
                    newToOldConverter: Function<Int, Int>?,
                    oldToNewConverter: Function<Int, Int>?,
                    subCoverageActive: Boolean): ProfileLineMarkerRenderer? {
      // The converter maps the editor's current line back to the line the data was recorded on;
      // with no converter the line is looked up as it is.
      val lineData = lines[newToOldConverter?.`fun`(lineNumber) ?: lineNumber] ?: return null
      // The lines are not empty here, since this line's data was found, so maxOf has a value.
      return ProfileLineMarkerRenderer(lineNumber, lineData.hits, lines.values.maxOf { it.hits })
    }
  }
}

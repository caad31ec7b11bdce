/*
 * Draws each call tree row as a blue percentage, the bold function name, its own time in blue
 * milliseconds and, when the node has a file, a gray italic file:line location. One renderer
 * component is reused for every row, so it clears itself first and returns itself.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleColoredRenderer
import com.intellij.ui.SimpleTextAttributes

import java.awt.Component

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

class CallTreeCellRenderer : SimpleColoredRenderer(), TreeCellRenderer {

  override fun getTreeCellRendererComponent(tree: JTree?,
                                            value: Any?,
                                            selected: Boolean,
                                            expanded: Boolean,
                                            leaf: Boolean,
                                            row: Int,
                                            hasFocus: Boolean): Component? {
    // Without clearing, this row's text would be appended after the previously painted row's text.
    clear()
    if (value is DefaultMutableTreeNode) {
      // The node's user object must be a CallTreeNode; the cast fails otherwise.
      val v = value.userObject as CallTreeNode
      val format = formatPercent(v.percent)
      append(format, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.BLUE))
      append("  ")
      val funname = v.name
      val funline = v.line
      val filename = v.file
      append(funname, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      append(" - ")
      append(v.getTime().toString() + " ms", SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JBColor.BLUE))
      // Nodes with an empty file, such as samples that gave no file, show no location part.
      if (StringUtil.isNotEmpty(v.file)) {
        append(" - ")
        append("$filename:$funline", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
      }
    }
    return this
  }
}

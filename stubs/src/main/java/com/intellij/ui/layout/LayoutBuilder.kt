// Stand-in for the host IDE's platform: the layout builder of settings pages: rows of components under an optional titled border.
package com.intellij.ui.layout

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

class LayoutBuilder internal constructor(internal val panel: JPanel) {
  fun row(init: Row.() -> Unit) {
    val row = JPanel()
    row.layout = BoxLayout(row, BoxLayout.X_AXIS)
    Row(row).init()
    panel.add(row)
  }
}

class Row internal constructor(private val row: JPanel) {
  /** Puts the component in the row. */
  operator fun JComponent.invoke() {
    row.add(this)
  }

  /** Puts the component in the row; with pushX it takes the row's free width. */
  operator fun JComponent.invoke(vararg constraints: CCFlags) {
    if (CCFlags.pushX in constraints) maximumSize = java.awt.Dimension(Int.MAX_VALUE, preferredSize.height)
    row.add(this)
  }

  val pushX: CCFlags = CCFlags.pushX
}

/** How a component takes the room of its row. */
enum class CCFlags { pushX }

/** A panel of the rows the builder makes, with a titled border when a title is given. */
fun panel(title: String? = null, init: LayoutBuilder.() -> Unit): JPanel {
  val panel = JPanel()
  panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
  if (title != null) panel.border = BorderFactory.createTitledBorder(title)
  LayoutBuilder(panel).init()
  return panel
}

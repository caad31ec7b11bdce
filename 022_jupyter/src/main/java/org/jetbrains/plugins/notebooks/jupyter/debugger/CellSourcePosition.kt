package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.xdebugger.XSourcePosition

/**
  * XSourcePosition for the first line of a cell
  */
data class CellSourcePosition(val start: XSourcePosition) {
  override fun equals(other: Any?): Boolean {
    return if (other is CellSourcePosition) {
      // only consider file + line (ignore column)
      start.file.path == other.start.file.path && start.line == other.start.line
    } else false
  }

  /**
   * Hashes only file path and line, matching equals, so positions differing only by column collide
   * as keys.
   */
  override fun hashCode(): Int {
    var result = start.file.path.hashCode()
    result = 31 * result + start.line
    return result
  }
}

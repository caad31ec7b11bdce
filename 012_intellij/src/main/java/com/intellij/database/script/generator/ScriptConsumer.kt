package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicElement

/**
 * Takes a script in parts: each element goes to the part its tag names, and each part's script is consumed once it
 * is complete.
 */
interface ScriptConsumer<T> {
  /**
   * Elements given the same tag go to one part, and that part is consumed with that tag.
   */
  fun distribute(element: BasicElement): T?

  fun consume(result: ScriptingResult, tag: T)

  /**
   * True when the parts are written each on its own, so the order between them does not matter.
   */
  fun ignoreDependencies(): Boolean = false
}

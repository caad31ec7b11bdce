/*
 * Identifies a called function by its source file, name and line.
 */
package com.jetbrains.python.profiler

interface CallFunc {
  val file: String

  val name: String

  val line: Int

}

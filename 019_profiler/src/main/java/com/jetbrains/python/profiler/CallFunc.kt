package com.jetbrains.python.profiler

/**
 * Location of a function: file, name and line.
 */
interface CallFunc {
  fun getFile(): String

  fun getName(): String

  fun getLine(): Int

}

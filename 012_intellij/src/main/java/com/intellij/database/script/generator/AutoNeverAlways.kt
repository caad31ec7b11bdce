package com.intellij.database.script.generator

/**
 * A three-way option: AUTO next to the two fixed answers.
 */
enum class AutoNeverAlways {
  AUTO,
  NEVER,
  ALWAYS
}

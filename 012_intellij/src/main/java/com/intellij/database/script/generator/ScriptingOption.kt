package com.intellij.database.script.generator

/**
 * A named scripting option with the value it has when a task does not set it.
 */
class ScriptingOption<T>(val name: String, val defaultValue: T) {
  /**
   * Equality stays by identity, so two options with one name are distinct map keys.
   */
  override fun toString(): String = name
}

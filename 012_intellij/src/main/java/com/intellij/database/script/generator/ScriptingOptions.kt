package com.intellij.database.script.generator

/**
 * The options of a scripting task; an option it does not set has its default value.
 */
interface ScriptingOptions {
  /**
   * Never fails for an option the task does not set; that option reads as its defaultValue.
   */
  operator fun <T> get(option: ScriptingOption<T>): T

  companion object {
    /**
     * Sets nothing, so every read returns the option's default.
     */
    @JvmField
    val DEFAULT: ScriptingOptions = CustomScriptingOptions(emptyMap())
  }
}

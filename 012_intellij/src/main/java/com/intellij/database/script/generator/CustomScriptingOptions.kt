package com.intellij.database.script.generator

/**
 * Options given as a map from option to value.
 */
class CustomScriptingOptions(values: Map<out ScriptingOption<*>, Any?>) : ScriptingOptions {
  /**
   * The map is copied, so later changes to the caller's map do not change these options.
   */
  private val myValues: Map<ScriptingOption<*>, Any?> = HashMap(values)

  /**
   * A key set to null yields null, not the default. Only an absent key falls back to defaultValue.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T> get(option: ScriptingOption<T>): T =
    if (myValues.containsKey(option)) myValues[option] as T else option.defaultValue
}

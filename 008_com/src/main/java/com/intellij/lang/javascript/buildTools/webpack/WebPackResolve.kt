package com.intellij.lang.javascript.buildTools.webpack

/**
 * The "resolve" part of a webpack configuration: the folders modules are looked up in (webpack 1's "root" and
 * "modulesDirectories", later webpack's "modules"), the aliases (name to path; a name ending with "$" is matched exactly) and
 * the extensions tried.
 */
data class WebPackResolve(var roots: List<String> = emptyList(),
                          var alias: Map<String, String> = emptyMap(),
                          var modules: List<String>? = null,
                          var modulesDirectories: List<String>? = null,
                          var extensions: List<String>? = null) {
  /** The module folders of either webpack version. */
  fun anyModules(): List<String> = modules ?: modulesDirectories ?: emptyList()
}

/**
 * The "output" part of a webpack configuration: the folder built files go to and their file name pattern.
 */
data class WebPackOutput(var path: String? = null, var filename: String? = null)

/**
 * The stored webpack settings of a project: the configuration file chosen (null: the one found in the project's folder).
 */
data class WebPackConfiguration(var path: String? = null)

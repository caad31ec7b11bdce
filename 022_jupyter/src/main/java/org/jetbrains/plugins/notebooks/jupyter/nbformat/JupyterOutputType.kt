package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * Lists the four output kinds; each constant name is its string uppercased.
 */
enum class JupyterOutputType(val value: String) {
  STREAM("stream"),
  DISPLAY_DATA("display_data"),
  EXECUTE_RESULT("execute_result"),
  ERROR("error")
}

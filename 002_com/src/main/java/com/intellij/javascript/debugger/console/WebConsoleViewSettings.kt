package com.intellij.javascript.debugger.console

/** Which messages the web console shows (by level, and those of the network). */
class WebConsoleViewSettings {
  var showErrors = true
  var showWarnings = true
  var showInfo = true
  var showLog = true
  var showDebug = false
  var showNetwork = true

  /**
   * True when any kind is hidden, so true with the defaults, where debug starts hidden.
   */
  fun areFiltersApplied() = !(showErrors && showWarnings && showInfo && showLog && showDebug && showNetwork)
}

/*
 * Creates console HTML panels, always the JavaFX-backed one.
 */
package com.intellij.javascript.debugger.console

class HtmlPanelProvider {
  fun createHtmlPanel(): HtmlPanel {
    return FXHtmlPanel()
  }
}

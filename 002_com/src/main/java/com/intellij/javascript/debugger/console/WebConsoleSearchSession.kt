package com.intellij.javascript.debugger.console

import com.intellij.openapi.project.Project
import javax.swing.JTextField

/** Find in the web console: the typed text is looked for in the console's history (Enter: next match); closing ends the session. */
class WebConsoleSearchSession(private val webConsoleView: WebConsoleView, project: Project) {
  val searchField = JTextField()
  /**
   * Searches ignore case unless set.
   */
  var caseSensitive = false

  init {
    // Enter in the field fires its ActionListener and searches again.
    searchField.addActionListener { search() }
    webConsoleView.headerComponent = searchField
  }

  /** Looks for the text; the next match is selected when found. */
  fun search() {
    // The search is asynchronous; the next match is selected only when something was found.
    webConsoleView.findText(searchField.text, caseSensitive).onSuccess { found -> if (found) webConsoleView.selectNextFindResult() }
  }

  fun close() {
    // The field is removed from the header before the view is told the session stopped.
    webConsoleView.headerComponent = null
    webConsoleView.searchSessionStopped()
  }
}

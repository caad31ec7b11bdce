package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder

// opens every file already shown in an editor in the highlighting cache
internal class FlowJSLspServiceCreateLanguageServiceQueueClosure1x1(val task: FlowJSLspServiceCreateLanguageServiceQueueClosure) : Runnable {
  /**
   * Runs in the queue as the initial task, after the server is created.
   */
  override fun run() {
    with(task.service) {
      // Only opened files accepted by the service filter are registered.
      for (file in JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject, getAcceptableFilesFilter()).keys) {
        openEditor(file)
      }
    }
  }

}

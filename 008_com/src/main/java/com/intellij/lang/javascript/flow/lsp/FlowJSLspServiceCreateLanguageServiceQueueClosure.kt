package com.intellij.lang.javascript.flow.lsp

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.Callable

// the service's first task on its queue: tells the started server about the files already open (in a read action)
internal class FlowJSLspServiceCreateLanguageServiceQueueClosure(val service: FlowJSLspService) : Callable<Unit> {
  override fun call() {
    // Runs FlowJSLspServiceCreateLanguageServiceQueueClosure1x1 inside a read action and returns
    // once it is done, on the calling thread.
    ApplicationManager.getApplication().runReadAction(FlowJSLspServiceCreateLanguageServiceQueueClosure1x1(this))
  }
}

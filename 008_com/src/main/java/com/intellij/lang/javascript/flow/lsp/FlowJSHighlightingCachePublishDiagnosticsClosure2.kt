package com.intellij.lang.javascript.flow.lsp

// asks for the file's highlighting again after Flow published its diagnostics (on a pooled thread)
internal class FlowJSHighlightingCachePublishDiagnosticsClosure2(val cache: FlowJSHighlightingCache, val filePath: String) : Runnable {
  /**
   * Hands itself to FlowJSHighlightingCachePublishDiagnosticsClosure2x1 and runs it on the calling
   * thread.
   */
  override fun run() = FlowJSHighlightingCachePublishDiagnosticsClosure2x1(this).run()
}

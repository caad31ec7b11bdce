/*
 * Runs each given task in list order when invoked.
 */
package com.intellij.javascript.debugger.console

internal class FlushDeferredTasks(private val tasks: List<Runnable>) : () -> Unit {
  override fun invoke() {
    for (it in tasks) {
      it.run()
    }
  }
}

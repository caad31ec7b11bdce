/*
 * Runs each submitted command on the application's pooled executor service, exposed as a plain
 * Executor.
 */
package com.jetbrains.python.profiler

import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.Executor

internal object AppExecutor : Executor {
  override fun execute(command: Runnable) {
    AppExecutorUtil.getAppExecutorService().execute(command)
  }
}

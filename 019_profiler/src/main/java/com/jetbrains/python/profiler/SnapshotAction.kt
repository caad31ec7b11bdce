/*
 * Adds a "Capture Snapshot" toolbar action for a running profiled process. Clicking it asks
 * `profilerCommunication` for a snapshot, which arrives as a future. When that future succeeds, a
 * callback on the application's pooled executor passes the response to `processResponse`. The
 * action stays enabled only while `processHandler` is still running.
 */
package com.jetbrains.python.profiler

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.intellij.execution.process.ProcessHandler
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil

class SnapshotAction(val project: Project, val profilerCommunication: ProfilerCommunication, val processHandler: ProcessHandler) :
    AnAction("Capture Snapshot", "Dumps profiling snapshot to a file and opens it", AllIcons.Actions.ProfileCPU) {
  /**
   * Returns at once. The snapshot is handled later by the callback, on an application pool thread
   * rather than the UI thread.
   */
  override fun actionPerformed(e: AnActionEvent) {
    Futures.addCallback(profilerCommunication.captureSnapshot(), object : FutureCallback<ProfilerResponse> {
      override fun onFailure(t: Throwable) {
        throw UnsupportedOperationException()
      }

      override fun onSuccess(response: ProfilerResponse?) {
        // The SDK is read when the response arrives, not when the action is clicked.
        val sdk = profilerCommunication.sdk
        processResponse(project, sdk, response!!, processHandler)
      }
    }, AppExecutorUtil.getAppExecutorService())
  }

  override fun update(e: AnActionEvent) {
    // Called again on each UI refresh, so the button turns grey once the profiled process
    // terminates.
    e.presentation.isEnabled = !processHandler.isProcessTerminated
  }
}

package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * Per-project record of the notebook sessions (by session path) a cell is being debugged in, and the executor the debugged cells'
 * runs take their steps on (the application's pooled threads).
 */
class JupyterDebugSessionManager {
  /**
   * This is the application's shared pool, not owned here, so it is never shut down here.
   */
  val executorService: ExecutorService = AppExecutorUtil.getAppExecutorService()

  /**
   * A concurrent set, so marks and checks from different threads need no lock. A second start of
   * the same path adds nothing, and one finish clears it.
   */
  private val sessionsUnderDebug = ConcurrentHashMap.newKeySet<String>()

  fun debugInSessionStarted(sessionPath: String) {
    sessionsUnderDebug.add(sessionPath)
  }

  fun debugInSessionFinished(sessionPath: String) {
    sessionsUnderDebug.remove(sessionPath)
  }

  fun isSessionUnderDebug(sessionPath: String): Boolean = sessionPath in sessionsUnderDebug

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterDebugSessionManager =
      ServiceManager.getService(project, JupyterDebugSessionManager::class.java)
  }
}

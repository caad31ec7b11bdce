/*
 * Per-project service that runs a batch of kernel commands on one background thread and joins
 * their text output in order. executeCommands is synchronized, so one batch finishes before
 * another starts. Any failure is logged and turns the whole batch into an empty string, and
 * dispose shuts the thread down.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import java.lang.invoke.MethodHandles
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JupyterVarsCommandExecutor : Disposable {
  private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    fun getInstance(project: Project): JupyterVarsCommandExecutor =
      ServiceManager.getService(project, JupyterVarsCommandExecutor::class.java)
  }

  @Synchronized
  fun executeCommands(project: Project, commands: List<String>, cell: JupyterCell): String {
    try {
      if (commands.isEmpty()) return ""

      val result = StringBuilder()

      // The sequence is lazy, so each command is submitted only when the loop reaches it and is
      // awaited before the next one, which keeps execution in list order.
      val futures = commands.asSequence().mapIndexed { _, command ->
        executorService.submit(Callable {
          JupyterVarsResultWaiter(project, cell, command).executeAndGetOutput()
        })
      }

      for(future in futures) {
        result.append(future.get())
      }

      return result.toString()
    }
    catch (e: JupyterExecutionException) {
      // Kernel execution failures are logged as warnings and any other exception as an error; both
      // fall through to the empty result.
      LOG.warn(e)
    }
    catch (e: Exception) {
      LOG.error(e)
    }
    return ""
  }

  override fun dispose() {
    executorService.shutdown()
  }
}

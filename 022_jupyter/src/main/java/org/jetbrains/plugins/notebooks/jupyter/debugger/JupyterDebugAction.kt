/*
 * Starts a debug session for one Jupyter notebook cell and then runs that cell under the debugger.
 * actionPerformed checks the notebook and cell, refreshes cell positions, records that the cell's
 * session is debugging, and gives executeCell to JupyterDebugRunner as the callback. executeCell
 * then sends a chain of kernel commands on the session manager's executor: set the cell id, enable
 * tracing, run the cell, disable tracing. Its final stage always marks the session as finished,
 * and it stops the debugger only if it is still connected.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import java.lang.invoke.MethodHandles
import java.util.concurrent.CompletableFuture
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase
import org.jetbrains.plugins.notebooks.jupyter.actions.getCellType
import org.jetbrains.plugins.notebooks.jupyter.actions.getJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.actions.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.showRemoteDebuggerWarning
import org.jetbrains.plugins.notebooks.jupyter.actions.showWarningIfUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWrongNotebookLanguageException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Editor action whose text and description are both "Debug Cell", shown with the start-debugger
 * icon.
 */
class JupyterDebugAction : JupyterEditorActionBase(
  "Debug Cell",
  "Debug Cell",
  AllIcons.Actions.StartDebugger
) {
  override fun actionPerformed(event: AnActionEvent) {
    // With no project, cell or file in the event, the action does nothing.
    val project = event.project ?: return
    val jupyterCell = event.getJupyterCell() ?: return
    val virtualFile = getVirtualFile(event.dataContext) ?: return

    // Only Python notebooks can be debugged; any other language is reported to the user as an
    // error.
    if (!virtualFile.isPythonNotebook) {
      JupyterErrorReporter.displayAndLogError(JupyterWrongNotebookLanguageException(virtualFile))
      return
    }

    // Markdown and raw cells have nothing to run, so they are ignored without any message.
    if (event.getCellType() != JupyterCellType.CODE) return

    // If this returns true, a warning has been shown and no session is started.
    if (showWarningIfUnderDebugger(project, jupyterCell)) return

    // Sessions on remote Jupyter servers are refused with a warning rather than an error.
    if (isRemoteJupyterServerSettings(project, virtualFile)) {
      showRemoteDebuggerWarning(project)
      return
    }

    val jupyterCellDocument = getDocumentByOriginalVirtualFile(virtualFile.originalFile) ?: return

    // Positions are refreshed before the session starts, so cell ids generated later in
    // executeCell match the current document.
    JupyterDebugCellIdManager.getInstance(project).updatePositions(project, virtualFile, jupyterCellDocument, jupyterCell)

    try {
      val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
      // Pairs with debugInSessionFinished in executeCell's whenComplete stage, which runs whether
      // or not a command stage fails.
      JupyterDebugSessionManager.getInstance(project).debugInSessionStarted(sessionPath)

      JupyterDebugRunner.createDebugSession(project, jupyterCell, Companion::executeCell)
    }
    catch (e: JupyterExecutionException) {
      // Execution failures are shown to the user; any other exception is only logged.
      JupyterErrorReporter.displayAndLogError(e)
    }
    catch (e: Exception) {
      LOG.error(e)
    }
  }

  init {
    templatePresentation.text = "Debug Cell"
  }

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
    /**
     * afterCellExecuted runs only when the debugger is still connected after every stage has
     * completed.
     */
    internal fun executeCell(project: Project, jupyterCell: JupyterCell, debugSession: XDebugSession, afterCellExecuted: () -> Unit = {}) {
      // Any debug process that is not a JupyterDebugProcess is skipped without running the cell.
      val debugProcess = debugSession.debugProcess as? JupyterDebugProcess ?: return

      debugProcess.setLatestExecutedCell(jupyterCell)

      val debugCellIdManager = JupyterDebugCellIdManager.getInstance(project)
      val cellId = debugCellIdManager.generateCellId(jupyterCell)
      val executorService = JupyterDebugSessionManager.getInstance(project).executorService
      val sessionPath = JupyterCellExecutionManager.getSessionPath(jupyterCell)
      // Needed by enableTracingCommand; a cell outside a JupyterVirtualFile is not run.
      val jupyterVirtualFile = jupyterCell.containingFile.virtualFile as? JupyterVirtualFile ?: return
      // Each step waits for the previous one, so the cell id and tracer are set before the cell
      // runs. An exception in any step skips the later command stages, but the finish bookkeeping still runs.
      CompletableFuture.supplyAsync({
                                      // 1. Setting current cell id for debugger
                                      val latestCellIdMsgWaiter = JupyterMessageResultWaiter(
                                        project, jupyterCell, JupyterDebugProcess.setLatestCellIdCommand(cellId))
                                      // Runs on the session manager's executor rather than the
                                      // caller's thread, so the blocking waits do not hold up the
                                      // action.
                                      latestCellIdMsgWaiter.executeAndWait()
                                    }, executorService)
        .thenApply {
          // 2. Setting up tracing for debugging
          val installTracerMsgWaiter = JupyterMessageResultWaiter(
            project, jupyterCell, JupyterDebugProcess.enableTracingCommand(project, jupyterVirtualFile))
          installTracerMsgWaiter.executeAndWait()
        }
        .thenApply {
          // 3. Running the cell
          val executionMsgWaiter = JupyterMessageResultWaiter(project, jupyterCell, command = null)
          // Unlike the setup commands, the cell's own code shows its output in the cell.
          executionMsgWaiter.executeAndWait(false)
        }.thenApply {
          // 4. Clearing up tracer if there is still active connection (the outputs the cell's run gave are kept)
          if (debugProcess.isConnected) {
            // Skipped once the connection has dropped, because the command could not reach the
            // kernel.
            val disableTracerMsgWaiter = JupyterMessageResultWaiter(project, jupyterCell, JupyterDebugProcess.disableTracingCommand())
            disableTracerMsgWaiter.executeAndWait(cleanOutput = false)
          }
        }.whenComplete { _, throwable ->
          if (throwable != null) LOG.warn(throwable)
          // Runs even when an earlier stage threw, so the session never stays marked as debugging.
          JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(sessionPath)
          // A disconnected process has already stopped, so neither stop nor the finish notice is
          // sent.
          if (!debugProcess.isConnected) return@whenComplete
          // 5. Stop the debugger and notify about execution completion if it is still connected
          debugProcess.stop()
          // Completion is reported inside a read action because this callback runs on an executor
          // thread.
          ApplicationManager.getApplication().runReadAction {
            JupyterCellExecutionManager.getInstance(project).cellExecutionFinished(jupyterCell)
          }
          afterCellExecuted()
        }
    }
  }
}

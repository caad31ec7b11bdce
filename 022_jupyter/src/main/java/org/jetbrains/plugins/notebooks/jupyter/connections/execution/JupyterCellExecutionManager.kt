/*
 * Runs notebook cells on a kernel and applies the kernel's replies to the notebook. execute and
 * executeCode work out the code and the cell's notebook file, then hand the work to a pooled
 * thread. The handler methods react to kernel messages for a cell. Notebook changes go through
 * updateCell, which takes an update function with the notebook and cell index; updateOutputs,
 * clearOutputs, onExecuteReply and onDisplayData are such functions. cellExecutions and
 * ignoreOutputMessageIds are keyed by the request's message id, and an idle status for that id
 * removes it from both. Listeners are told when a cell starts and finishes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputReplyMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager

class JupyterCellExecutionManager(val project: Project) {
    companion object {
        val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

        @JvmStatic
        fun getInstance(project: Project): JupyterCellExecutionManager =
            ServiceManager.getService(project, JupyterCellExecutionManager::class.java)

        /**
         * Casts the cell's file to JupyterVirtualFile, which throws for any other file type, and
         * strips one leading slash; e.g. "/work/a.ipynb" gives "work/a.ipynb".
         */
        fun getSessionPath(psiCell: JupyterCell): String = psiCell.containingFile.virtualFile.let { it as JupyterVirtualFile }.path.removePrefix("/")
        /**
         * Same cast as getSessionPath; interrupt, executeCode and onInputRequest use it to look up
         * the cell's session.
         */
        fun JupyterCell.getJupyterVirtualFile(): JupyterVirtualFile = containingFile.virtualFile as JupyterVirtualFile
        fun getSessionPath(virtualFile: JupyterVirtualFile): String = virtualFile.path.removePrefix("/")
    }

    /**
     * Concurrent map from request message id to the cell it runs; an idle status for the id
     * removes the entry.
     */
    internal val cellExecutions = ConcurrentHashMap<String, JupyterCell>()
    /**
     * Request ids whose execute_input and output updates are skipped, and whose idle status does
     * not notify listeners.
     */
    internal val ignoreOutputMessageIds = mutableSetOf<String>()

    /**
     * Notified in the order listeners were added.
     */
    private val cellExecutionListeners = mutableListOf<JupyterCellExecutionListener>()

    init {
        // Registered at construction, so the variables tool window is notified before any listener
        // added later.
        addCellExecutionListener(JupyterVarsToolWindowManager.getInstance(project))
    }

    /**
     * Always sends the cell's current source text and runs non-silently.
     */
    fun execute(psiCell: JupyterCell, onError: (Exception) -> Unit = JupyterCellExecutionManagerExecuteClosure) {
        executeCode(psiCell.source.text, psiCell, onError = onError, silent = false)
    }

    fun executeCode(
        code: String?,
        psiCell: JupyterCell,
        ignoreOutput: Boolean = false,
        cleanOutput: Boolean = true,
        onError: (Exception) -> Unit = JupyterCellExecutionManagerExecuteCodeClosure,
        callback: JupyterCellExecutionCallback? = null,
        silent: Boolean
    ) {
        // A null code means the cell's own source is run.
        val actualCode = code ?: psiCell.source.text
        val file = psiCell.getJupyterVirtualFile()

        // The arguments go to a task on a pooled thread, so this call returns without waiting for
        // the kernel.
        ApplicationManager.getApplication().executeOnPooledThread(
            JupyterCellExecutionManagerExecuteCodeClosure2(
                this,
                file,
                cleanOutput,
                psiCell,
                actualCode,
                ignoreOutput,
                callback,
                silent,
                onError
            )
        )
    }

    /**
     * Ties this manager to one cell; onInputRequest passes it with the input reply.
     */
    internal fun createCellExecutionCallback(psiCell: JupyterCell): JupyterCellExecutionCallback =
        JupyterCellExecutionManagerCreateCellExecutionCallbackClosure(this, psiCell)

    fun interrupt(psiCell: JupyterCell) {
        val notebookSession = JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile())
        // Does nothing when the file has no session or the session has no kernel client.
        notebookSession?.kernelClient?.interrupt()
    }

    internal fun updateCell(
        psiCell: JupyterCell,
        message: JupyterMessage,
        doUpdate: (JupyterNotebook, Int, JupyterMessage) -> Unit
    ) {
        // updateCell changes the notebook model, so it runs inside a write action.
        WriteAction.run(JupyterCellExecutionManagerUpdateCellClosure(psiCell, doUpdate, message))
    }

    internal fun onStatus(psiCell: JupyterCell, statusMessage: JupyterStatusMessage) {
        with(psiCell) {
            // Only IDLE is acted on; every other state only reaches the debug log below.
            when (statusMessage.executionState) {
                JupyterStatusMessage.JupyterExecutionState.IDLE -> {
                    // Id of the request this status answers.
                    val messageId = statusMessage.parentHeader?.messageId

                    // Ignored requests end without the finished notification.
                    if (!ignoreOutputMessageIds.contains(messageId)) {
                        cellExecutionFinished(psiCell)
                    }
                    // The id is dropped from both collections even when ignored, so they do not
                    // grow with finished requests.
                    ignoreOutputMessageIds.remove(messageId)
                    cellExecutions.remove(messageId)
                }
                else -> {}
            }
        }
        // Logged only while the file still has a session.
        if (JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile()) != null) {
            LOG.debug("Execution State: ${statusMessage.executionState}")
        }
    }

    internal fun onExecuteInput(psiCell: JupyterCell, message: JupyterMessage) {
        // Ignored requests keep their current outputs.
        if (ignoreOutputMessageIds.contains(message.parentHeader?.messageId)) return

        // Only the outputs: execute_input (iopub) may come after execute_reply (shell), whose count
        // must stay; the cell was already cleaned before sending.
        updateCell(psiCell, message, ::clearOutputs)
    }

    internal fun updateOutputs(
        notebook: JupyterNotebook,
        cellIndex: Int,
        message: JupyterMessage
    ) {
        // Outputs of ignored requests are dropped, leaving the cell unchanged.
        if (ignoreOutputMessageIds.contains(message.parentHeader?.messageId)) return

        var cell = notebook.cells[cellIndex]
        // JupyterOutputsBase.update merges the message into the existing outputs, and the result
        // replaces them.
        cell.outputs = JupyterOutputsBase.update(cell.outputs, message)
    }

    internal fun clearOutputs(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
        // The message is not used; the parameter lets this serve as updateCell's update function.
        notebook.cells[cellIndex].outputs = null
    }

    internal fun onExecuteReply(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
        // An aborted reply leaves both the execution count and the executing flag as they were.
        if (message.getExecutionStatus() != JupyterExecutionStatus.ABORTED) {
            notebook.cells[cellIndex].apply {
                executionCount = message.getExecutionCount()
                isExecuting = false
            }
        }
    }

    private fun JupyterMessage.getExecutionStatus() =
        messageContent["status"].asString.toUpperCase().let { JupyterExecutionStatus.valueOf(it) }

    private fun JupyterMessage.getExecutionCount(): Int = messageContent["execution_count"].asInt

    internal fun onDisplayData(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
        // Unlike updateOutputs, this does not check ignoreOutputMessageIds.
        var cell = notebook.cells[cellIndex]
        // The returned outputs are assigned back to the cell.
        cell.outputs = JupyterOutputsBase.update(cell.outputs, message)
    }

    internal fun onInputRequest(psiCell: JupyterCell, message: JupyterInputRequestMessage) {

        val prompt = message.prompt ?: "Enter value"
        val variable = if (message.isPassword) {
            // A cancelled dialog yields null, which becomes an empty string in the reply.
            Messages.showPasswordDialog(project, prompt, "Jupyter Input Request", null)
        } else {
            Messages.showInputDialog(project, prompt, "Jupyter Input Request", null)
        } ?: ""

        val replyMessage = JupyterInputReplyMessageBuilder(
            variable,
            message.header.session ?: run {
                // Without a session id no reply is built or sent.
                LOG.error("Session id is not defined")
                return
            }
        ).build()

        // Creates a session when the file has none yet.
        val session = JupyterRuntimeService.getInstance(project).getOrCreateSession(psiCell.getJupyterVirtualFile())
        session.sendMessage(replyMessage, createCellExecutionCallback(psiCell))
    }

    fun addCellExecutionListener(listener: JupyterCellExecutionListener) {
        cellExecutionListeners.add(listener)
    }

    fun removeCellExecutionListener(listener: JupyterCellExecutionListener) {
        cellExecutionListeners.remove(listener)
    }

    internal fun cellExecutionStarted(cell: JupyterCell) {
        cellExecutionListeners.forEach {
            it.executionStarted(cell)
        }
    }

    internal fun cellExecutionFinished(cell: JupyterCell) {
        // While the cell is under the debugger, the finished notification is not sent to any
        // listener.
        if (!project.isUnderDebugger(cell)) {
            cellExecutionListeners.forEach {
                it.executionFinished(cell)
            }
        }
    }
}

/*
 * Runs a cell's code through the execution manager and blocks the calling thread until the kernel
 * reports it is idle again. The command and callback are set up inside a read action. The callback
 * counts a one-shot latch down on an idle status, and executeAndWait then waits on that latch.
 * Subclasses see streamed output through onMessageOutput, and every other message kind is ignored.
 * Each instance serves one run, because the latch cannot be reset.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.lang.invoke.MethodHandles
import java.util.concurrent.CountDownLatch
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

open class JupyterMessageResultWaiter(
    val project: Project,
    val cell: JupyterCell,
    var command: String?
) {
    companion object {
        val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
    }

    /**
     * Count of one: the first countDown releases the waiter and later ones do nothing.
     */
    private val latch: CountDownLatch = CountDownLatch(1)

    fun executeAndWait(
        ignoreOutput: Boolean = true,
        cleanOutput: Boolean = true,
        logTimeoutError: Boolean = true,
        silent: Boolean = false
    ) {
        val application = ApplicationManager.getApplication()
        application.runReadAction(Runnable {
            // Reading the cell source needs the read action; a null command means the cell's
            // current text is run, and that text is stored in the field for later calls and for
            // logging.
            if (command == null) {
                command = cell.source.text
            }
            JupyterCellExecutionManager.getInstance(project).executeCode(
                command,
                cell,
                ignoreOutput,
                cleanOutput,
                callback = object : JupyterCellExecutionCallback {
                    override fun onStatus(message: JupyterStatusMessage) {
                        // Busy and other states are ignored; idle is taken as the end of this
                        // request.
                        if (message.executionState == JupyterStatusMessage.JupyterExecutionState.IDLE) {
                            cellExecutionFinished()
                        }
                    }

                    override fun onExecuteInput(message: JupyterMessage) {
                    }

                    override fun onUpdateOutput(message: JupyterMessage) {
                        onMessageOutput(message)
                    }

                    override fun onExecuteReply(message: JupyterMessage) {
                    }

                    override fun onDisplayData(message: JupyterMessage) {
                    }

                    override fun onClearOutput(message: JupyterMessage) {
                    }

                    override fun onInputRequest(message: JupyterInputRequestMessage) {
                    }
                },
                silent = silent
            )
        })
        try {
            // Waits with no timeout until cellExecutionFinished runs; an interrupt ends the wait
            // early and is only logged, never rethrown.
            latch.await()
        } catch (e: InterruptedException) {
            if (logTimeoutError) {
                LOG.warn("Command  waiting finished: $command")
            }
        }
    }

    protected open fun onMessageOutput(message: JupyterMessage) {}

    /**
     * Can also be called directly to release the waiter without an idle status.
     */
    internal fun cellExecutionFinished() {
        latch.countDown()
    }
}

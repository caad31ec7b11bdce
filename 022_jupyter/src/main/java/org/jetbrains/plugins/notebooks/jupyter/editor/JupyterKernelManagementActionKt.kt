@file:JvmName("JupyterKernelManagementActionKt")

package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState

private val kernelStartingIcon: Icon = AllIcons.Nodes.Plugin
private val kernelIdleIcon: Icon = AllIcons.Debugger.Db_muted_disabled_breakpoint
private val kernelBusyIcon: Icon = AllIcons.Debugger.Db_muted_breakpoint
private val kernelErrorIcon: Icon = AllIcons.Debugger.Db_exception_breakpoint
private val kernelUnknownStateIcon: Icon = AllIcons.Nodes.Unknown

/**
 * This is for the server's state, not a kernel execution state, so getIcon never returns it.
 */
internal val serverNotConnected = AllIcons.Nodes.Pluginobsolete

/**
 * Defined on the nullable type so callers can pass a missing execution state directly; null gets
 * the unknown-state icon instead of none.
 */
internal fun JupyterExecutionState?.getIcon(): Icon =
    when (this) {
        // The when covers every state and null, so a new execution state fails to compile until it
        // gets an icon.
        JupyterExecutionState.STARTING -> kernelStartingIcon
        JupyterExecutionState.IDLE -> kernelIdleIcon
        JupyterExecutionState.BUSY -> kernelBusyIcon
        JupyterExecutionState.ERROR -> kernelErrorIcon
        null -> kernelUnknownStateIcon
    }

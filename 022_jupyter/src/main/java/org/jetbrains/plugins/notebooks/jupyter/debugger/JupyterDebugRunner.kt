package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.execution.process.NopProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import java.net.InetAddress
import java.net.ServerSocket
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

/**
 * Starts the debug session of a notebook's cell: its process listens on a free port of this machine for the kernel's debugger, and
 * the cell is run under it.
 */
object JupyterDebugRunner {
  fun createDebugSession(project: Project, jupyterCell: JupyterCell, executeCell: (Project, JupyterCell, XDebugSession) -> Unit): XDebugSession {
    // Port 0 takes a free port. The socket listens on the loopback address only, so only this
    // machine's kernel can connect, with a backlog of one.
    val serverSocket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    val session = XDebuggerManager.getInstance(project).startSessionAndShowTab(jupyterCell.containingFile.name, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = JupyterDebugProcess(session, serverSocket, NopProcessHandler(), project)
    })
    // The cell runs only after the session and its process exist, so the process is listening when
    // the kernel connects.
    executeCell(project, jupyterCell, session)
    return session
  }
}

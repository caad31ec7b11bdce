package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.console.EditorConsoleGutterProvider
import com.intellij.javascript.debugger.console.WebConsole
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.connection.RemoteVmConnection
import java.net.InetSocketAddress

private val LOG = Logger.getInstance(NodeJsDebugProcess::class.java)

private const val NODE8_PREFIX = "Debugger listening on ws://"
private val CHILD_PROCESS_DEBUGGER_LISTENING_PREFIXES = arrayOf("Debugger listening on port ", "Debugger listening on [::]:", NODE8_PREFIX)

/**
 * Returns -1 when no prefix starts the text or the port is not a number. For example, "Debugger
 * listening on port 5859.\n" loses trailing newlines and dots to give "5859", which parses to
 * 5859.
 */
private fun getNewChildProcessDebugPort(stderr: String): Int {
  for (prefix in CHILD_PROCESS_DEBUGGER_LISTENING_PREFIXES) {
    if (stderr.startsWith(prefix)) {
      if (NODE8_PREFIX == prefix) {
        return parseNode8Port(stderr)
      }
      else {
        return stderr.substring(prefix.length).trimEnd('\n', '.').toIntOrNull() ?: -1
      }
    }
  }

  return -1
}

fun parseNode8Port(line: String): Int {
  val endIndex = line.indexOf('/', NODE8_PREFIX.length)
  if (endIndex > 0) {
    val startIndex = line.lastIndexOf(':', endIndex - 1)
    return line.substring(startIndex + 1, endIndex).toIntOrNull() ?: -1
  }
  else {
    return -1
  }
}

fun listenForDebugPortOpening(processHandler: ProcessHandler, connection: RemoteVmConnection<*>, handler: (InetSocketAddress) -> Unit) {
  processHandler.addProcessListener(object : ProcessAdapter() {
    // Runs for each chunk of output of any type, so a port announcement is only recognised at the
    // start of a chunk.
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<Any>) {
      val mainAddress = connection.address
      val newDebugPort = getNewChildProcessDebugPort(event.text)
      // Skips chunks while the main connection has no address, chunks with no port, and the main
      // process's own announcement of its port.
      if (mainAddress != null && newDebugPort != -1 && mainAddress.port != newDebugPort) {
        LOG.info("Starting child process debug session on port " + newDebugPort)
        val address = mainAddress.address
        // Keeps the main host and swaps in the new port, using the resolved InetAddress when
        // present and the host string otherwise.
        val socketAddress = if (address != null) InetSocketAddress(address, newDebugPort) else InetSocketAddress(connection.address!!.hostString, newDebugPort)
        handler(socketAddress)
      }
    }
  })
}

/**
 * The debug process of a Node.js process speaking the legacy V8 debugger protocol (Node.js 7 and older): the console is the editor
 * console; child processes announcing a debug port of their own are debugged in sessions of their own.
 */
class NodeJsDebugProcess(session: XDebugSession,
                         connection: VmConnection<out Vm>,
                         fileFinder: DebuggableFileFinder,
                         isBreakOnFirstLine: Boolean,
                         executionResult: ExecutionResult? = null) : NodeJsDebugProcessBase(session, connection, fileFinder, isBreakOnFirstLine, executionResult) {
  init {
    val processHandler = executionResult?.processHandler
    // Child sessions are only set up when there is a process handler to watch and the connection
    // is a remote one.
    if (processHandler != null && connection is RemoteVmConnection<*>) {
      listenForDebugPortOpening(processHandler, connection) { address ->
        val childConnection = createRemoteConnection()
        // The child VM is attached only after its connection opens, and nothing is added while
        // this process has no VM.
        childConnection.open(address).onSuccess { childVm -> vm?.childVMs?.add(childVm) }
      }
    }
  }

  override fun createWebConsole(): WebConsole {
    // The same gutter provider is given to the console and to OldNodeWebConsole.
    val gutterProvider = EditorConsoleGutterProvider()
    val console = LanguageConsoleBuilder.GutteredLanguageConsole(LanguageConsoleBuilder.MyHelper(session.project, "Node.js Console", JavascriptLanguage.INSTANCE), gutterProvider)
    return OldNodeWebConsole(console, this, gutterProvider)
  }
}

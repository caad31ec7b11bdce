package com.jetbrains.nodeJs

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import org.jetbrains.debugger.connection.RemoteVmConnection
import java.net.InetSocketAddress

private val LOG = Logger.getInstance(NodeJsDebugProcess::class.java)

private const val NODE8_PREFIX = "Debugger listening on ws://"
private val CHILD_PROCESS_DEBUGGER_LISTENING_PREFIXES = arrayOf("Debugger listening on port ", "Debugger listening on [::]:", NODE8_PREFIX)

/**
 * Returns -1 when no prefix matches or the port does not parse; "Debugger listening on port
 * 5859.\n" gives 5859 after the trailing newline and dot are trimmed.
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
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<Any>) {
      val mainAddress = connection.address
      val newDebugPort = getNewChildProcessDebugPort(event.text)
      // Nothing happens before the main connection has an address, or when the announced port is
      // the main session's own.
      if (mainAddress != null && newDebugPort != -1 && mainAddress.port != newDebugPort) {
        LOG.info("Starting child process debug session on port " + newDebugPort)
        val address = mainAddress.address
        // An unresolved address falls back to the host string.
        val socketAddress = if (address != null) InetSocketAddress(address, newDebugPort) else InetSocketAddress(connection.address!!.hostString, newDebugPort)
        handler(socketAddress)
      }
    }
  })
}

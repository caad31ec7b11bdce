// Stand-in for the host IDE's script debugger core: a run configuration whose run is debugged by connecting to a debug port: the
// address its state opens, and the debug process that connects there.
package org.jetbrains.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import java.net.InetAddress
import java.net.InetSocketAddress

interface DebuggableRunConfiguration : RunConfiguration {
  /** The address the debugged program listens at (a free port on the loopback address by default). */
  fun computeDebugAddress(state: RunProfileState): InetSocketAddress =
    InetSocketAddress(InetAddress.getLoopbackAddress(), NetUtils.findAvailableSocketPort())

  fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, environment: ExecutionEnvironment): XDebugProcess
}

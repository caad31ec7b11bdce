/*
 * Connects the IDE debugger to a Node.js process and runs debug sessions for Node.js
 * configurations. The runner gets the configuration's state, computes the debug address, starts
 * the process, and then opens an XDebugger session; the session's starter asks the configuration
 * for the debug process. createDebugProcess picks the connection kind. It uses a WIP connection
 * when NodeCommandLineUtil.shouldUseWipConnection accepts the process handler, and the legacy V8
 * remote connection otherwise. In each branch the debug process object is built before its
 * connection is opened, and the process is returned without waiting for the connection.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.EVENT_LOOP_GROUP
import com.jetbrains.debugger.wip.WipLocalVmConnection
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import com.jetbrains.debugger.wip.WipWithExclusiveWebsocketChannelVmConnection
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.io.NettyUtil
import org.jetbrains.v8.StandaloneV8Vm
import java.io.IOException
import java.net.InetSocketAddress
import kotlin.jvm.JvmOverloads

/**
 * Java callers also get an overload with no argument, which uses the empty suffix; every channel
 * the bootstrap initializes gets a StandaloneV8Vm bound to that channel, the connection's
 * debugEventListener, the vmResult promise and the suffix.
 */
@JvmOverloads
fun createRemoteConnection(debugLogFileSuffix: String = ""): RemoteVmConnection<Vm> = object : RemoteVmConnection<Vm>() {
  override fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<Vm>): Bootstrap {
    val bootstrap = NettyUtil.nioClientBootstrap(EVENT_LOOP_GROUP)
    bootstrap.handler(object : ChannelInitializer<Channel>() {
      override fun initChannel(channel: Channel) {
        // The constructed VM is not kept here; everything it needs to report back to the
        // connection is passed in.
        StandaloneV8Vm(channel, debugEventListener, vmResult, debugLogFileSuffix)
      }
    })
    return bootstrap
  }
}

/**
 * Pairs the Node loopback address with a free port found now, and rethrows an IOException from
 * that search as an ExecutionException so run-configuration callers see the usual failure type.
 */
internal fun findAvailablePortOnLocalhost() = try {
  InetSocketAddress(NodeCommandLineUtil.getNodeLoopbackAddress(), NetUtils.findAvailableSocketPort())
}
catch (e: IOException) {
  throw ExecutionException("Cannot find available port", e)
}

/**
 * Always uses the legacy V8 remote connection, the same as the non-WIP branch of
 * createDebugProcess.
 */
fun createNodeJsDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, fileFinder: DebuggableFileFinder): XDebugProcess {
  val connection = createRemoteConnection()
  val process = NodeJsDebugProcess(session, connection, fileFinder, true, executionResult)
  connection.open(socketAddress)
  return process
}

/**
 * Takes the interpreter and the file finder from the configuration and delegates to the internal
 * overload.
 */
fun createDebugProcess(configuration: NodeJSDebuggableConfiguration, socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?) =
    createDebugProcess(socketAddress, configuration.interpreter, session, configuration.createFileFinder(session.project), executionResult)

internal fun createDebugProcess(socketAddress: InetSocketAddress, interpreter: NodeJsInterpreter?, session: XDebugSession, fileFinder: DebuggableFileFinder, executionResult: ExecutionResult?): JavaScriptDebugProcess<*> {
  // Null when there is no execution result, and both shouldUseWipConnection and the start check
  // below then see a null handler.
  val processHandler = executionResult?.processHandler
  if (NodeCommandLineUtil.shouldUseWipConnection(processHandler)) {
    // Only a local interpreter flagged as Electron gets the exclusive websocket channel; a remote
    // or null interpreter falls back to false.
    val useExclusiveWebSocketChannel = (interpreter as? NodeJsLocalInterpreter)?.isElectron ?: false
    val connection: WipRemoteVmConnection = if (useExclusiveWebSocketChannel) WipWithExclusiveWebsocketChannelVmConnection() else WipLocalVmConnection()
    val process = NodeChromeDebugProcess(session, fileFinder, connection, executionResult)
    // If the process has not yet signalled its start, opening is deferred to the startNotified
    // callback; with no handler, or one already started, the connection opens at once.
    if (processHandler != null && !processHandler.isStartNotified) {
      processHandler.addProcessListener(object : ProcessAdapter() {
        override fun startNotified(event: ProcessEvent) {
          connection.open(socketAddress)
        }
      })
    }
    else {
      connection.open(socketAddress)
    }
    return process
  }
  else {
    val connection = createRemoteConnection()
    val process = NodeJsDebugProcess(session, connection, fileFinder, true, executionResult)
    connection.open(socketAddress)
    return process
  }
}

/**
 * Debugs a Node.js run configuration: the debug address is chosen, the process started listening there, and a debug session attached
 * to it with the configuration's debug process.
 */
class NodeDebugProgramRunner : ProgramRunner<Any> {
  override fun getRunnerId() = "NodeDebugProgramRunner"

  /**
   * execute casts the run profile to NodeJSDebuggableConfiguration, which relies on this check
   * having accepted it.
   */
  override fun canRun(executorId: String, profile: RunProfile) = executorId == DefaultDebugExecutor.EXECUTOR_ID && profile is NodeJSDebuggableConfiguration

  override fun execute(environment: ExecutionEnvironment) {
    val configuration = environment.runProfile as NodeJSDebuggableConfiguration
    // A null state means nothing is launched and no session is started.
    val state = configuration.getState(environment.executor, environment) ?: return
    // The address is computed from the state before the process is executed, and then captured for
    // the session starter.
    val socketAddress = configuration.computeDebugAddress(state)
    val executionResult = state.execute(environment.executor, this)
    // The platform calls start with the new session, and the configuration builds the debug
    // process from the captured address and execution result.
    XDebuggerManager.getInstance(environment.project).startSession(environment, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess = configuration.createDebugProcess(socketAddress, session, executionResult, environment)
    })
  }
}

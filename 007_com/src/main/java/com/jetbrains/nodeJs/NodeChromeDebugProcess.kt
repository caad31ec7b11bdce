package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.FilePathRegExpCreator
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.javascript.debugger.regExpOf
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.debugger.wip.WipLocalVmConnection
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Vm
import org.jetbrains.wip.SKIP_FIRST_PAUSE
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.enableConsole
import org.jetbrains.wip.protocol.runtime.ExecutionContextDestroyedEventData
import java.net.InetSocketAddress

/**
 * The debug process of a Node.js process speaking the inspector protocol: its scripts are local files (breakpoints go by file path
 * before a script is parsed, by script id after), the pause at the start of the run (--inspect-brk) is not shown, and the child
 * processes the program starts with a debug port of their own are debugged too. Once the program has finished, the debugger leaves.
 */
class NodeChromeDebugProcess(session: XDebugSession, fileFinder: DebuggableFileFinder, connection: WipRemoteVmConnection, executionResult: ExecutionResult?) :
  ChromeDebugProcess(session, fileFinder, connection, executionResult), FilePathRegExpCreator {
  /**
   * Copy-on-write: children are added from connection callbacks while stop and the
   * context-destroyed handler iterate the list.
   */
  private val childConnections = java.util.concurrent.CopyOnWriteArrayList<WipLocalVmConnection>()

  init {
    // Without a process handler there is no output to watch, so no child processes are connected.
    executionResult?.processHandler?.let { handler -> listenForDebugPortOpening(handler, connection) { connectChildProcess(it) } }
  }

  override val isFilesOnlyInLocalFileSystem: Boolean
    get() = true

  override val scriptsCanBeReloaded: Boolean
    get() = false

  override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = NodeJsDebuggerViewSupport(this)

  override fun initVm(vm: WipVm) {
    // The pause made by --inspect-brk at the start is not shown to the user.
    vm.putUserData(SKIP_FIRST_PAUSE, true)
    enableConsole(vm.commandProcessor)
    // the program has finished and waits for the debugger to leave: leave, so that the process ends
    vm.commandProcessor.eventMap.add(ExecutionContextDestroyedEventData.TYPE) {
      (if (connection.vm === vm) connection else childConnections.firstOrNull { it.vm === vm })?.detachAndClose()
    }
  }

  /** Matches the path as a file URL too ("file:///a/b.js" and "/a/b.js"). */
  override fun createFilePathRegExp(url: Url, isDirectory: Boolean, caseSensitive: Boolean): String =
    "^(?:file://)?" + regExpOf(url.path, caseSensitive) + if (isDirectory) "/" else "$"

  /** Debugs the child process listening at the address: its VM is a child of the main one. */
  fun connectChildProcess(address: InetSocketAddress) {
    val childConnection = WipLocalVmConnection()
    childConnections.add(childConnection)
    childConnection.addDebugListener(object : DebugEventListener {
      override fun childVmAdded(childVm: Vm) {}
    })
    // If the main VM is gone by the time a child connects, the child VM is left without this
    // setup.
    childConnection.open(address).onSuccess { childVm ->
      val mainVm = vm ?: return@onSuccess
      mainVm.childVMs.add(childVm)
      childVm.enableDebugger()
      // A child gets the main VM's setup: its first pause is skipped, its console enabled, and it
      // is left when its context is destroyed.
      initVm(childVm)
      initChildVm(childVm)
      vmReady(childVm)
    }
  }

  override fun stop() {
    // Children are detached before the main process is stopped.
    for (childConnection in childConnections) childConnection.detachAndClose()
    super.stop()
  }
}

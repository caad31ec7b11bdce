/*
 * Collects debug ports reported by a Node process: the first port completes firstPortFuture, and
 * each later one becomes a child VM at once or waits until setDebugProcess supplies the process.
 */
package com.jetbrains.nodeJs

import com.intellij.javascript.nodejs.NodeCommandLineUtil
import java.net.InetSocketAddress
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

internal class NodeDebugPortsConsumer : Consumer<Int> {
  val firstPortFuture: CompletableFuture<Int> = CompletableFuture<Int>()

  private val lock = Object()
  private val openedPorts = ArrayList<Int>()

  private var debugProcess: NodeChromeDebugProcess? = null

  override fun accept(t: Int) {
    // complete returns false once the future is done, so only the first port returns here.
    if (firstPortFuture.complete(t)) {
      return
    }
    // The lock stops a port from slipping between this check and the drain in setDebugProcess.
    synchronized(lock) {
      val process = debugProcess
      if (process != null) {
        addChildVm(process, t)
      }
      else {
        openedPorts.add(t)
      }
    }
  }

  fun setDebugProcess(debugProcess: NodeChromeDebugProcess) {
    synchronized(lock) {
      this.debugProcess = debugProcess
      for (openedPort in openedPorts) {
        addChildVm(debugProcess, openedPort)
      }
      openedPorts.clear()
    }
  }

  private fun addChildVm(process: NodeChromeDebugProcess, port: Int) {
    process.connectChildProcess(InetSocketAddress(NodeCommandLineUtil.getNodeLoopbackAddress(), port))
  }
}

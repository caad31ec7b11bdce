package com.jetbrains.debugger.wip.extension

import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipVm

/** A page debugged through the browser extension: its commands go over the extension's JSON-RPC connection (its tab). */
class JbWipVm(debugListener: DebugEventListener, val remoteDebugger: RemoteDebugger) : WipVm(debugListener, ExtensionCommandProcessor(remoteDebugger)) {
  private class ExtensionCommandProcessor(private val remoteDebugger: RemoteDebugger) : WipCommandProcessor() {
    /**
     * Returns the remote debugger's result for the message's bytes as is.
     */
    override fun write(message: Request<*>): Boolean = remoteDebugger.write(message.buffer)
  }
}

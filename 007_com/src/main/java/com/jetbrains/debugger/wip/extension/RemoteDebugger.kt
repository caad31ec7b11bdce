/*
 * Sends debugger messages for one tab to a single JSON-RPC client, each aimed at the "Debugger"
 * domain with tabId first in its arguments.
 */
package com.jetbrains.debugger.wip.extension

import io.netty.buffer.ByteBuf
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.JsonRpcServer

class RemoteDebugger(val server: JsonRpcServer, val client: Client, val tabId: Int) {
  fun navigate(url: CharSequence) {
    server.send(client, "Debugger", "navigate", arrayOf(tabId, url))
  }

  fun initialized() {
    server.send(client, "Debugger", "initialized", arrayOf(tabId))
  }

  fun detach() {
    server.send(client, "Debugger", "detach", arrayOf(tabId))
  }

  /**
   * Returns the server's Boolean result unchanged.
   */
  internal fun write(content: ByteBuf): Boolean = server.sendWithRawPart(client, "Debugger", "sendCommand", content, arrayOf(tabId))
}

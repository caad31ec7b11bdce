/*
 * Lets callers send text to a Jupyter server over a WebSocket, connecting on the first send and
 * reconnecting after a drop. One ReentrantLock guards status, exception and the current inner
 * client. A send waits on statusChanged until the inner client's callbacks move status from
 * CONNECTING to CONNECTED or DISCONNECTED. Each reconnection disposes the old inner client before
 * making a new one, so late callbacks from the old socket are ignored. After close sets CLOSED, no
 * callback changes status again and every later send throws.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.ssl.CertificateManager
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.net.URI
import java.nio.channels.NotYetConnectedException
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class JupyterWebSocketClientImpl(private val serverUri: URI,
                                 val headers: MutableMap<String, String>,
                                 val onOpen: (WebSocketClient, ServerHandshake?) -> Unit = { _, _ -> },
                                 val onClose: (WebSocketClient, Int, String?) -> Unit = { _, _, _ -> },
                                 val onMessage: (WebSocketClient, String) -> Unit = { _, _ -> },
                                 val onError: (WebSocketClient, Exception?) -> Unit = { _, _ -> }) : JupyterWebSocketClient {
  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * Locks interruptibly so a blocked thread can be interrupted. Because action is inlined, a
     * `return` inside it leaves the calling method, and the finally block still unlocks.
     */
    private inline fun<T> Lock.withLockInterruptibly(action: () -> T): T {
      lockInterruptibly()
      return try {
        action()
      } finally {
        unlock()
      }
    }

    private fun buildOnCloseMessage(code: Int, reason: String?, remote: Boolean): String {
      // `?:` binds looser than `+`, so any non-null reason is returned unchanged. For example,
      // null, 1006 and remote true give "Remote side closed connection with exit code 1006."
      return reason ?: (if (remote) "Remote" else "Local") + " side closed connection with exit code $code."
    }
  }

  private val lock = ReentrantLock()
  private val statusChanged = lock.newCondition()
  // Moves DISCONNECTED → CONNECTING → CONNECTED or back to DISCONNECTED. CLOSED is final because
  // every writer checks for it first.
  private var status: ConnectionStatus = ConnectionStatus.DISCONNECTED
    set(value) {
      if (LOG.isDebugEnabled) {
        LOG.debug("Connection status changed from $field to $value for $this")
      }
      field = value
    }
  // Set when a connection attempt fails and thrown by waitForConnectionAndSend. A later successful
  // connection does not clear it.
  private var exception: Exception? = null

  // Replaced only while the lock is held. close reads it without the lock.
  private var webSocketClient: WebSocketClientImpl = WebSocketClientImpl(serverUri)

  override fun send(content: String) {
    if (LOG.isDebugEnabled) {
      LOG.debug("Send $content to websocket $serverUri")
    }
    lock.withLockInterruptibly {
      checkStatusIsNotClosed()
      // The first send, or the first one after a drop, starts the connection.
      if (status == ConnectionStatus.DISCONNECTED) {
        status = ConnectionStatus.CONNECTING
        statusChanged.signalAll()
        initiateWebSocketReconnection()
      }
      try {
        waitForConnectionAndSend(content)
      }
      catch (e: WebsocketNotConnectedException) {
        reconnectAndSend(content)
      }
      catch (e: NotYetConnectedException) {
        reconnectAndSend(content)
      }
    }
  }

  private fun waitForConnectionAndSend(content: String) {
    assert(lock.isLocked) { "lock is not acquired" }
    checkStatusIsNotClosed()
    while (status == ConnectionStatus.CONNECTING) {
      // await releases the lock so the socket thread's callbacks can change status. The loop also
      // handles spurious wakeups.
      statusChanged.await()
    }
    checkStatusIsNotClosed()
    if (status == ConnectionStatus.DISCONNECTED) {
      throw exception ?: IllegalStateException("Connection failed")
    }
    webSocketClient.send(content)
  }

  private fun reconnectAndSend(content: String) {
    assert(lock.isLocked) { "lock is not acquired" }
    checkStatusIsNotClosed()
    // A stale CONNECTED status forces a fresh client. If a connection attempt is already running,
    // this only waits for it.
    if (status != ConnectionStatus.CONNECTING) {
      status = ConnectionStatus.CONNECTING
      initiateWebSocketReconnection()
    }
    waitForConnectionAndSend(content)
  }

  private fun initiateWebSocketReconnection() {
    assert(lock.isLocked) { "lock is not acquired" }
    // Disposing first stops the old client's late onClose from marking the new connection
    // DISCONNECTED.
    webSocketClient.dispose()
    webSocketClient = WebSocketClientImpl(serverUri)
    webSocketClient.connect()
  }

  private fun checkStatusIsNotClosed() {
    assert(lock.isLocked) { "lock is not acquired" }
    if (status == ConnectionStatus.CLOSED)
      throw JupyterWebSockerClientClosedException()
  }

  override fun close() {
    if (LOG.isDebugEnabled) {
      LOG.debug("Closing websocket to $serverUri")
    }
    lock.withLockInterruptibly {
      status = ConnectionStatus.CLOSED
      statusChanged.signalAll()
    }
    // Runs after the lock is released. The resulting onClose sees CLOSED and leaves the status
    // alone.
    webSocketClient.close()
  }

  private enum class ConnectionStatus {
    DISCONNECTED, CONNECTING, CONNECTED, CLOSED
  }

  private inner class WebSocketClientImpl(serverUri: URI) : WebSocketClient(serverUri, this@JupyterWebSocketClientImpl.headers) {
    // Set once this client is replaced or dropped; its later callbacks are ignored.
    private var isDisposed = false

    init {
      // For wss, the socket comes from the IDE certificate manager's SSL context. If that fails,
      // only a warning is logged.
      if (serverUri.scheme == "wss") {
        val sslContext = CertificateManager.getInstance().sslContext
        try {
          setSocket(sslContext.socketFactory.createSocket())
        }
        catch (e: IOException) {
          LOG.warn(e.message)
        }
      }
    }
    override fun onOpen(handshakedata: ServerHandshake?) {
      lock.withLockInterruptibly {
        if (isDisposed) {
          return
        }
        if (status != ConnectionStatus.CLOSED) {
          status = ConnectionStatus.CONNECTED
          statusChanged.signalAll()
        }
      }
      if (LOG.isDebugEnabled) {
        LOG.debug("Received onOpen() for $this")
      }
      // User callbacks run after the lock is released.
      onOpen.invoke(this, handshakedata)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
      lock.withLockInterruptibly {
        if (isDisposed) {
          return
        }
        if (status != ConnectionStatus.CLOSED) {
          status = ConnectionStatus.DISCONNECTED
          exception = JupyterExecutionException(buildOnCloseMessage(code, reason, remote))
          statusChanged.signalAll()
        }
      }
      LOG.info("Received onClose($code, \"$reason\", $remote) for $this")
      onClose.invoke(this, code, reason)
    }

    override fun onMessage(message: String) {
      lock.withLockInterruptibly {
        if (isDisposed) {
          return
        }
      }
      onMessage.invoke(this, message)
    }

    override fun onError(exception: Exception?) {
      lock.withLockInterruptibly {
        if (isDisposed) {
          return
        }
        // Errors after the connection opens leave status to onClose.
        if (status == ConnectionStatus.CONNECTING) {
          status = ConnectionStatus.DISCONNECTED
          this@JupyterWebSocketClientImpl.exception = exception
          statusChanged.signalAll()
        }
      }
      LOG.info("Received onError($exception) for $this")
      onError.invoke(this, exception)
    }

    fun dispose() {
      if (LOG.isDebugEnabled) {
        LOG.debug("Dispose $this")
      }
      // Set under the lock by initiateWebSocketReconnection. Callbacks read it under the same
      // lock.
      isDisposed = true
      close()
    }
  }
}

// Stand-in for the host IDE's script debugger core: the connection to a VM: its state (not connected, connecting, connected,
// closed, with a message), the VM once connected, and the listeners told of the VM's events (the debug event listener the VM gets
// hands each event to all of them).
package org.jetbrains.debugger.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

enum class ConnectionStatus(val statusText: String, val isConnectionClosed: Boolean = false) {
  NOT_CONNECTED("Not connected"),
  WAITING_FOR_CONNECTION("Waiting for connection"),
  CONNECTING("Connecting"),
  CONNECTED("Connected"),
  DISCONNECTED("Disconnected", true),
  DETACHED("Detached", true),
  CONNECTION_CLOSED("Connection closed", true)
}

class ConnectionState(val status: ConnectionStatus, val message: String = status.statusText)

abstract class VmConnection<T : Vm> : Disposable {
  @Volatile
  var vm: T? = null
    protected set

  private val stateRef = AtomicReference(ConnectionState(ConnectionStatus.NOT_CONNECTED))
  private val listeners = CopyOnWriteArrayList<DebugEventListener>()
  private val stateListeners = CopyOnWriteArrayList<(ConnectionState) -> Unit>()
  private val openedPromise = AsyncPromise<T>()

  /** Hands each event of the VM to the connection's listeners. */
  val debugEventListener: DebugEventListener = object : DebugEventListener {
    override fun suspended(context: SuspendContext<*>) = listeners.forEach { it.suspended(context) }
    override fun resumed(vm: Vm) = listeners.forEach { it.resumed(vm) }
    override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) = listeners.forEach { it.scriptAdded(vm, script, sourceMapUrl) }
    override fun scriptRemoved(script: Script) = listeners.forEach { it.scriptRemoved(script) }
    override fun scriptContentChanged(script: Script) = listeners.forEach { it.scriptContentChanged(script) }
    override fun scriptsCleared() = listeners.forEach { it.scriptsCleared() }
    override fun navigated(newUrl: String) = listeners.forEach { it.navigated(newUrl) }
    override fun errorOccurred(errorMessage: String) = listeners.forEach { it.errorOccurred(errorMessage) }
    override fun childVmAdded(childVm: Vm) = listeners.forEach { it.childVmAdded(childVm) }
  }

  val state: ConnectionState
    get() = stateRef.get()

  fun addDebugListener(listener: DebugEventListener) {
    listeners.add(listener)
  }

  fun stateChanged(listener: (ConnectionState) -> Unit) {
    stateListeners.add(listener)
  }

  /** Settles with the VM once connected (rejected when the connection fails). */
  fun opened(): Promise<T> = openedPromise

  /** Runs the action with the VM once connected. */
  fun executeOnStart(runnable: (vm: T) -> Unit) {
    openedPromise.onSuccess { runnable(it) }
  }

  fun setState(status: ConnectionStatus, message: String? = null) {
    val newState = ConnectionState(status, message ?: status.statusText)
    val oldState = stateRef.getAndSet(newState)
    if (oldState.status != newState.status || oldState.message != newState.message) stateListeners.forEach { it(newState) }
  }

  /** The VM is connected: the waiting ones get it. */
  protected fun vmConnected(vm: T) {
    this.vm = vm
    setState(ConnectionStatus.CONNECTED)
    openedPromise.setResult(vm)
  }

  protected fun connectionFailed(error: Throwable) {
    setState(ConnectionStatus.CONNECTION_CLOSED, error.message)
    openedPromise.setError(error)
  }

  fun close(message: String?, status: ConnectionStatus) {
    if (state.status.isConnectionClosed) return
    setState(status, message)
    Disposer.dispose(this)
  }

  /** Detaches from the VM and closes the connection. */
  open fun detachAndClose(): Promise<*> {
    if (state.status.isConnectionClosed) return Promises.resolvedPromise<Any?>()
    val currentVm = vm
    setState(ConnectionStatus.DISCONNECTED)
    val promise = currentVm?.attachStateManager?.detach() ?: Promises.resolvedPromise<Any?>()
    return promise.onProcessed { Disposer.dispose(this) }
  }

  override fun dispose() {
    vm = null
  }
}

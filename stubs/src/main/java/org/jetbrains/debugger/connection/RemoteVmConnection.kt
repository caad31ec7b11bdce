// Stand-in for the host IDE's script debugger core: a connection to a VM over a socket: the subclass's bootstrap connects (tried again
// for a while, as the debugged program may still be starting) and its handlers make the VM, handed to the promise.
package org.jetbrains.debugger.connection

import com.intellij.openapi.application.ApplicationManager
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Vm
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

abstract class RemoteVmConnection<VmT : Vm> : VmConnection<VmT>() {
  @Volatile
  var address: InetSocketAddress? = null
    private set

  @Volatile
  private var channel: Channel? = null

  /** The connection closes when the channel the bootstrap connected closes (not so where that channel only leads to the VM's). */
  protected open val closesWithChannel: Boolean
    get() = true

  /** How long connecting is tried (ms). */
  protected open val connectTimeout: Long
    get() = 30_000

  abstract fun createBootstrap(address: InetSocketAddress, vmResult: AsyncPromise<VmT>): Bootstrap

  fun open(address: InetSocketAddress): Promise<VmT> {
    this.address = address
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, "Connecting to ${address.hostString}:${address.port}")
    val result = AsyncPromise<VmT>()
    result.onSuccess { vmConnected(it) }.onError { connectionFailed(it) }
    ApplicationManager.getApplication().executeOnPooledThread {
      val bootstrap = createBootstrap(address, result)
      val deadline = System.currentTimeMillis() + connectTimeout
      while (true) {
        if (state.status.isConnectionClosed) {
          result.setError(RuntimeException("Connection closed"))
          return@executeOnPooledThread
        }
        val future = bootstrap.connect(address).awaitUninterruptibly()
        if (future.isSuccess) {
          channel = future.channel()
          if (closesWithChannel) future.channel().closeFuture().addListener { close("Disconnected", ConnectionStatus.DISCONNECTED) }
          return@executeOnPooledThread
        }
        if (System.currentTimeMillis() > deadline) {
          result.setError(future.cause() ?: RuntimeException("Cannot connect to $address"))
          return@executeOnPooledThread
        }
        TimeUnit.MILLISECONDS.sleep(200)
      }
    }
    return result
  }

  override fun dispose() {
    channel?.close()
    super.dispose()
  }
}

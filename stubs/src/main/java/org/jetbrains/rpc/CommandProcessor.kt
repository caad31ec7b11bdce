// Stand-in for the host IDE's platform: the sending side of a request/response protocol. Each command gets the next sequence
// number and waits for the incoming message with that number (readIfHasSequence, getSequence); an incoming message without one is
// an event (acceptNonSequence). A command's result is read by the subclass (readResult) and settles the command's promise; a
// closed connection rejects the commands still waiting.
@file:JvmName("RpcKt")
package org.jetbrains.rpc

import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.jsonProtocol.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

val LOG: Logger = Logger.getInstance(CommandProcessor::class.java)

interface ResultReader<RESPONSE> {
  fun <RESULT> readResult(readMethodName: String, successResponse: RESPONSE): RESULT?
}

interface RequestCallback<SUCCESS_RESPONSE> {
  fun onSuccess(response: SUCCESS_RESPONSE?, resultReader: ResultReader<SUCCESS_RESPONSE>?)

  fun onError(error: Throwable)
}

abstract class CommandProcessor<INCOMING, INCOMING_WITH_SEQ : Any, SUCCESS_RESPONSE : Any> : ResultReader<SUCCESS_RESPONSE> {
  private val currentSequence = AtomicInteger()
  protected val messageManager = MessageManager(this)

  fun getNextId(): Int = currentSequence.incrementAndGet()

  /** Sends the command; its promise settles with the result when the response comes. */
  fun <RESULT> send(message: Request<RESULT>): Promise<RESULT> {
    val promise = AsyncPromise<RESULT>()
    val id = getNextId()
    message.finalize(id)
    messageManager.register(id, object : RequestCallback<SUCCESS_RESPONSE> {
      override fun onSuccess(response: SUCCESS_RESPONSE?, resultReader: ResultReader<SUCCESS_RESPONSE>?) {
        val methodName = message.resultReadMethodName
        try {
          promise.setResult(if (methodName == null || response == null || resultReader == null) null else resultReader.readResult<RESULT>(methodName, response))
        }
        catch (e: Throwable) {
          LOG.error("Cannot read the result of ${message.methodName}", e)
          promise.setError(e)
        }
      }

      override fun onError(error: Throwable) {
        promise.setError(error)
      }
    })
    if (!write(message)) {
      messageManager.unregister(id)?.onError(Promises.createError("Connection closed", false))
    }
    return promise
  }

  /** Writes the message to the connection; false when it cannot be written. */
  abstract fun write(message: Request<*>): Boolean

  abstract fun readIfHasSequence(incoming: INCOMING): INCOMING_WITH_SEQ?

  abstract fun getSequence(incomingWithSeq: INCOMING_WITH_SEQ, incoming: INCOMING): Int

  abstract fun acceptNonSequence(incoming: INCOMING)

  abstract fun call(response: INCOMING_WITH_SEQ, callback: RequestCallback<SUCCESS_RESPONSE>)

  /** The connection is closed: the commands still waiting are rejected. */
  fun closed() {
    messageManager.closed()
  }

  class MessageManager<INCOMING, INCOMING_WITH_SEQ : Any, SUCCESS_RESPONSE : Any>(private val processor: CommandProcessor<INCOMING, INCOMING_WITH_SEQ, SUCCESS_RESPONSE>) {
    private val callbacks = ConcurrentHashMap<Int, RequestCallback<SUCCESS_RESPONSE>>()
    @Volatile private var closed = false

    internal fun register(id: Int, callback: RequestCallback<SUCCESS_RESPONSE>) {
      if (closed) callback.onError(Promises.createError("Connection closed", false))
      else callbacks[id] = callback
    }

    internal fun unregister(id: Int) = callbacks.remove(id)

    fun processIncoming(incoming: INCOMING) {
      val withSequence = processor.readIfHasSequence(incoming)
      if (withSequence == null) {
        processor.acceptNonSequence(incoming)
        return
      }
      val callback = callbacks.remove(processor.getSequence(withSequence, incoming))
      if (callback == null) {
        LOG.warn("No command waits for the response $incoming")
        return
      }
      processor.call(withSequence, callback)
    }

    fun closed() {
      closed = true
      val waiting = ArrayList(callbacks.values)
      callbacks.clear()
      for (callback in waiting) callback.onError(Promises.createError("Connection closed", false))
    }
  }
}

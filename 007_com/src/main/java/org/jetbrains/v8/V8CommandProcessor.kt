/*
 * Connects raw V8 JSON traffic to the generic CommandProcessor. Outgoing requests are written
 * through the writer function. Incoming JSON is read into IncomingMessage: messages carrying a
 * request sequence are matched to pending callbacks, and the rest are passed as events to
 * EventMap.
 */
package org.jetbrains.v8

import io.netty.buffer.ByteBuf
import org.jetbrains.concurrency.Promises
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.rpc.CommandProcessor
import org.jetbrains.rpc.LOG
import org.jetbrains.rpc.RequestCallback
import org.jetbrains.v8.protocol.CommandResponse
import org.jetbrains.v8.protocol.IncomingMessage
import org.jetbrains.v8.protocol.PROTOCOL_READER

internal class V8CommandProcessor(private val writer: (ByteBuf) -> Boolean,
                                  private val eventMap: EventMap) : CommandProcessor<IncomingMessage, CommandResponse, CommandResponse>() {
  override fun write(message: Request<*>) = writer(message.buffer)

  fun processIncomingJson(reader: JsonReaderEx) {
    messageManager.processIncoming(PROTOCOL_READER.readIncomingMessage(reader))
  }

  override fun readIfHasSequence(incoming: IncomingMessage): CommandResponse? {
    // A requestSeq of -1 marks a message that does not answer a request.
    return if (incoming.requestSeq() == -1) null else incoming.asResponse()
  }

  override fun getSequence(incomingWithSeq: CommandResponse, incoming: IncomingMessage): Int {
    return incoming.requestSeq()
  }

  override fun acceptNonSequence(incoming: IncomingMessage) {
    // A message with no sequence and no event name has nothing to handle it, so only its text is
    // logged as an error.
    if (incoming.event() == null) {
      LOG.error(incoming.message())
    }
    else {
      eventMap.handleResponseWithHandler(incoming)
    }
  }

  /**
   * Set only while callback.onSuccess runs, so callbacks can reach the raw response;
   * lastSuccessResponse() throws at any other time.
   */
  private var lastSuccessResponse: CommandResponse? = null

  fun lastSuccessResponse() = lastSuccessResponse ?: throw IllegalStateException()

  override fun <RESULT> readResult(readMethodName: String, successResponse: CommandResponse) = successResponse.base.body()?.let { PROTOCOL_READER.readResult<RESULT>(readMethodName, it) }

  override fun call(response: CommandResponse, callback: RequestCallback<CommandResponse>) {
    if (response.success()) {
      lastSuccessResponse = response
      try {
        callback.onSuccess(response, this)
      }
      finally {
        lastSuccessResponse = null
      }
    }
    else {
      // A failed response becomes an error carrying the server's message, or "Internal messaging
      // error" when it has none.
      callback.onError(Promises.createError(response.base.message() ?: "Internal messaging error", true))
    }
  }
}

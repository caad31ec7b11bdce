package org.jetbrains.wip

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventMap
import org.jetbrains.jsonProtocol.ProtocolReaders
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.rpc.CommandProcessor
import org.jetbrains.rpc.RequestCallback
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.target.SendMessageToTarget

/** A message of the DevTools protocol: a response (its id, its result or error) or an event (its method and parameters). */
interface WipMessage {
  val id: Int

  val method: String?

  val params: JsonElement?

  val result: JsonElement?

  val error: WipError?
}

interface WipError {
  fun message(): String

  val code: Int
}

/** The reader of the DevTools protocol's messages. */
object WipReaderService {
  private val reader = ProtocolResponseReader()

  @JvmStatic
  fun get(): ProtocolResponseReader = reader
}

/**
 * Sends a VM's commands and hands its incoming messages on: a response settles its command's promise (the result read by the
 * command's read method), an event goes to the handlers of the event map.
 */
abstract class WipCommandProcessor : CommandProcessor<WipMessage, WipMessage, JsonElement>() {
  lateinit var vm: WipVm
    internal set

  val eventMap = EventMap<ProtocolResponseReader>(WipReaderService.get())

  fun processIncomingJson(reader: JsonReaderEx) {
    // Every incoming JSON object is read as a WipMessage, whether it is a response or an event.
    messageManager.processIncoming(ProtocolReaders.read(WipMessage::class.java, reader))
  }

  /**
   * A negative id marks an event; any id from 0 up is treated as a command's response.
   */
  override fun readIfHasSequence(incoming: WipMessage): WipMessage? = if (incoming.id >= 0) incoming else null

  override fun getSequence(incomingWithSeq: WipMessage, incoming: WipMessage) = incoming.id

  override fun acceptNonSequence(incoming: WipMessage) {
    // A message with neither a usable id nor a method is dropped.
    val method = incoming.method ?: return
    // Missing params are read as an empty object, so event readers always get a JSON object.
    eventMap.handleEvent(method, JsonReaderEx(incoming.params?.toString() ?: "{}"))
  }

  override fun call(response: WipMessage, callback: RequestCallback<JsonElement>) {
    val error = response.error
    if (error != null) {
      callback.onError(Promises.createError(error.message(), false))
    }
    else {
      // A response with no result is given an empty object, so a command's read method still has
      // an object to read.
      callback.onSuccess(response.result ?: JsonObject(), this)
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <RESULT> readResult(readMethodName: String, successResponse: JsonElement): RESULT? =
    WipReaderService.get().readResult<RESULT>(readMethodName, JsonReaderEx(successResponse.toString()))
}

/** The command processor of a worker: its messages go through the page's session (Target.sendMessageToTarget). */
class WipWorkerCommandProcessor(private val sessionId: String, private val parent: WipCommandProcessor) : WipCommandProcessor() {
  override fun write(message: Request<*>): Boolean {
    // The command is wrapped as a string in the page's session; it reports true whatever the
    // parent's send does.
    parent.send(SendMessageToTarget((message as RequestImpl<*>).message.toString(), sessionId))
    return true
  }
}

/** Turns on the console's messages (console calls, exceptions, the browser's log). */
@JvmName("enableConsoleOf")
fun WipCommandProcessor.enableConsole(): Promise<*> = enableConsole(this)

fun enableConsole(commandProcessor: WipCommandProcessor): Promise<*> {
  // Runtime.enable is sent first, but only Log.enable's promise is returned.
  commandProcessor.send(org.jetbrains.wip.protocol.runtime.Enable())
  return commandProcessor.send(org.jetbrains.wip.protocol.log.Enable())
}

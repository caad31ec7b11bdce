package org.jetbrains.wip.protocol.console

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

// The Console domain of the DevTools protocol (of older VMs): console messages.

interface ConsoleMessageValue {
  fun source(): Source

  fun level(): Level

  fun text(): String

  val type: Type?

  val url: String?

  val line: Int

  val column: Int

  val parameters: List<RemoteObjectValue>?

  val stack: StackTraceValue?

  val executionContextId: Int

  /**
   * This can be looked up with WipNetworkManager.findRequest, which gives null for a null id.
   */
  val networkRequestId: String?

  enum class Source { XML, JAVASCRIPT, NETWORK, CONSOLE_API, STORAGE, APPCACHE, RENDERING, SECURITY, OTHER, DEPRECATION, WORKER, NO_ENUM_CONST }

  enum class Level { LOG, WARNING, ERROR, DEBUG, INFO, REVOKED_ERROR, NO_ENUM_CONST }

  enum class Type { LOG, DIR, DIRXML, TABLE, TRACE, CLEAR, START_GROUP, START_GROUP_COLLAPSED, END_GROUP, ASSERT, TIMING, PROFILE, PROFILE_END, NO_ENUM_CONST }
}

interface MessageAddedEventData {
  fun message(): ConsoleMessageValue

  /**
   * The event's name must match the protocol's method exactly; the event map picks the handlers by
   * this string.
   */
  companion object TYPE : EventType<MessageAddedEventData, ProtocolResponseReader>("Console.messageAdded") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readConsoleMessageAddedEventData(reader)
  }
}

/**
 * enableConsole sends Runtime.enable and Log.enable, not this command.
 */
class Enable : RequestImpl<Any?>("Console.enable")

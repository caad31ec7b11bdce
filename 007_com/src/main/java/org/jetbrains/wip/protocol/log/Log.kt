package org.jetbrains.wip.protocol.log

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.runtime.StackTraceValue

// The Log domain of the DevTools protocol: the browser's own messages (network errors, violations).

interface LogEntryValue {
  fun source(): Source

  fun level(): Level

  fun text(): String

  val url: String?

  val lineNumber: Int

  /**
   * Null when the browser sends the entry without a stack.
   */
  val stackTrace: StackTraceValue?

  val networkRequestId: String?

  enum class Source { XML, JAVASCRIPT, NETWORK, STORAGE, APPCACHE, RENDERING, SECURITY, DEPRECATION, WORKER, VIOLATION, INTERVENTION, RECOMMENDATION, OTHER, NO_ENUM_CONST }

  enum class Level { VERBOSE, INFO, WARNING, ERROR, NO_ENUM_CONST }
}

interface EntryAddedEventData {
  fun entry(): LogEntryValue

  /**
   * The event is found by its method name, "Log.entryAdded"; read turns the message's params into
   * the entry through the protocol reader.
   */
  companion object TYPE : EventType<EntryAddedEventData, ProtocolResponseReader>("Log.entryAdded") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readLogEntryAddedEventData(reader)
  }
}

/**
 * The browser sends Log entries only after this request.
 */
class Enable : RequestImpl<Any?>("Log.enable")

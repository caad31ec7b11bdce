/*
 * Describes the payload of the Debugger.paused event: call frames, pause reason, optional extra
 * data, hit breakpoints and async stack information. The TYPE companion ties the event name to
 * this type, and parsing is handed to ProtocolResponseReader.
 */
package org.jetbrains.wip.protocol.debugger

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.JsonObjectBased
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.runtime.StackTraceIdValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

interface PausedEventData {
  fun callFrames(): List<CallFrameValue>

  fun reason(): Reason

  val data: Data?

  val hitBreakpoints: List<String>?

  val asyncStackTrace: StackTraceValue?

  fun getAsyncStackTraceId(): StackTraceIdValue?

  fun getAsyncCallStackTraceId(): StackTraceIdValue?

  enum class Reason {
    XHR, DOM, EVENT_LISTENER, EXCEPTION, ASSERT, DEBUG_COMMAND, PROMISE_REJECTION, OOM, OTHER, AMBIGUOUS, BREAK_ON_START, NO_ENUM_CONST;
  }

  /**
   * Declares no members of its own, so any content is reached only through JsonObjectBased.
   */
  interface Data : JsonObjectBased

  companion object TYPE : EventType<PausedEventData, ProtocolResponseReader>("Debugger.paused") {
    /**
     * Does no parsing itself and simply forwards the reader to the protocol reader's dedicated
     * method.
     */
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx): PausedEventData = protocolReader.readDebuggerPausedEventData(reader)
  }
}

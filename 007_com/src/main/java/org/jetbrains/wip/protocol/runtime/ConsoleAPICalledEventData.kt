package org.jetbrains.wip.protocol.runtime

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.wip.protocol.ProtocolResponseReader

/**
 * Payload of "Runtime.consoleAPICalled". getStackTrace and getContext may be null, but args is
 * always a list.
 */
interface ConsoleAPICalledEventData {
  /**
   * Type of the call.
   */
  fun type(): EventType

  /**
   * Call arguments.
   */
  fun args(): List<RemoteObjectValue>

  /**
   * Identifier of the context where the call was made.
   */
  val executionContextId: Int

  /**
   * Call timestamp.
   */
  fun getTimestamp(): Double

  /**
   * Stack trace captured when the call was made. The async stack chain is automatically reported
   * for the following call types: `assert`, `error`, `trace`, `warning`. For other types the
   * async call chain can be retrieved using `Debugger.getStackTrace` and `stackTrace.parentId`
   * field.
   */
  val stackTrace: StackTraceValue?

  /**
   * Console context descriptor for calls on non-default console context (not console.*):
   * 'anonymous#unique-logger-id' for call on unnamed context, 'name#unique-logger-id' for call
   * on named context.
   */
  fun getContext(): String?

  enum class EventType {
    LOG,
    DEBUG,
    INFO,
    ERROR,
    WARNING,
    DIR,
    DIRXML,
    TABLE,
    TRACE,
    CLEAR,
    START_GROUP,
    START_GROUP_COLLAPSED,
    END_GROUP,
    ASSERT,
    PROFILE,
    PROFILE_END,
    COUNT,
    TIME_END,

    NO_ENUM_CONST;
  }

  /**
   * The nested EventType enum shadows org.jetbrains.jsonProtocol.EventType inside this interface.
   * The base type must therefore be written fully qualified here, because importing it would clash
   * with the enum.
   */
  companion object TYPE : org.jetbrains.jsonProtocol.EventType<ConsoleAPICalledEventData, ProtocolResponseReader>("Runtime.consoleAPICalled") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx): ConsoleAPICalledEventData = protocolReader.readRuntimeConsoleAPICalledEventData(reader)
  }
}

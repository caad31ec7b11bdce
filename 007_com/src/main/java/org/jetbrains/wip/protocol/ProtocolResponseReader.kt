package org.jetbrains.wip.protocol

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.ProtocolReaders
import org.jetbrains.jsonProtocol.ResponseResultReader
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData
import org.jetbrains.wip.protocol.css.StyleSheetChangedEventData
import org.jetbrains.wip.protocol.css.StyleSheetRemovedEventData
import org.jetbrains.wip.protocol.debugger.BreakpointResolvedEventData
import org.jetbrains.wip.protocol.debugger.EvaluateOnCallFrameResult
import org.jetbrains.wip.protocol.debugger.GetScriptSourceResult
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.debugger.ResumedEventData
import org.jetbrains.wip.protocol.debugger.ScriptParsedEventData
import org.jetbrains.wip.protocol.debugger.SetBreakpointByUrlResult
import org.jetbrains.wip.protocol.debugger.SetBreakpointResult
import org.jetbrains.wip.protocol.log.EntryAddedEventData
import org.jetbrains.wip.protocol.network.LoadingFailedEventData
import org.jetbrains.wip.protocol.network.RequestWillBeSentEventData
import org.jetbrains.wip.protocol.network.ResponseReceivedEventData
import org.jetbrains.wip.protocol.page.FrameDetachedEventData
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData
import org.jetbrains.wip.protocol.page.FrameScheduledNavigationEventData
import org.jetbrains.wip.protocol.runtime.CallFunctionOnResult
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.EvaluateResult
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData
import org.jetbrains.wip.protocol.runtime.ExecutionContextDestroyedEventData
import org.jetbrains.wip.protocol.runtime.ExecutionContextsClearedEventData
import org.jetbrains.wip.protocol.runtime.GetPropertiesResult
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue
import org.jetbrains.wip.protocol.target.AttachedToTargetEventData
import org.jetbrains.wip.protocol.target.DetachedFromTargetEventData
import org.jetbrains.wip.protocol.target.ReceivedMessageFromTargetEventData

/**
 * Reads the DevTools protocol's messages: each event's parameters and each command's result as the protocol value interface it is
 * (a command's result by the name of its read method here).
 */
open class ProtocolResponseReader : ResponseResultReader {
  @Suppress("UNCHECKED_CAST")
  override fun <T> readResult(methodName: String, reader: JsonReaderEx): T? = javaClass.getMethod(methodName, JsonReaderEx::class.java).invoke(this, reader) as T?

  fun readDebuggerPausedEventData(reader: JsonReaderEx) = ProtocolReaders.read(PausedEventData::class.java, reader)
  fun readDebuggerResumedEventData(reader: JsonReaderEx) = ProtocolReaders.read(ResumedEventData::class.java, reader)
  fun readDebuggerScriptParsedEventData(reader: JsonReaderEx) = ProtocolReaders.read(ScriptParsedEventData::class.java, reader)
  fun readDebuggerBreakpointResolvedEventData(reader: JsonReaderEx) = ProtocolReaders.read(BreakpointResolvedEventData::class.java, reader)
  fun readDebuggerSetBreakpointResult(reader: JsonReaderEx) = ProtocolReaders.read(SetBreakpointResult::class.java, reader)
  fun readDebuggerSetBreakpointByUrlResult(reader: JsonReaderEx) = ProtocolReaders.read(SetBreakpointByUrlResult::class.java, reader)
  fun readDebuggerGetScriptSourceResult(reader: JsonReaderEx) = ProtocolReaders.read(GetScriptSourceResult::class.java, reader)
  fun readDebuggerEvaluateOnCallFrameResult(reader: JsonReaderEx) = ProtocolReaders.read(EvaluateOnCallFrameResult::class.java, reader)
  fun readRuntimeConsoleAPICalledEventData(reader: JsonReaderEx) = ProtocolReaders.read(ConsoleAPICalledEventData::class.java, reader)
  fun readRuntimeExceptionThrownEventData(reader: JsonReaderEx) = ProtocolReaders.read(ExceptionThrownEventData::class.java, reader)
  fun readRuntimeExecutionContextsClearedEventData(reader: JsonReaderEx) = ProtocolReaders.read(ExecutionContextsClearedEventData::class.java, reader)
  fun readRuntimeExecutionContextDestroyedEventData(reader: JsonReaderEx) = ProtocolReaders.read(ExecutionContextDestroyedEventData::class.java, reader)
  /**
   * This is the protocol's Runtime EvaluateResult, not org.jetbrains.debugger.EvaluateResult.
   */
  fun readRuntimeEvaluateResult(reader: JsonReaderEx) = ProtocolReaders.read(EvaluateResult::class.java, reader)
  fun readRuntimeCallFunctionOnResult(reader: JsonReaderEx) = ProtocolReaders.read(CallFunctionOnResult::class.java, reader)
  fun readRuntimeGetPropertiesResult(reader: JsonReaderEx) = ProtocolReaders.read(GetPropertiesResult::class.java, reader)
  /**
   * This name does not follow the "read" pattern; a request that wants a bare remote object must
   * give exactly this name.
   */
  fun parseRemoteObjectValue(reader: JsonReaderEx) = ProtocolReaders.read(RemoteObjectValue::class.java, reader)
  fun readLogEntryAddedEventData(reader: JsonReaderEx) = ProtocolReaders.read(EntryAddedEventData::class.java, reader)
  fun readConsoleMessageAddedEventData(reader: JsonReaderEx) = ProtocolReaders.read(MessageAddedEventData::class.java, reader)
  fun readNetworkRequestWillBeSentEventData(reader: JsonReaderEx) = ProtocolReaders.read(RequestWillBeSentEventData::class.java, reader)
  fun readNetworkResponseReceivedEventData(reader: JsonReaderEx) = ProtocolReaders.read(ResponseReceivedEventData::class.java, reader)
  fun readNetworkLoadingFailedEventData(reader: JsonReaderEx) = ProtocolReaders.read(LoadingFailedEventData::class.java, reader)
  fun readPageFrameNavigatedEventData(reader: JsonReaderEx) = ProtocolReaders.read(FrameNavigatedEventData::class.java, reader)
  fun readPageFrameDetachedEventData(reader: JsonReaderEx) = ProtocolReaders.read(FrameDetachedEventData::class.java, reader)
  fun readPageFrameScheduledNavigationEventData(reader: JsonReaderEx) = ProtocolReaders.read(FrameScheduledNavigationEventData::class.java, reader)
  fun readCSSStyleSheetAddedEventData(reader: JsonReaderEx) = ProtocolReaders.read(StyleSheetAddedEventData::class.java, reader)
  fun readCSSStyleSheetRemovedEventData(reader: JsonReaderEx) = ProtocolReaders.read(StyleSheetRemovedEventData::class.java, reader)
  fun readCSSStyleSheetChangedEventData(reader: JsonReaderEx) = ProtocolReaders.read(StyleSheetChangedEventData::class.java, reader)
  /**
   * The Target events carry the page's child sessions; a worker's replies arrive inside
   * ReceivedMessageFromTarget.
   */
  fun readTargetAttachedToTargetEventData(reader: JsonReaderEx) = ProtocolReaders.read(AttachedToTargetEventData::class.java, reader)
  fun readTargetDetachedFromTargetEventData(reader: JsonReaderEx) = ProtocolReaders.read(DetachedFromTargetEventData::class.java, reader)
  fun readTargetReceivedMessageFromTargetEventData(reader: JsonReaderEx) = ProtocolReaders.read(ReceivedMessageFromTargetEventData::class.java, reader)
}

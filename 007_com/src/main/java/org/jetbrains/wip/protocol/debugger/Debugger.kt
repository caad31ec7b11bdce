package org.jetbrains.wip.protocol.debugger

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader
import org.jetbrains.wip.protocol.runtime.ExceptionDetailsValue
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

// The Debugger domain of the DevTools protocol: the values, events and commands the debugger uses.

/** A frame of the paused VM. */
interface CallFrameValue {
  /**
   * EvaluateOnCallFrame sends this id to evaluate in this frame.
   */
  fun callFrameId(): String

  fun functionName(): String

  fun location(): LocationValue

  fun scopeChain(): List<ScopeValue>

  /** The frame's "this". */
  fun getThis(): RemoteObjectValue

  /** The value the function returns (at a return only). */
  val returnValue: RemoteObjectValue?
}

/** A place in a script (line and column from 0). */
interface LocationValue {
  fun scriptId(): String

  /**
   * WipCallFrame passes the line and column on as they are, counting from 0.
   */
  val lineNumber: Int

  val columnNumber: Int
}

interface ScopeValue {
  fun type(): Type

  /** The object whose properties are the scope's variables. */
  fun getObject(): RemoteObjectValue

  val name: String?

  enum class Type { GLOBAL, LOCAL, WITH, CLOSURE, CATCH, BLOCK, SCRIPT, EVAL, MODULE, WASM_EXPRESSION_STACK, NO_ENUM_CONST }
}

interface ScriptParsedEventData {
  fun scriptId(): String

  fun url(): String

  fun startLine(): Int

  fun startColumn(): Int

  fun endLine(): Int

  fun endColumn(): Int

  /**
   * An empty string is treated as no source map by the script manager.
   */
  val sourceMapURL: String?

  companion object TYPE : EventType<ScriptParsedEventData, ProtocolResponseReader>("Debugger.scriptParsed") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readDebuggerScriptParsedEventData(reader)
  }
}

interface ResumedEventData {
  /**
   * This event has no fields; only its name matters.
   */
  companion object TYPE : EventType<ResumedEventData, ProtocolResponseReader>("Debugger.resumed") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readDebuggerResumedEventData(reader)
  }
}

interface BreakpointResolvedEventData {
  fun breakpointId(): String

  fun location(): LocationValue

  companion object TYPE : EventType<BreakpointResolvedEventData, ProtocolResponseReader>("Debugger.breakpointResolved") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readDebuggerBreakpointResolvedEventData(reader)
  }
}

interface SetBreakpointResult {
  fun breakpointId(): String

  fun actualLocation(): LocationValue
}

interface SetBreakpointByUrlResult {
  fun breakpointId(): String

  fun locations(): List<LocationValue>
}

interface GetScriptSourceResult {
  fun scriptSource(): String
}

interface EvaluateOnCallFrameResult {
  fun result(): RemoteObjectValue

  val exceptionDetails: ExceptionDetailsValue?
}

class Enable : RequestImpl<Any?>("Debugger.enable")

class Pause : RequestImpl<Any?>("Debugger.pause")

class Resume : RequestImpl<Any?>("Debugger.resume")

class StepOver : RequestImpl<Any?>("Debugger.stepOver")

class StepInto : RequestImpl<Any?>("Debugger.stepInto")

class StepOut : RequestImpl<Any?>("Debugger.stepOut")

/** Sets a breakpoint in a script the VM knows. */
class SetBreakpoint(scriptId: String, lineNumber: Int, columnNumber: Int, condition: String?) : RequestImpl<SetBreakpointResult>("Debugger.setBreakpoint", "readDebuggerSetBreakpointResult") {
  init {
    // A negative column is passed as null rather than as the number.
    put("location", mapOf("scriptId" to scriptId, "lineNumber" to lineNumber, "columnNumber" to columnNumber.takeIf { it >= 0 }))
    put("condition", condition)
  }
}

/** Sets a breakpoint in the scripts of the URL (or of the URLs the regular expression matches), those loaded later too. */
class SetBreakpointByUrl(lineNumber: Int, url: String?, urlRegex: String?, columnNumber: Int, condition: String?) : RequestImpl<SetBreakpointByUrlResult>("Debugger.setBreakpointByUrl", "readDebuggerSetBreakpointByUrlResult") {
  init {
    put("lineNumber", lineNumber)
    put("url", url)
    put("urlRegex", urlRegex)
    // A negative column is passed as null here too.
    put("columnNumber", columnNumber.takeIf { it >= 0 })
    put("condition", condition)
  }
}

class RemoveBreakpoint(breakpointId: String) : RequestImpl<Any?>("Debugger.removeBreakpoint") {
  init {
    put("breakpointId", breakpointId)
  }
}

class GetScriptSource(scriptId: String) : RequestImpl<GetScriptSourceResult>("Debugger.getScriptSource", "readDebuggerGetScriptSourceResult") {
  init {
    put("scriptId", scriptId)
  }
}

class EvaluateOnCallFrame(callFrameId: String, expression: String, silent: Boolean) : RequestImpl<EvaluateOnCallFrameResult>("Debugger.evaluateOnCallFrame", "readDebuggerEvaluateOnCallFrameResult") {
  init {
    put("callFrameId", callFrameId)
    put("expression", expression)
    // Objects made by evaluation are kept in the "console" object group, so the protocol can
    // release them together.
    put("objectGroup", "console")
    // The silent field is sent only when true; otherwise it is left out.
    if (silent) put("silent", true)
  }
}

/** Asks the VM to keep the async stacks (of promises, timers) to the depth (0: none). */
class SetAsyncCallStackDepth(maxDepth: Int) : RequestImpl<Any?>("Debugger.setAsyncCallStackDepth") {
  init {
    // WipVm asks for a depth of 32.
    put("maxDepth", maxDepth)
  }
}

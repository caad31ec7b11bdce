package org.jetbrains.wip.protocol.runtime

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.wip.protocol.ProtocolResponseReader

// The Runtime domain of the DevTools protocol: the values, events and commands the debugger uses.

/** A call stack (of a console call, an exception), with the asynchronous stack it continues. */
interface StackTraceValue {
  fun callFrames(): List<CallFrameValue>

  /** What the stack is (an async call's kind: "setTimeout", "Promise.then"). */
  val description: String?

  val parent: StackTraceValue?

  val parentId: StackTraceIdValue?
}

interface StackTraceIdValue {
  fun id(): String

  /**
   * Null when the stack belongs to this debugger; otherwise the id is resolved in the debugger it
   * names.
   */
  val debuggerId: String?
}

/** A frame of a stack trace (line and column from 0). */
interface CallFrameValue {
  fun functionName(): String

  fun scriptId(): String

  fun url(): String

  val lineNumber: Int

  val columnNumber: Int
}

interface ObjectPreviewValue {
  fun type(): String

  fun overflow(): Boolean

  val description: String?
}

interface CustomPreviewValue {
  fun header(): String
}

/** The details of a thrown exception (or of a script that could not compile). */
interface ExceptionDetailsValue {
  fun exceptionId(): Int

  fun text(): String

  val lineNumber: Int

  val columnNumber: Int

  val scriptId: String?

  val url: String?

  val stackTrace: StackTraceValue?

  val exception: RemoteObjectValue?
}

interface ExceptionThrownEventData {
  fun timestamp(): Double

  fun exceptionDetails(): ExceptionDetailsValue

  companion object TYPE : EventType<ExceptionThrownEventData, ProtocolResponseReader>("Runtime.exceptionThrown") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readRuntimeExceptionThrownEventData(reader)
  }
}

/**
 * All contexts are gone at once, as on a reload: object ids handed out before no longer resolve.
 */
interface ExecutionContextsClearedEventData {
  companion object TYPE : EventType<ExecutionContextsClearedEventData, ProtocolResponseReader>("Runtime.executionContextsCleared") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readRuntimeExecutionContextsClearedEventData(reader)
  }
}

/** A context the scripts ran in is gone (Node.js: the program has finished and waits for the debugger to leave). */
interface ExecutionContextDestroyedEventData {
  fun executionContextId(): Int

  companion object TYPE : EventType<ExecutionContextDestroyedEventData, ProtocolResponseReader>("Runtime.executionContextDestroyed") {
    override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readRuntimeExecutionContextDestroyedEventData(reader)
  }
}

/** A property of an object: its value, or its getter and setter. */
interface PropertyDescriptorValue {
  fun name(): String

  val value: RemoteObjectValue?

  val get: RemoteObjectValue?

  val set: RemoteObjectValue?

  val writable: Boolean

  fun configurable(): Boolean

  fun enumerable(): Boolean

  val isOwn: Boolean
}

interface InternalPropertyDescriptorValue {
  fun name(): String

  val value: RemoteObjectValue?
}

interface GetPropertiesResult {
  fun result(): List<PropertyDescriptorValue>

  /**
   * The engine's internal slots of the object, which are not properties of it; null when it has
   * none.
   */
  val internalProperties: List<InternalPropertyDescriptorValue>?

  val exceptionDetails: ExceptionDetailsValue?
}

interface EvaluateResult {
  fun result(): RemoteObjectValue

  /**
   * Non-null when the expression threw; result is then the thrown value.
   */
  val exceptionDetails: ExceptionDetailsValue?
}

interface CallFunctionOnResult {
  fun result(): RemoteObjectValue

  val exceptionDetails: ExceptionDetailsValue?
}

/**
 * Console, exception and context events come only after this request.
 */
class Enable : RequestImpl<Any?>("Runtime.enable")

/** The VM waits for the debugger before it runs (node --inspect-brk, a new worker): it may run now. */
class RunIfWaitingForDebugger : RequestImpl<Any?>("Runtime.runIfWaitingForDebugger")

class Evaluate(expression: String, silent: Boolean) : RequestImpl<EvaluateResult>("Runtime.evaluate", "readRuntimeEvaluateResult") {
  init {
    put("expression", expression)
    // The result's object ids join the "console" group, which is released as a whole.
    put("objectGroup", "console")
    // Lets the expression use the console's command-line helpers.
    put("includeCommandLineAPI", true)
    // Sent only when true; without it the VM reports the evaluation's exceptions and may pause on
    // them.
    if (silent) put("silent", true)
  }
}

/** The object's properties (its own only: the prototype is one of them, as __proto__). */
class GetProperties(objectId: String, ownProperties: Boolean) : RequestImpl<GetPropertiesResult>("Runtime.getProperties", "readRuntimeGetPropertiesResult") {
  init {
    put("objectId", objectId)
    // Sent as given: false also asks for the prototype chain's properties.
    put("ownProperties", ownProperties)
  }
}

/** Calls the function with the object as "this" (and the arguments, by object id or value). */
class CallFunctionOn(objectId: String, functionDeclaration: String, arguments: List<Map<String, Any>>?) : RequestImpl<CallFunctionOnResult>("Runtime.callFunctionOn", "readRuntimeCallFunctionOnResult") {
  init {
    put("objectId", objectId)
    put("functionDeclaration", functionDeclaration)
    put("arguments", arguments)
    // The same group as Evaluate's, so their results are released together.
    put("objectGroup", "console")
  }
}

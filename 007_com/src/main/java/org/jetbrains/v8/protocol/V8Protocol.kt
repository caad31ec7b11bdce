@file:JvmName("V8ProtocolKt")
package org.jetbrains.v8.protocol

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import com.google.gson.JsonObject
import org.jetbrains.debugger.StepAction
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.jsonProtocol.JsonField
import org.jetbrains.jsonProtocol.ProtocolReaders
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.jsonProtocol.RequestImpl
import org.jetbrains.jsonProtocol.ResponseResultReader

// The legacy V8 debugger protocol (Node.js 7 and older): its messages, their bodies and the commands the debugger sends.

/** A message of the VM: an event (its name and body) or the response to a command (its request's sequence number, success). */
interface IncomingMessage {
  fun type(): String

  fun event(): String?

  fun body(): JsonReaderEx?

  @JsonField(name = "request_seq")
  fun requestSeq(): Int

  fun success(): Boolean

  fun message(): String?

  /** The objects the body refers to by handle. */
  fun refs(): List<ObjectDescriptor>?

  fun asResponse(): CommandResponse = object : CommandResponse {
    // A response is the message itself seen through its success flag.
    override fun success() = this@IncomingMessage.success()

    override val base: IncomingMessage
      get() = this@IncomingMessage
  }
}

interface CommandResponse {
  fun success(): Boolean

  val base: IncomingMessage
}

/** A value of the VM by its handle: its type, class, text, primitive value, properties (by handle). */
interface ObjectDescriptor {
  fun handle(): Int

  fun type(): String

  val className: String?

  fun text(): String

  @JsonField(allowAnyPrimitiveValue = true)
  fun value(): Any?

  val properties: List<PropertyDescriptor>?
}

interface PropertyDescriptor {
  fun name(): String

  fun ref(): Int
}

interface ScriptHandle {
  val id: Int

  val name: String?

  val lineOffset: Int

  val columnOffset: Int

  val lineCount: Int

  /** The script's kind (0 native, 1 extension, 2 normal). */
  val scriptType: Int

  val source: String?

  val sourceMapUrl: String?
}

interface ScriptRef {
  fun id(): Int
}

interface ScriptCollectedBody {
  fun script(): ScriptRef
}

interface AfterCompileBody {
  fun script(): ScriptHandle
}

interface FunctionDescriptor {
  fun scriptId(): Int

  val name: String?
}

/** A variable of a frame: its name and the handle of its value. */
interface FrameVariable {
  fun name(): String

  fun value(): ValueRef
}

interface ValueRef {
  fun ref(): Int
}

/** A frame of the stopped VM (line and column from 0). */
interface FrameDescriptor {
  val index: Int

  val scriptId: Int

  fun line(): Int

  fun column(): Int

  fun func(): FunctionDescriptor?

  val arguments: List<FrameVariable>?

  val locals: List<FrameVariable>?
}

interface BreakEventBody {
  val script: ScriptHandle?

  fun breakpoints(): IntArray?

  fun exception(): ObjectDescriptor?

  fun uncaught(): Boolean

  fun sourceLineText(): String?
}

/** Where the VM resolved a breakpoint. */
interface LocationValue {
  val line: Int

  val column: Int

  @JsonField(name = "script_id")
  fun scriptId(): Int
}

interface SetBreakpointResult {
  fun breakpoint(): Int

  @JsonField(name = "actual_locations")
  fun actualLocations(): List<LocationValue>?
}

interface BacktraceResult {
  fun frames(): List<FrameDescriptor>

  val objects: List<ObjectDescriptor>?

  val totalCount: Int
}

/** The event of the VM's support of the JetBrains extensions: the VM stopped (with the top frame and its objects). */
interface PausedEventData {
  val breakpoints: IntArray?

  fun frame(): FrameDescriptor

  val objects: List<ObjectDescriptor>?

  fun frameCount(): Int

  companion object {
    @JvmField
    val TYPE_2 = object : EventType<PausedEventData, ProtocolResponseReader>("paused") {
      // The JetBrains "paused" event, read by readPaused.
      override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readPaused(reader)
    }
  }
}

interface ScriptParsedEventData {
  fun script(): ScriptHandle

  companion object {
    @JvmField
    val TYPE_2 = object : EventType<ScriptParsedEventData, ProtocolResponseReader>("scriptParsed") {
      override fun read(protocolReader: ProtocolResponseReader, reader: JsonReaderEx) = protocolReader.readScriptParsed(reader)
    }
  }
}

/** Reads the V8 protocol's messages (a command's result by the name of its read method here). */
open class ProtocolResponseReader : ResponseResultReader {
  @Suppress("UNCHECKED_CAST")
  override fun <T> readResult(methodName: String, reader: JsonReaderEx): T? = javaClass.getMethod(methodName, JsonReaderEx::class.java).invoke(this, reader) as T?

  fun readIncomingMessage(reader: JsonReaderEx) = ProtocolReaders.read(IncomingMessage::class.java, reader)
  fun readBreakEvent(reader: JsonReaderEx) = ProtocolReaders.read(BreakEventBody::class.java, reader)
  fun readScriptCollected(reader: JsonReaderEx) = ProtocolReaders.read(ScriptCollectedBody::class.java, reader)
  fun readAfterCompile(reader: JsonReaderEx) = ProtocolReaders.read(AfterCompileBody::class.java, reader)
  fun readPaused(reader: JsonReaderEx) = ProtocolReaders.read(PausedEventData::class.java, reader)
  fun readScriptParsed(reader: JsonReaderEx) = ProtocolReaders.read(ScriptParsedEventData::class.java, reader)
  fun readFrame(reader: JsonReaderEx) = ProtocolReaders.read(FrameDescriptor::class.java, reader)
  fun readBacktrace(reader: JsonReaderEx) = ProtocolReaders.read(BacktraceResult::class.java, reader)
  fun readSetBreakpoint(reader: JsonReaderEx) = ProtocolReaders.read(SetBreakpointResult::class.java, reader)
  /**
   * The scripts arrive as a JSON array, each element read as one script handle.
   */
  fun readScripts(reader: JsonReaderEx): List<ScriptHandle> = com.google.gson.JsonParser.parseReader(reader).asJsonArray.map { ProtocolReaders.read(ScriptHandle::class.java, it) }
  fun readObject(reader: JsonReaderEx) = ProtocolReaders.read(ObjectDescriptor::class.java, reader)
}

@JvmField
val PROTOCOL_READER = ProtocolResponseReader()

/** A command of the V8 protocol: {"seq": N, "type": "request", "command": C, "arguments": {...}}. */
abstract class V8Request<RESULT>(command: String, resultReadMethodName: String? = null) : RequestImpl<RESULT>(command, resultReadMethodName) {
  // -1 until finalize gives the request its sequence id, so the buffer is to be built after that.
  private var seq = -1

  override fun finalize(id: Int) {
    seq = id
  }

  override val buffer: ByteBuf
    get() {
      val message = JsonObject()
      message.addProperty("seq", seq)
      message.addProperty("type", "request")
      message.addProperty("command", methodName)
      // A command without arguments sends no arguments field.
      if (params.size() > 0) message.add("arguments", params)
      // UTF-8 bytes, which StandaloneV8Vm counts for the Content-Length.
      return Unpooled.copiedBuffer(message.toString(), Charsets.UTF_8)
    }
}

/** The VM's frames from one index to another (the objects they refer to come too). */
class GetFrames(fromFrame: Int, toFrame: Int) : V8Request<BacktraceResult>("backtrace", "readBacktrace") {
  init {
    put("fromFrame", fromFrame)
    put("toFrame", toFrame)
  }
}

/** The current (top) frame. */
class FrameMessage : V8Request<FrameDescriptor>("frame", "readFrame")

class ChangeBreakpoint(breakpoint: Int, enabled: Boolean, condition: String?) : V8Request<Any?>("changebreakpoint") {
  init {
    put("breakpoint", breakpoint)
    put("enabled", enabled)
    put("condition", condition)
  }
}

/** Sets a breakpoint: type "scriptId", "script" (by name) or "scriptRegExp", its target, line and column. */
class SetBreakpoint(type: String, target: Any, line: Int, column: Int, condition: String?, enabled: Boolean, ignoreCount: Int) : V8Request<SetBreakpointResult>("setbreakpoint", "readSetBreakpoint") {
  init {
    put("type", type)
    put("target", target)
    put("line", line)
    // A negative column is left out, and so is an ignore count of 0.
    if (column >= 0) put("column", column)
    put("condition", condition)
    put("enabled", enabled)
    if (ignoreCount > 0) put("ignoreCount", ignoreCount)
  }
}

class ClearBreakpoint(breakpoint: Int) : V8Request<Any?>("clearbreakpoint") {
  init {
    put("breakpoint", breakpoint)
  }
}

/** The scripts of the ids, with their sources. */
class GetScripts(ids: List<Int>) : V8Request<List<ScriptHandle>>("scripts", "readScripts") {
  init {
    put("ids", ids)
    // Sources come with the scripts; loadScriptSource relies on them.
    put("includeSource", true)
  }
}

class Suspend : V8Request<Any?>("suspend")

/** Evaluates in a frame (or globally). */
class Evaluate(expression: String, frame: Int?) : V8Request<ObjectDescriptor>("evaluate", "readObject") {
  init {
    put("expression", expression)
    // No frame means evaluating globally.
    if (frame == null) put("global", true) else put("frame", frame)
  }
}

/** The step action's name in the protocol. */
fun stepActionName(stepAction: StepAction) = when (stepAction) {
  StepAction.IN -> "in"
  StepAction.OUT -> "out"
  // The protocol's name for stepping over is "next".
  StepAction.OVER -> "next"
  // null means no step at all.
  StepAction.CONTINUE -> null
}

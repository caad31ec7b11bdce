package org.jetbrains.v8

import com.intellij.util.Url
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.ByteToMessageDecoder
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.CallFrameBase
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase
import org.jetbrains.debugger.ScriptManagerBase
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeBase
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextManagerBase
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.VmBase
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.v8.protocol.ClearBreakpoint
import org.jetbrains.v8.protocol.Evaluate
import org.jetbrains.v8.protocol.FrameDescriptor
import org.jetbrains.v8.protocol.GetFrames
import org.jetbrains.v8.protocol.GetScripts
import org.jetbrains.v8.protocol.IncomingMessage
import org.jetbrains.v8.protocol.LocationValue
import org.jetbrains.v8.protocol.PROTOCOL_READER
import org.jetbrains.v8.protocol.ScriptHandle
import org.jetbrains.v8.protocol.SetBreakpoint
import org.jetbrains.v8.protocol.Suspend
import org.jetbrains.v8.protocol.V8Request
import org.jetbrains.v8.protocol.stepActionName
import org.jetbrains.v8.value.V8ValueManager
import java.util.concurrent.atomic.AtomicReference

/**
 * A VM spoken to with the legacy V8 debugger protocol: its scripts (as they compile), breakpoints, pauses (break and exception
 * events) and evaluation. A break event that comes before the VM's bootstrap is kept and handled once it is done.
 */
abstract class V8Vm(debugListener: DebugEventListener) : VmBase(debugListener) {
  internal abstract val commandProcessor: V8CommandProcessor

  /** The break event that came before bootstrapping was done. */
  val initialBreakEvent = AtomicReference<IncomingMessage?>()

  @Volatile
  var bootstrapped = false

  /** The VM supports the JetBrains extensions (the paused and scriptParsed events, source map URLs). */
  @Volatile
  var hasJbDebuggerSupport = false

  val isAbleToReportSourceMapUrl: Boolean
    get() = hasJbDebuggerSupport

  override val scriptManager = V8ScriptManager(this)

  override val breakpointManager: V8BreakpointManager by lazy { V8BreakpointManager(commandProcessor) }

  override val suspendContextManager = V8SuspendContextManager(this)

  override fun computeEvaluateContext(): EvaluateContext? = V8EvaluateContext(V8ValueManager(this), null)

  @Volatile
  private var attached = true

  override val isAttached: Boolean
    get() = attached

  override fun detach(): Promise<*> {
    attached = false
    commandProcessor.closed()
    return Promises.resolvedPromise<Any?>()
  }

  /** Bootstrapping is done: a break event kept meanwhile is handled now. */
  fun bootstrapDone() {
    bootstrapped = true
    initialBreakEvent.getAndSet(null)?.let { processBreak(it, this) }
  }
}

/**
 * A V8 VM on a socket: messages are framed by headers ("Content-Length: N", an empty line, then N bytes of JSON); the VM's first
 * message (its handshake, with no body) makes the VM connected.
 */
class StandaloneV8Vm(private val channel: Channel, debugListener: DebugEventListener, private val vmResult: AsyncPromise<Vm>, val debugLogFileSuffix: String) : V8Vm(debugListener) {
  override val commandProcessor: V8CommandProcessor = V8CommandProcessor({ buffer -> write(buffer) }, EventMap(this))

  init {
    channel.pipeline().addLast(V8MessageDecoder(), object : SimpleChannelInboundHandler<V8Message>() {
      override fun channelRead0(context: ChannelHandlerContext, message: V8Message) {
        if (message.headers["Type"] == "connect") {
          hasJbDebuggerSupport = message.headers.containsKey("JB-Debugger-Support")
          vmResult.setResult(this@StandaloneV8Vm)
          bootstrapDone()
        }
        else if (message.body.isNotEmpty()) {
          commandProcessor.processIncomingJson(JsonReaderEx(message.body))
        }
      }

      override fun channelInactive(context: ChannelHandlerContext) {
        commandProcessor.closed()
        if (!vmResult.isSucceeded) vmResult.setError(RuntimeException("Connection closed"))
      }
    })
  }

  private fun write(content: ByteBuf): Boolean {
    if (!channel.isActive) return false
    val header = Unpooled.copiedBuffer("Content-Length: ${content.readableBytes()}\r\n\r\n", Charsets.UTF_8)
    channel.write(header)
    channel.writeAndFlush(content)
    return true
  }
}

/** A message of the V8 protocol: its headers and its body (JSON, or empty). */
class V8Message(val headers: Map<String, String>, val body: String)

/** Cuts the bytes into messages: header lines up to an empty line, then Content-Length bytes of body. */
class V8MessageDecoder : ByteToMessageDecoder() {
  override fun decode(context: ChannelHandlerContext, input: ByteBuf, out: MutableList<Any>) {
    while (true) {
      val text = input.toString(input.readerIndex(), input.readableBytes(), Charsets.UTF_8)
      val headerEnd = text.indexOf("\r\n\r\n")
      if (headerEnd < 0) return
      val headers = LinkedHashMap<String, String>()
      for (line in text.substring(0, headerEnd).split("\r\n")) {
        val colon = line.indexOf(':')
        if (colon > 0) headers[line.substring(0, colon).trim()] = line.substring(colon + 1).trim()
      }
      val headerBytes = text.substring(0, headerEnd + 4).toByteArray(Charsets.UTF_8).size
      val length = headers["Content-Length"]?.toIntOrNull() ?: 0
      if (input.readableBytes() < headerBytes + length) return
      input.skipBytes(headerBytes)
      val body = input.readBytes(length)
      out.add(V8Message(headers, body.toString(Charsets.UTF_8)))
      body.release()
    }
  }
}

/** Resumes the VM (or steps: into, out, over, the count of times). */
class ContinueMessage(stepAction: StepAction, stepCount: Int = 1) : V8Request<Any?>("continue") {
  init {
    val name = stepActionName(stepAction)
    if (name != null) {
      put("stepaction", name)
      put("stepcount", stepCount)
    }
  }
}

/** A script the VM compiled, by its id. */
class V8Script(val id: Int, type: Script.Type, url: Url, line: Int, column: Int, endLine: Int) : ScriptBase(type, url, line, column, endLine)

/** The VM's scripts as they compile; a collected script is gone. Their sources are asked for when needed. */
class V8ScriptManager(private val vm: V8Vm) : ScriptManagerBase<V8Script>() {
  fun addScript(handle: ScriptHandle?, refs: List<Any?>? = null) {
    if (handle == null) return
    val type = when (handle.scriptType) {
      0 -> Script.Type.NATIVE
      1 -> Script.Type.EXTENSION
      else -> Script.Type.NORMAL
    }
    val script = V8Script(handle.id, type, handle.name, handle.lineOffset, handle.columnOffset, handle.lineOffset + Math.max(handle.lineCount - 1, 0))
    idToScript[handle.id.toString()] = script
    vm.debugListener.scriptAdded(vm, script, handle.sourceMapUrl)
  }

  fun scriptCollected(id: Int) {
    idToScript.remove(id.toString())?.let { vm.debugListener.scriptRemoved(it) }
  }

  override fun loadScriptSource(script: V8Script): Promise<String> =
    vm.commandProcessor.send(GetScripts(listOf(script.id))).then { scripts -> scripts.firstOrNull()?.source ?: "" }

  override fun getScript(frame: CallFrame): Script? = (frame as? V8CallFrame)?.let { idToScript[it.scriptId.toString()] }
}

/** The script an afterCompile event brings (null for a native script). */
internal fun getScriptToAdd(message: IncomingMessage): ScriptHandle? =
  message.body()?.let { PROTOCOL_READER.readAfterCompile(it).script() }?.takeIf { it.scriptType != 0 }

/** The VM's breakpoints (by script id, script name or a regular expression of names). */
class V8BreakpointManager internal constructor(internal val commandProcessor: V8CommandProcessor) : org.jetbrains.debugger.BreakpointManagerBase<V8Breakpoint>() {
  override val regExpBreakpointSupported: Boolean
    get() = true

  override fun createBreakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?, ignoreCount: Int, enabled: Boolean) =
    V8Breakpoint(target, line, column, condition, ignoreCount, enabled)

  override fun doSetBreakpoint(target: BreakpointTarget, url: Url?, breakpoint: V8Breakpoint): Promise<out Breakpoint> {
    val (type, targetValue) = when (target) {
      is BreakpointTarget.ScriptId -> "scriptId" to (target.script as V8Script).id
      is ScriptRegExpBreakpointTarget -> "scriptRegExp" to target.regExp
      else -> "script" to target.toString()
    }
    return commandProcessor.send(SetBreakpoint(type, targetValue, breakpoint.line, breakpoint.column, breakpoint.condition, breakpoint.enabled, breakpoint.ignoreCount)).then { result ->
      breakpoint.id = result.breakpoint()
      breakpoint.setActualLocations(result.actualLocations())
      notifyBreakpointResolvedListener(breakpoint)
      breakpoint
    }
  }

  override fun doClearBreakpoint(breakpoint: V8Breakpoint): Promise<*> {
    val id = breakpoint.id
    breakpoint.id = -1
    return if (id == -1) Promises.nullPromise() else commandProcessor.send(ClearBreakpoint(id))
  }

  /** The breakpoints the VM stopped at: those of the ids it named, else those resolved at the place. */
  fun findRelatedBreakpoints(scriptId: Int, line: Int, column: Int, hitBreakpoints: IntArray?): List<Breakpoint> {
    if (hitBreakpoints != null && hitBreakpoints.isNotEmpty()) return breakpoints.filter { it.id in hitBreakpoints }
    return breakpoints.filter { breakpoint ->
      breakpoint.actualLocations.any { it.scriptId() == scriptId && it.line == line && (it.column <= 0 || it.column == column) }
    }
  }

  /** The VM stopped at a breakpoint removed on this side. */
  fun isBreakpointObsolete(id: Int) = breakpoints.none { it.id == id }
}

/** The VM's pauses: a break or exception event makes the context; continuing (or stepping) ends it. */
class V8SuspendContextManager(private val vm: V8Vm) : SuspendContextManagerBase<V8SuspendContext, V8CallFrame>() {
  override val debugListener: DebugEventListener
    get() = vm.debugListener

  fun setContextAndNotify(context: V8SuspendContext, topFrame: FrameDescriptor) {
    context.topFrame = V8CallFrame(context.valueManager, topFrame)
    dismissContext()
    setContextAndNotify(context)
  }

  /** The frame's script is asked for first when the VM did not report it yet. */
  fun loadScriptIfNeedSetContextAndNotify(context: V8SuspendContext, frame: FrameDescriptor) {
    if (vm.scriptManager.findScriptById(frame.scriptId.toString()) != null || frame.scriptId < 0) {
      setContextAndNotify(context, frame)
      return
    }
    vm.commandProcessor.send(GetScripts(listOf(frame.scriptId))).onProcessed { scripts ->
      scripts?.firstOrNull()?.let { vm.scriptManager.addScript(it) }
      setContextAndNotify(context, frame)
    }
  }

  override fun continueVm(stepAction: StepAction, stepCount: Int): Promise<*> =
    vm.commandProcessor.send(ContinueMessage(stepAction, stepCount)).onSuccess { dismissContext() }

  override fun doSuspend(): Promise<*> = vm.commandProcessor.send(Suspend())
}

/** A pause of the VM: in the script of the id, at the breakpoints hit; its frames are asked for when needed. */
class V8SuspendContext(private val scriptId: Int, override val vm: V8Vm, private val breakpointsHit: List<Breakpoint> = emptyList(), private val frameCount: Int = -1) :
  SuspendContext<V8CallFrame> {
  override val valueManager = V8ValueManager(vm)

  @Volatile
  override var topFrame: V8CallFrame? = null
    internal set

  @Volatile
  var exceptionData: ExceptionData? = null
    private set

  fun setExceptionData(data: ExceptionData) {
    exceptionData = data
  }

  override val script: Script?
    get() = vm.scriptManager.findScriptById(scriptId.toString())

  override fun getBreakpointsHit() = breakpointsHit

  override val frames: Promise<Array<CallFrame>>
    get() = vm.commandProcessor.send(GetFrames(0, if (frameCount > 0) frameCount else 100)).then { result ->
      valueManager.store(result.objects)
      result.frames().map { V8CallFrame(valueManager, it) }.toTypedArray()
    }
}

/** A frame of the stopped VM: its arguments and locals are its local scope. */
class V8CallFrame(private val valueManager: V8ValueManager, private val descriptor: FrameDescriptor) :
  CallFrameBase(descriptor.func()?.name, descriptor.line(), descriptor.column(), V8EvaluateContext(valueManager, descriptor.index)) {
  val scriptId: Int = descriptor.scriptId

  init {
    scopes = object : com.intellij.openapi.util.NotNullLazyValue<List<Scope>>() {
      override fun compute(): List<Scope> = listOf(object : ScopeBase(Scope.Type.LOCAL, null) {
        override val variablesHost = object : VariablesHost<V8ValueManager>(valueManager) {
          override fun load(): Promise<List<Variable>> = Promises.resolvedPromise(
            (descriptor.arguments.orEmpty() + descriptor.locals.orEmpty()).map { VariableImpl(it.name(), valueManager.getValue(it.value().ref())) })
        }
      })
    }
  }

  override val receiverVariable: Promise<Variable?>
    get() = Promises.resolvedPromise(null)
}

/** Evaluates in a frame (by index) or globally. */
class V8EvaluateContext(valueManager: V8ValueManager, private val frame: Int?) : EvaluateContextBase<V8ValueManager>(valueManager) {
  override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: com.intellij.openapi.project.Project?): Promise<EvaluateResult> =
    valueManager.vm.commandProcessor.send(Evaluate(expression, frame)).then { EvaluateResult(valueManager.addHandleFromRefs(it) ?: PrimitiveValue.UNDEFINED) }
}

// Stand-in for the host IDE's script debugger core: a suspended VM's frames, their scopes and variables, evaluation in a frame (or
// globally), where a frame is (a script location, a source position), the step actions, and the suspended state and its manager.
package org.jetbrains.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager
import java.util.concurrent.atomic.AtomicReference

interface CallFrame {
  /** The frame's scopes, innermost first. */
  val variableScopes: List<Scope>

  /** The frame's "this", or null. */
  val receiverVariable: Promise<Variable?>

  val line: Int

  val column: Int

  val functionName: String?

  val isFromAsyncStack: Boolean

  val asyncFunctionName: String?

  val returnValue: Variable?
    get() = null

  val evaluateContext: EvaluateContext

  val hasOnlyGlobalScope: Boolean
}

abstract class CallFrameBase(override val functionName: String?, override val line: Int, override val column: Int, override val evaluateContext: EvaluateContext) : CallFrame {
  protected var scopes: NotNullLazyValue<List<Scope>>? = null

  override var hasOnlyGlobalScope: Boolean = false
    protected set

  override val variableScopes: List<Scope>
    get() = scopes!!.value

  override val asyncFunctionName: String?
    get() = null

  override val isFromAsyncStack: Boolean
    get() = false
}

interface Scope {
  enum class Type { GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, CLASS, INSTANCE, BLOCK, SCRIPT, UNKNOWN }

  val type: Type

  /** The scope's name (a closure's function), or null. */
  val description: String?

  val variablesHost: VariablesHost<*>

  val isGlobal: Boolean
    get() = type == Type.GLOBAL || type == Type.LIBRARY
}

abstract class ScopeBase(override val type: Scope.Type, override val description: String?) : Scope

/** Loads a scope's or an object's variables once, until its value manager's caches are cleared. */
abstract class VariablesHost<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) {
  @Volatile private var result: Promise<List<Variable>>? = null
  @Volatile private var cacheStamp = -1

  fun get(): Promise<List<Variable>> {
    val current = result
    if (current != null && cacheStamp == valueManager.getCacheStamp()) return current
    if (valueManager.isObsolete) return ValueManager.reject()
    cacheStamp = valueManager.getCacheStamp()
    val promise = load()
    result = promise
    return promise
  }

  /** Forgets the loaded variables; the next get loads them again. */
  fun clearCaches(): Promise<*> {
    result = null
    cacheStamp = -1
    return Promises.resolvedPromise<Any?>()
  }

  protected abstract fun load(): Promise<List<Variable>>
}

interface Variable {
  val name: String

  val value: Value?

  val isReadable: Boolean
    get() = true

  val isMutable: Boolean
    get() = valueModifier != null

  val valueModifier: ValueModifier?
}

interface ValueModifier {
  fun setValue(variable: Variable, newValue: String, evaluateContext: EvaluateContext): Promise<*>
}

open class VariableImpl(override val name: String, override val value: Value?, override val valueModifier: ValueModifier? = null) : Variable {
  override fun toString() = "[Variable: name=$name, value=$value]"
}

/** A variable that is an object's property (possibly a getter or setter). */
interface ObjectProperty : Variable {
  val isWritable: Boolean

  val getter: org.jetbrains.debugger.values.FunctionValue?

  val setter: org.jetbrains.debugger.values.FunctionValue?

  val isConfigurable: Boolean

  val isEnumerable: Boolean
}

interface EvaluateContext {
  /**
   * Evaluates the expression (in the frame, or globally); the additional context names values the expression may use (e.g. "this"
   * bound to an object).
   */
  fun evaluate(expression: String, additionalContext: Map<String, Any>? = null, enableBreak: Boolean = false, project: Project? = null): Promise<EvaluateResult>

  fun withValueManager(objectGroup: String): EvaluateContext = this

  fun refreshOnDone(promise: Promise<*>): Promise<*> = promise
}

abstract class EvaluateContextBase<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) : EvaluateContext

/** An evaluation's value; wasThrown: the expression threw it. */
class EvaluateResult(val value: Value, val wasThrown: Boolean = false)

interface ExceptionData {
  val exceptionValue: Value

  /** Not caught by the program. */
  val isUncaught: Boolean

  val exceptionMessage: String?
}

abstract class ExceptionDataBase(override val exceptionValue: Value) : ExceptionData

enum class StepAction { CONTINUE, IN, OUT, OVER }

/** A place in a script (or a URL): line and column from 0. */
class Location(val url: Url, val line: Int, val column: Int = -1) {
  var script: Script? = null
    private set

  constructor(script: Script, line: Int, column: Int = -1) : this(script.url, line, column) {
    this.script = script
  }

  fun toUnknown() = Location(url, line, column)

  override fun equals(other: Any?) = other is Location && url == other.url && line == other.line && column == other.column && script == other.script

  override fun hashCode() = (url.hashCode() * 31 + line) * 31 + column

  override fun toString() = "$url:$line" + if (column >= 0) ":$column" else ""
}

/** A position in a source file (line and column from 0, offset in the document or -1), with the function and URL it was found for. */
class SourceInfo @JvmOverloads constructor(private val file: VirtualFile,
                                           private val line: Int,
                                           val column: Int = -1,
                                           private var offset: Int = -1,
                                           val functionName: String? = null,
                                           url: Url? = null) : XSourcePosition {
  /** The URL of the place (the file's own when none was given). */
  val url: Url = url ?: com.intellij.util.Urls.newLocalFileUrl(file)

  override fun getFile() = file

  override fun getLine() = line

  override fun getOffset(): Int {
    if (offset == -1) {
      val document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file)
      offset = if (document == null || line >= document.lineCount) -1 else document.getLineStartOffset(line) + Math.max(column, 0)
    }
    return offset
  }

  override fun createNavigatable(project: Project): Navigatable =
    com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file, line, Math.max(column, 0))

  override fun toString() = file.path + ":" + line + if (column == -1) "" else ":$column"

  override fun equals(other: Any?) = other is SourceInfo && file == other.file && line == other.line && column == other.column

  override fun hashCode() = file.hashCode() * 31 + line
}

interface SuspendContext<out CALL_FRAME : CallFrame> {
  val script: Script?
    get() = null

  val topFrame: CALL_FRAME?

  val vm: Vm

  val valueManager: ValueManager

  /** The breakpoints the VM stopped at. */
  fun getBreakpointsHit(): List<Breakpoint>

  val hasUnresolvedBreakpointsHit: Boolean
    get() = false

  /** All frames, the top one first. */
  val frames: Promise<Array<CallFrame>>
}

interface SuspendContextManager<CALL_FRAME : CallFrame> {
  /** The suspended state, or null while the VM runs. */
  val context: SuspendContext<CALL_FRAME>?

  val contextOrFail: SuspendContext<CALL_FRAME>
    get() = context ?: throw IllegalStateException("No current suspend context")

  /** Asks the VM to stop. */
  fun suspend(): Promise<*>

  /** Resumes the VM (or steps). */
  fun continueVm(stepAction: StepAction, stepCount: Int = 1): Promise<*>

  fun setOverlayMessage(message: String?) {}

  fun restartFrame(callFrame: CALL_FRAME): Promise<Boolean> = Promises.resolvedPromise(false)

  fun canRestartFrame(callFrame: CallFrame): Boolean = false
}

/** Keeps the current suspend context; the VM's listener is told when it is set and dismissed. */
abstract class SuspendContextManagerBase<T : SuspendContext<CALL_FRAME>, CALL_FRAME : CallFrame> : SuspendContextManager<CALL_FRAME> {
  val contextRef = AtomicReference<T?>()

  protected val suspendCallback = AtomicReference<AsyncPromise<Void?>?>()

  protected abstract val debugListener: DebugEventListener

  override val context: SuspendContext<CALL_FRAME>?
    get() = contextRef.get()

  fun setContext(newContext: T) {
    contextRef.set(newContext)
  }

  /** Sets the context and tells the listener the VM stopped. */
  open fun setContextAndNotify(newContext: T) {
    setContext(newContext)
    suspendCallback.getAndSet(null)?.setResult(null)
    debugListener.suspended(newContext)
  }

  /** The VM resumed: the context is dropped (its values are obsolete) and the listener told. */
  fun dismissContext() {
    val context = contextRef.getAndSet(null) ?: return
    context.valueManager.markObsolete()
    debugListener.resumed(context.vm)
  }

  override fun suspend(): Promise<*> {
    if (context != null) return Promises.resolvedPromise<Any?>()
    val callback = AsyncPromise<Void?>()
    suspendCallback.set(callback)
    doSuspend()
    return callback
  }

  protected abstract fun doSuspend(): Promise<*>
}

package org.jetbrains.wip

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.CallFrameBase
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.ExceptionDataBase
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeBase
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.debugger.CallFrameValue
import org.jetbrains.wip.protocol.debugger.EvaluateOnCallFrame
import org.jetbrains.wip.protocol.debugger.ScopeValue
import org.jetbrains.wip.protocol.runtime.CallFunctionOn
import org.jetbrains.wip.protocol.runtime.Evaluate
import org.jetbrains.wip.protocol.runtime.ExceptionDetailsValue
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

/** A frame of the paused VM: its place in its script, its scopes (each scope's variables asked for when needed), its "this". */
class WipCallFrame(private val valueManager: WipValueManager, private val data: CallFrameValue) :
  CallFrameBase(data.functionName(), data.location().lineNumber, data.location().columnNumber, WipEvaluateContext(valueManager, data.callFrameId())) {
  /**
   * The script manager finds this frame's script by this id, so it must be the same id that
   * Debugger.scriptParsed reported.
   */
  val scriptId: String = data.location().scriptId()

  init {
    // The scope wrappers are built on first use only; each scope still loads its variables
    // separately, when they are asked for.
    scopes = object : NotNullLazyValue<List<Scope>>() {
      override fun compute(): List<Scope> = data.scopeChain().map { WipScope(valueManager, it) }
    }
    // An empty scope chain also counts as global-only, since all() is true on an empty list.
    hasOnlyGlobalScope = data.scopeChain().all { it.type() == ScopeValue.Type.GLOBAL }
  }

  /**
   * Always resolved at once; the value is built from the frame data already received, with no
   * command sent.
   */
  override val receiverVariable: Promise<Variable?>
    get() = Promises.resolvedPromise(VariableImpl("this", valueManager.createValue(data.getThis())))

  /**
   * Null when the protocol gives no return value, which happens everywhere but at a return.
   */
  override val returnValue: Variable?
    get() = data.returnValue?.let { VariableImpl("Return value", valueManager.createValue(it)) }

  /**
   * For example "foo (42:10:4)", or "anonymous (42:10:4)" when there is no function name.
   */
  override fun toString() = "${functionName ?: "anonymous"} ($scriptId:$line:$column)"
}

/** A frame of an asynchronous stack (the call that scheduled the current one): its place only. */
class WipAsyncCallFrame(data: org.jetbrains.wip.protocol.runtime.CallFrameValue, override val asyncFunctionName: String?) : CallFrame {
  val scriptId: String = data.scriptId()

  override val line = data.lineNumber

  override val column = data.columnNumber

  override val functionName: String? = data.functionName()

  override val isFromAsyncStack: Boolean
    get() = true

  override val variableScopes: List<Scope>
    get() = emptyList()

  override val receiverVariable: Promise<Variable?>
    get() = Promises.resolvedPromise(null)

  override val hasOnlyGlobalScope: Boolean
    get() = true

  override val evaluateContext: EvaluateContext = object : EvaluateContext {
    override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> =
      Promises.rejectedPromise("An asynchronous frame cannot evaluate")
  }
}

/** A scope of a frame: its variables are the properties of the scope's object. */
class WipScope(private val valueManager: WipValueManager, data: ScopeValue) : ScopeBase(typeOf(data.type()), data.name) {
  private val objectId = data.getObject().objectId

  override val variablesHost: VariablesHost<*> = object : VariablesHost<WipValueManager>(valueManager) {
    // A scope object without an objectId has nothing to ask for, so no command is sent and the
    // list is empty.
    override fun load(): Promise<List<Variable>> = if (objectId == null) Promises.resolvedPromise(emptyList()) else valueManager.loadProperties(objectId)
  }

  companion object {
    fun typeOf(type: ScopeValue.Type) = when (type) {
      ScopeValue.Type.GLOBAL -> Scope.Type.GLOBAL
      ScopeValue.Type.LOCAL -> Scope.Type.LOCAL
      ScopeValue.Type.WITH -> Scope.Type.WITH
      ScopeValue.Type.CLOSURE -> Scope.Type.CLOSURE
      ScopeValue.Type.CATCH -> Scope.Type.CATCH
      ScopeValue.Type.BLOCK -> Scope.Type.BLOCK
      // SCRIPT and MODULE both become SCRIPT; EVAL, WASM_EXPRESSION_STACK and NO_ENUM_CONST fall
      // to UNKNOWN.
      ScopeValue.Type.SCRIPT, ScopeValue.Type.MODULE -> Scope.Type.SCRIPT
      else -> Scope.Type.UNKNOWN
    }
  }
}

/**
 * Evaluates in a frame (by its id) or globally; an expression with "this" bound to an object is evaluated as a function called on it.
 */
class WipEvaluateContext(valueManager: WipValueManager, private val callFrameId: String?) : EvaluateContextBase<WipValueManager>(valueManager) {
  override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> {
    val commandProcessor = valueManager.vm.commandProcessor
    // "this" is used only when it is an ObjectValue with a valueId; otherwise evaluation falls
    // back to the frame, then to the global scope.
    val thisObject = (additionalContext?.get("this") as? ObjectValue)?.valueId
    val result: Promise<Pair<RemoteObjectValue, ExceptionDetailsValue?>> = when {
      // The parentheses make the expression the function's return value, so it must be a single
      // expression; "a; b" would not parse.
      thisObject != null -> commandProcessor.send(CallFunctionOn(thisObject, "function() { return ($expression); }", null)).then { it.result() to it.exceptionDetails }
      // Evaluation is silent unless breaking is enabled.
      callFrameId != null -> commandProcessor.send(EvaluateOnCallFrame(callFrameId, expression, !enableBreak)).then { it.result() to it.exceptionDetails }
      else -> commandProcessor.send(Evaluate(expression, !enableBreak)).then { it.result() to it.exceptionDetails }
    }
    // A null value becomes undefined; the second argument is true whenever the VM reported
    // exceptionDetails.
    return result.then { (value, exception) -> EvaluateResult(valueManager.createValue(value) ?: PrimitiveValue.UNDEFINED, exception != null) }
  }
}

/** The exception the VM stopped on. */
class WipExceptionData(value: Value?) : ExceptionDataBase(value ?: PrimitiveValue.UNDEFINED) {
  /**
   * Always reported as caught.
   */
  override val isUncaught: Boolean
    get() = false

  override val exceptionMessage: String?
    get() = exceptionValue.valueString
}

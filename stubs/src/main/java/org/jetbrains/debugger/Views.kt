// Stand-in for the host IDE's script debugger core: how the debugger shows a suspended VM: the variable context (where a variable's
// value is evaluated), the view support of a debug process (source positions of frames, presentations of objects, member filters),
// the frames, stacks and suspend context as the debugger's frames, and helpers (finding elements on a line, names in expressions).
package org.jetbrains.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueGroup
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import java.util.function.Consumer
import javax.swing.Icon

interface VariableContext {
  val evaluateContext: EvaluateContext

  val parent: VariableContext?
    get() = null

  /** A variable of this context may be watched as an expression (its name path). */
  fun watchableAsEvaluationExpression(): Boolean

  val viewSupport: DebuggerViewSupport

  val memberFilter: Promise<MemberFilter>
    get() = viewSupport.getMemberFilter(this)

  val scope: Scope?
    get() = null

  val vm: Vm?
    get() = null
}

/** Which members of an object the debugger shows, and their names in the source (a source map's names). */
interface MemberFilter {
  fun isMemberVisible(variable: Variable): Boolean = true

  fun rawNameToSource(variable: Variable): String = variable.name

  fun hasNameMappings(): Boolean = false

  fun sourceNameToRaw(name: String): String? = null

  val additionalVariables: Collection<Variable>
    get() = emptyList()

  companion object {
    val ALL = object : MemberFilter {}
  }
}

interface DebuggerViewSupport {
  val vm: Vm?
    get() = null

  /** Where the frame of the script is in the sources, or null. */
  fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? = null

  fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? = null

  fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? = null

  fun propertyNamesToString(list: List<String>, quotedAware: Boolean): String =
    list.joinToString(", ") { if (quotedAware && it.isNotEmpty() && !it[0].isJavaIdentifierStart()) "\"$it\"" else it }

  /** Presents an object value in its node (its class and description by default). */
  fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon?) {
    node.setPresentation(icon, value.className ?: value.type.name.lowercase(), getObjectValueDescription(value), true)
  }

  fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon?) {
    node.setPresentation(icon, "Array", value.valueString ?: (value as? ObjectValue)?.let { getObjectValueDescription(it) } ?: "Array", true)
  }

  fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator = PromiseDebuggerEvaluator(frame)

  fun getMemberFilter(context: VariableContext): Promise<MemberFilter> = Promises.resolvedPromise(MemberFilter.ALL)

  fun transformErrorOnGetUsedReferenceValue(value: Value?, error: String?): Value? = value

  fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean = false

  fun computeReceiverVariable(context: VariableContext, callFrame: CallFrame, node: XCompositeNode): Promise<*> =
    callFrame.receiverVariable.onSuccess { node.addChildren(if (it == null) XValueChildrenList.EMPTY else XValueChildrenList.singleton(VariableView(it, context)), true) }

  fun canNavigateToSource(variable: Variable, context: VariableContext): Boolean = false
}

/** Evaluates in a frame's evaluate context and hands the value on as a variable view. */
open class PromiseDebuggerEvaluator(protected val context: VariableContext) : XDebuggerEvaluator() {
  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    try {
      evaluate(expression, expressionPosition)
        .onSuccess { callback.evaluated(VariableView(VariableImpl(expression, it.value), context)) }
        .onError { callback.errorOccurred(it.message ?: it.toString()) }
    }
    catch (e: Throwable) {
      callback.errorOccurred(e.toString())
    }
  }

  protected open fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> =
    context.evaluateContext.evaluate(expression, null, true)
}

/** The text an object shows (its description, else its class name). */
fun getObjectValueDescription(value: ObjectValue): String = VariableView.getObjectValueDescription(value)

@JvmName("objectValueDescription")
fun ObjectValue.getObjectValueDescription(): String = getObjectValueDescription(this)

object ValueModifierUtil {
  /** Appends the property access of the name: ".name" for an identifier, else ["name"]. */
  @JvmStatic
  fun appendUnquotedName(builder: StringBuilder, name: String) {
    val isIdentifier = name.isNotEmpty() && (name[0].isJavaIdentifierStart()) && name.all { it.isJavaIdentifierPart() }
    if (isIdentifier) builder.append('.').append(name)
    else builder.append("[\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"]")
  }
}

/** Reports a rejected promise's error to the session (unless it only says the context went obsolete). */
class RejectErrorReporter @JvmOverloads constructor(private val session: XDebugSession, private val description: String? = null) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    if (error.message == "Obsolete context") return
    session.reportError((if (description == null) "" else "$description: ") + (error.message ?: error.toString()))
  }
}

object PsiVisitors {
  interface Visitor<T> {
    fun visit(position: XSourcePosition, element: PsiElement, positionOffset: Int, document: Document): T?
  }

  /** Hands the first element of the position's line (after the indent) to the visitor; null when there is none. */
  @JvmStatic
  fun <T> visit(position: XSourcePosition, project: Project, visitor: Visitor<T>): T? {
    return com.intellij.openapi.application.runReadAction {
      val file = PsiManager.getInstance(project).findFile(position.file) ?: return@runReadAction null
      val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: FileDocumentManager.getInstance().getDocument(position.file)
      if (document == null || position.line < 0 || position.line >= document.lineCount) return@runReadAction null
      var offset = document.getLineStartOffset(position.line)
      val end = document.getLineEndOffset(position.line)
      val text = document.charsSequence
      while (offset < end && (text[offset] == ' ' || text[offset] == '\t')) offset++
      if (offset >= end) return@runReadAction null
      val element = file.findElementAt(offset) ?: return@runReadAction null
      visitor.visit(position, element, offset, document)
    }
  }
}

/** The suspend context as the debugger's: one stack (the VM's). */
open class SuspendContextView(protected val viewSupport: DebuggerViewSupport, val suspendContext: SuspendContext<*>, topFrameScript: Script?, topFrameSourceInfo: SourceInfo?) : XSuspendContext() {
  private val stack = ExecutionStackView(suspendContext, viewSupport, topFrameScript, topFrameSourceInfo, suspendContext.vm.presentableName)

  override fun getActiveExecutionStack(): XExecutionStack = stack
}

/** The VM's frames as the debugger's frames, each with its source position from the view support. */
class ExecutionStackView(val suspendContext: SuspendContext<*>,
                         private val viewSupport: DebuggerViewSupport,
                         private val topFrameScript: Script?,
                         private val topFrameSourceInfo: SourceInfo?,
                         displayName: String) : XExecutionStack(displayName) {
  private var topCallFrameView: CallFrameView? = null

  override fun getTopFrame(): XStackFrame? {
    val topCallFrame = suspendContext.topFrame ?: return null
    if (topCallFrameView == null || topCallFrameView!!.callFrame != topCallFrame) {
      topCallFrameView = CallFrameView(topCallFrame, viewSupport, topFrameScript, topFrameSourceInfo, vm = suspendContext.vm)
    }
    return topCallFrameView
  }

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    suspendContext.frames.onSuccess { frames ->
      val result = ArrayList<XStackFrame>()
      for (i in firstFrameIndex until frames.size) {
        val frame = frames[i]
        if (i == 0 && getTopFrame() != null) {
          result.add(getTopFrame()!!)
          continue
        }
        val script = suspendContext.vm.scriptManager.getScript(frame)
        result.add(CallFrameView(frame, viewSupport, script, viewSupport.getSourceInfo(script, frame), vm = suspendContext.vm))
      }
      container.addStackFrames(result, true)
    }.onError { container.errorOccurred(it.message ?: it.toString()) }
  }
}

/** A scope of a frame as a group of variables. */
class ScopeVariablesGroup(val scope: Scope, private val parentContext: VariableContext, private val callFrame: CallFrame?) : XValueGroup(scopeName(scope)) {
  private val context = object : VariableContext {
    override val evaluateContext get() = parentContext.evaluateContext
    override val parent get() = parentContext
    override fun watchableAsEvaluationExpression() = !scope.isGlobal
    override val viewSupport get() = parentContext.viewSupport
    override val scope get() = this@ScopeVariablesGroup.scope
    override val vm get() = parentContext.vm
  }

  override fun isAutoExpand() = scope.type == Scope.Type.LOCAL || scope.type == Scope.Type.CATCH

  override fun computeChildren(node: XCompositeNode) {
    val variables = processScopeVariables(scope, node, context, callFrame == null)
    if (callFrame == null) return
    // a frame's innermost scope ends with the frame's "this", after its variables
    variables
      .thenAsync { if (callFrame.variableScopes.firstOrNull() == scope) callFrame.receiverVariable else Promises.resolvedPromise<Variable?>(null) }
      .onSuccess { variable ->
        if (node.isObsolete) return@onSuccess
        val list = XValueChildrenList()
        if (variable != null) list.add(VariableView(variable, context))
        node.addChildren(list, true)
      }
  }

  companion object {
    fun scopeName(scope: Scope): String {
      val name = when (scope.type) {
        Scope.Type.LOCAL -> "Local"
        Scope.Type.WITH -> "With Block"
        Scope.Type.CLOSURE -> "Closure"
        Scope.Type.CATCH -> "Catch"
        Scope.Type.LIBRARY -> "Library"
        Scope.Type.INSTANCE -> "Instance"
        Scope.Type.CLASS -> "Class"
        Scope.Type.BLOCK -> "Block"
        Scope.Type.SCRIPT -> "Script"
        Scope.Type.GLOBAL -> "Global"
        Scope.Type.UNKNOWN -> "Unknown Scope"
      }
      return if (scope.description == null || scope.type == Scope.Type.GLOBAL) name else "$name (${scope.description})"
    }
  }
}

/**
 * Loads the scope's variables and hands those the member filter shows to the node (by the names it gives them: a source-mapped
 * script's by their source names), sorted by name (functions last); done once handed.
 */
fun processScopeVariables(scope: Scope, node: XCompositeNode, context: VariableContext, isLast: Boolean): Promise<Unit> =
  scope.variablesHost.get()
    .thenAsync { variables ->
      context.memberFilter.then { filter ->
        if (node.isObsolete) return@then
        val list = XValueChildrenList()
        val (functions, others) = variables.filter { filter.isMemberVisible(it) }.partition { it.value?.type == ValueType.FUNCTION }
        for (variable in others.sortedBy { it.name } + functions.sortedBy { it.name }) list.add(VariableView(filter.rawNameToSource(variable), variable, context))
        for (variable in filter.additionalVariables) list.add(VariableView(variable, context))
        node.addChildren(list, isLast)
      }
    }
    .onError { node.setErrorMessage(it.message ?: it.toString()) }

/** Appends a frame's text: its function and where it is. */
internal fun appendFrame(component: ColoredTextContainer, functionName: String?, position: XSourcePosition?, callFrame: CallFrame) {
  component.append(if (functionName.isNullOrEmpty()) "anonymous" else functionName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  component.append(", ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  component.append(if (position == null) "line ${callFrame.line + 1}" else "${position.file.name}:${position.line + 1}", SimpleTextAttributes.REGULAR_ATTRIBUTES)
}

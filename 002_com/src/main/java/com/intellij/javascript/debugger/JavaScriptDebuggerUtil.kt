package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.psi.PsiElement
import com.intellij.util.Url
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.Variable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/** A JavaScript visitor that walks the children of what it visits (subclasses pick what they look at). */
open class BaseCollector : JSElementVisitor() {
  /**
   * Children are visited in order, depth first; the recursion is as deep as the tree.
   */
  override fun visitElement(element: PsiElement) {
    var child = element.firstChild
    while (child != null) {
      child.accept(this)
      child = child.nextSibling
    }
  }
}

/** A function a line calls, to step into (smart step into): its declaration. */
open class FunctionStepIntoVariant(val element: PsiElement) {
  open val text: String
    get() = (element as? com.intellij.psi.PsiNamedElement)?.name ?: element.text

  override fun toString() = text
}

/** The URL is one of webpack's (webpack:///...). */
fun hasWebpackScheme(url: Url) = url.scheme == "webpack"

/** A webpack URL of webpack's own modules or of a package (node_modules), not of the project's sources. */
fun isWebpackLibraryFile(url: Url): Boolean {
  val path = url.path
  return path.startsWith("/webpack/") || path.startsWith("webpack/") || path.contains("/node_modules/") || path.startsWith("(webpack)")
}

/** The variables of a frame's local scope (for the console), once set. */
class LocalVariablesHolder(private val viewSupport: JavaScriptDebuggerViewSupport) {
  @Volatile
  var callFrame: CallFrame? = null

  /** The local scope's variables of the frame, none without one. */
  fun getVariables(): Promise<List<Variable>> {
    val frame = callFrame ?: return Promises.resolvedPromise(emptyList())
    // Only the local scope is read; with no frame or no local scope the list is empty.
    val scope = frame.variableScopes.firstOrNull { it.type == Scope.Type.LOCAL } ?: return Promises.resolvedPromise(emptyList())
    return scope.variablesHost.get()
  }
}

/** The global object's variables (for the console's completion), loaded again on update. */
class GlobalVariablesHolder(private val process: JavaScriptDebugProcess<*>) {
  @Volatile
  private var variables: Promise<List<Variable>>? = null

  /**
   * The first call evaluates; later calls reuse the stored promise until update replaces it.
   */
  fun getVariables(): Promise<List<Variable>> = variables ?: update()

  fun update(): Promise<List<Variable>> {
    // Without a VM the result is empty and is not stored, so the next call evaluates again.
    val context = process.activeOrMainVm?.evaluateContext ?: return Promises.resolvedPromise(emptyList())
    // "this" in the global context is the global object; a value that is not an object gives no
    // variables.
    val result = context.evaluate("this", null, false).thenAsync { (it.value as? ObjectValue)?.properties ?: Promises.resolvedPromise(emptyList()) }
    variables = result
    return result
  }
}


/*
 * Specialises ChromeDebugProcess for a page in a browser. It turns on the elements inspector,
 * shows variables through BrowserJavaScriptDebuggerViewSupport, strips HEX_POSTFIX_PATTERN matches
 * from member names and puts the reload action on the left toolbar. Before the usual breakpoints
 * are initialised, it can ask the line breakpoint manager for first-line breakpoints on scripts
 * whose names match two patterns.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.javascript.debugger.actions.ReloadInBrowserAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.registry.Registry
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipVm

open class BrowserChromeDebugProcess(
  session: XDebugSession,
  finder: DebuggableFileFinder,
  connection: VmConnection<out WipVm>,
  executionResult: ExecutionResult? = null
) : ChromeDebugProcess(session, finder, connection, executionResult) {
  init {
    elementsInspectorEnabled = true
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    // The registry value defaults to true; the first pattern fits a bare name with no slash or
    // backslash ending in a dash, digits and .js in any case, as "main-42.js" but not
    // "js/main-42.js", and the second fits a name ending in bundle.js right after a dot or slash,
    // as "app.bundle.js" but not "mybundle.js".
    if (Registry.`is`("js.debugger.chrome.use.any.breakpoint", true)) {
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, "^[^/\\\\]+-\\d+\\.([jJ][sS])$")
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, "[.\\\\/]bundle\\.js$")
    }

    // The base class's setup runs only after these extra breakpoints are requested.
    super.beforeInitBreakpoints(vm)
  }

  override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport {
    return BrowserJavaScriptDebuggerViewSupport(this)
  }

  override fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String {
    // Every match of the pattern is removed, not only the first.
    return HEX_POSTFIX_PATTERN.matcher(name).replaceAll("")
  }

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    super.registerAdditionalActions(leftToolbar, topToolbar, settings)
    // Anchor.AFTER with "Rerun" places the reload button right after the action of that id.
    leftToolbar.addAction(ReloadInBrowserAction(), Constraints(Anchor.AFTER, "Rerun"))
  }
}

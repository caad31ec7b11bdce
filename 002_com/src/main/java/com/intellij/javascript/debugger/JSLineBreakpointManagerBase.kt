package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointListener
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Vm
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

/**
 * Keeps the IDE's line breakpoints and the VM breakpoints they were set as, in both directions. One IDE breakpoint can become
 * several VM breakpoints (a source mapped to several places); one VM breakpoint can stand for several IDE breakpoints.
 */
abstract class JSLineBreakpointManagerBase(val debugProcess: JavaScriptDebugProcess<*>) {
  /**
   * The two maps are kept in step: every pair recorded in one is also recorded in the other. The
   * lists are CopyOnWriteArrayList so they can be read while another thread adds to or removes
   * from them.
   */
  protected val ideToVmBreakpoints: MutableMap<XLineBreakpoint<*>, MutableList<Breakpoint>> = ConcurrentHashMap()
  protected val vmToIdeBreakpoints: MutableMap<Breakpoint, MutableList<XLineBreakpoint<*>>> = ConcurrentHashMap()
  private val runToLocationBreakpoints: MutableList<Breakpoint> = CopyOnWriteArrayList()
  /**
   * Each manager gets exactly one listener. Without this set, every breakpoint set through a
   * manager would add another listener, and each event would be reported once per breakpoint.
   */
  private val listenedManagers = ConcurrentHashMap.newKeySet<BreakpointManager>()

  abstract fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint): Boolean

  abstract fun unregisterAnyFirstLineBreakpoint(breakpoint: Breakpoint)

  /** What a VM breakpoint at the location is set on. */
  abstract fun createTarget(breakpoint: XLineBreakpoint<*>?, breakpointManager: BreakpointManager, location: Location, isTemporary: Boolean): BreakpointTarget

  /** The VM breakpoint already set that the new one would repeat, or null. */
  open fun checkDuplicates(newTarget: BreakpointTarget, location: Location, breakpointManager: BreakpointManager): Breakpoint? {
    for (breakpoint in breakpointManager.breakpoints) {
      // A VM breakpoint is a duplicate only when the target, line and column all match. A
      // breakpoint at another column of the same line is not a duplicate.
      if (breakpoint.target == newTarget && breakpoint.line == location.line && breakpoint.column == location.column) return breakpoint
    }
    return null
  }

  protected abstract fun doRunToLocation(position: XSourcePosition): List<Breakpoint>

  /** The IDE breakpoints set in the VM. */
  fun allIdeBreakpoints(): List<XLineBreakpoint<*>> = ArrayList(ideToVmBreakpoints.keys)

  /** The IDE breakpoints the VM breakpoint stands for. */
  fun getXBreakpoints(breakpoint: Breakpoint): List<XLineBreakpoint<*>> = vmToIdeBreakpoints[breakpoint] ?: emptyList()

  /** The VM breakpoints (of the VM) the IDE breakpoint was set as. */
  fun getVmBreakpoints(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Breakpoint> {
    val vmBreakpoints = ideToVmBreakpoints[breakpoint] ?: return emptyList()
    // The map holds VM breakpoints of the main VM and its child VMs together. The set keeps only
    // this VM's breakpoints and makes each lookup constant time.
    val managerBreakpoints = vm.breakpointManager.breakpoints.toSet()
    return vmBreakpoints.filter { it in managerBreakpoints }
  }

  fun isRunToCursorBreakpoint(breakpoint: Breakpoint) = breakpoint in runToLocationBreakpoints

  /** The places of the breakpoint's line: the line itself (its whole width), in the breakpoint's file. */
  fun getPositionsInLine(breakpoint: XLineBreakpoint<*>, project: Project): List<SourceInfo> {
    val position = breakpoint.sourcePosition ?: return emptyList()
    val url = debugProcess.finder.getRemoteUrls(position.file).firstOrNull()
    // Column -1 means the whole width of the line. The URL is the first remote URL of the file, or
    // null if the file has none.
    return listOf(SourceInfo(position.file, position.line, -1, position.offset, null, url))
  }

  /** Sets the IDE breakpoint in the VM at each place it maps to. */
  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    // The cast throws ClassCastException for any subclass that is not a
    // JavaScriptLineBreakpointManager.
    val locations = (this as JavaScriptLineBreakpointManager).getActualLocations(breakpoint, vm, keepEmptySourceMappedLocation = true)
    if (locations.isEmpty()) {
      debugProcess.session.setBreakpointInvalid(breakpoint, "No script is mapped to ${breakpoint.presentableFilePath}")
      return
    }
    for (location in locations) doSetBreakpoint(vm, breakpoint, location, false)
  }

  /**
   * Sets a VM breakpoint at the location for the IDE breakpoint (none: a temporary one, e.g. for running to a position); an existing
   * VM breakpoint of the same target and place is shared. Null when the VM refused it.
   */
  fun doSetBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>?, location: Location, isTemporary: Boolean): Breakpoint? {
    val breakpointManager = vm.breakpointManager
    // The listener is added before the breakpoint is set, so the resolved or error event of the
    // new breakpoint reaches it.
    listen(breakpointManager)
    val target = createTarget(breakpoint, breakpointManager, location, isTemporary)
    val existing = checkDuplicates(target, location, breakpointManager)
    val vmBreakpoint = existing ?: run {
      // A blank condition is passed as no condition. A temporary breakpoint has no IDE breakpoint,
      // so it is set enabled.
      val condition = breakpoint?.conditionExpression?.expression?.takeIf { it.isNotBlank() }
      when (val result = breakpointManager.setBreakpoint(target, location.line, location.column, location.url, condition, enabled = breakpoint?.isEnabled ?: true)) {
        is BreakpointManager.BreakpointCreated -> result.breakpoint
        is BreakpointManager.BreakpointExist -> result.existingBreakpoint
        else -> return null
      }
    }
    // When the VM refused the breakpoint, the function returned above and nothing is recorded in
    // either map.
    if (breakpoint == null) {
      runToLocationBreakpoints.add(vmBreakpoint)
    }
    else {
      // The membership checks keep a shared VM breakpoint, or one the VM reported as already
      // existing, from being listed twice.
      ideToVmBreakpoints.computeIfAbsent(breakpoint) { CopyOnWriteArrayList() }.let { if (vmBreakpoint !in it) it.add(vmBreakpoint) }
      vmToIdeBreakpoints.computeIfAbsent(vmBreakpoint) { CopyOnWriteArrayList() }.let { if (breakpoint !in it) it.add(breakpoint) }
    }
    return vmBreakpoint
  }

  /** Removes the VM breakpoints the IDE breakpoint was set as (a VM breakpoint still standing for another IDE breakpoint stays). */
  fun removeBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    // An IDE breakpoint that was never set has no entry, and nothing is removed.
    val vmBreakpoints = ideToVmBreakpoints.remove(breakpoint) ?: return
    for (vmBreakpoint in vmBreakpoints) {
      val ideBreakpoints = vmToIdeBreakpoints[vmBreakpoint]
      ideBreakpoints?.remove(breakpoint)
      // A missing entry counts as empty. The VM breakpoint is removed from the VMs only when no
      // IDE breakpoint still uses it.
      if (ideBreakpoints.isNullOrEmpty()) {
        vmToIdeBreakpoints.remove(vmBreakpoint)
        forEachVm { if (vmBreakpoint in it.breakpointManager.breakpoints) it.breakpointManager.remove(vmBreakpoint) }
      }
    }
  }

  /** Sets temporary breakpoints at the position (they go once the VM stopped). */
  fun runToLocation(position: XSourcePosition) {
    clearRunToLocationBreakpoints()
    // doRunToLocation may already have added its breakpoints here, through doSetBreakpoint with no
    // IDE breakpoint. The filter keeps them from being added twice.
    runToLocationBreakpoints.addAll(doRunToLocation(position).filter { it !in runToLocationBreakpoints })
  }

  fun clearRunToLocationBreakpoints() {
    if (runToLocationBreakpoints.isEmpty()) return
    // The list is copied and cleared before the removals, so isRunToCursorBreakpoint returns false
    // while they are being removed.
    val breakpoints = ArrayList(runToLocationBreakpoints)
    runToLocationBreakpoints.clear()
    for (breakpoint in breakpoints) forEachVm { if (breakpoint in it.breakpointManager.breakpoints) it.breakpointManager.remove(breakpoint) }
  }

  private fun forEachVm(action: (Vm) -> Unit) {
    // With no VM connected, the action runs on nothing, not even on child VMs.
    val vm = debugProcess.vm ?: return
    action(vm)
    for (child in vm.childVMs) action(child)
  }

  private fun listen(breakpointManager: BreakpointManager) {
    if (!listenedManagers.add(breakpointManager)) return
    breakpointManager.addBreakpointListener(object : BreakpointListener {
      override fun resolved(breakpoint: Breakpoint) {
        for (ideBreakpoint in getXBreakpoints(breakpoint)) debugProcess.session.setBreakpointVerified(ideBreakpoint)
      }

      override fun errorOccurred(breakpoint: Breakpoint, errorMessage: String?) {
        // Errors of first-line breakpoints are not reported on any IDE breakpoint.
        if (isAnyFirstLineBreakpoint(breakpoint)) return
        for (ideBreakpoint in getXBreakpoints(breakpoint)) debugProcess.session.setBreakpointInvalid(ideBreakpoint, errorMessage ?: "Cannot set breakpoint")
      }
    })
  }
}

/**
 * A regular expression matching the location's URL in the forms a VM may report it: with and without the query, any scheme for a
 * local file ("file:///a/b.js" and "/a/b.js"). It is the VM's (JavaScript's) syntax: escapes only, no quoting by \Q and \E.
 */
fun createUrlRegExp(location: Location, caseSensitive: Boolean): String {
  val url = location.url.trimParameters()
  val path = StringUtil.trimStart(url.path, "/")
  val builder = StringBuilder("^")
  if (url.isInLocalFileSystem) {
    builder.append("(?:file://)?/?")
  }
  else if (url.authority.isNullOrEmpty()) {
    // With no authority, any scheme and any host match.
    builder.append("[^/]*://[^/]*/")
  }
  else {
    // The authority is always matched case sensitively, whatever caseSensitive says.
    builder.append("[^/]*://").append(regExpOf(url.authority, true)).append('/')
  }
  builder.append(regExpOf(path, caseSensitive)).append("(?:\\?.*)?$")
  return builder.toString()
}

/** The text quoted for a regular expression, letters matching either case when not case sensitive. */
internal fun regExpOf(text: String, caseSensitive: Boolean): String {
  val builder = StringBuilder()
  for (c in text) {
    when {
      // A letter that has distinct cases becomes a class: "Ab" becomes "[aA][bB]". A letter with a
      // single case is kept as it is by the next branch.
      !caseSensitive && c.isLetter() && c.lowercaseChar() != c.uppercaseChar() -> builder.append('[').append(c.lowercaseChar()).append(c.uppercaseChar()).append(']')
      // Every other character is escaped with a backslash, so "." becomes "\." and ":" becomes
      // "\:".
      c.isLetterOrDigit() || c == '/' || c == '_' || c == '-' -> builder.append(c)
      else -> builder.append('\\').append(c)
    }
  }
  return builder.toString()
}

/** The URL matches the regular expression somewhere. */
fun match(regExp: String, url: String): Boolean = try {
  // find(), not matches(). Whole-URL matching comes only from the ^ and $ anchors of the
  // expression itself.
  Pattern.compile(regExp).matcher(url).find()
}
catch (e: Exception) {
  // An expression Java cannot compile counts as no match instead of throwing.
  false
}

/** Makes the regular expression a breakpoint on a file's path is set on (a process whose scripts are all local files). */
interface FilePathRegExpCreator {
  fun createFilePathRegExp(url: Url, isDirectory: Boolean, caseSensitive: Boolean): String
}

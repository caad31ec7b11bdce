package org.jetbrains.wip

import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointBase
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointManagerBase
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.wip.protocol.debugger.BreakpointResolvedEventData
import org.jetbrains.wip.protocol.debugger.LocationValue
import org.jetbrains.wip.protocol.debugger.RemoveBreakpoint
import org.jetbrains.wip.protocol.debugger.SetBreakpoint
import org.jetbrains.wip.protocol.debugger.SetBreakpointByUrl

/** A breakpoint in a DevTools VM: the id the VM gave it (null while not set there) and where the VM resolved it. */
class WipBreakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?, enabled: Boolean) : BreakpointBase<LocationValue>(target, line, column, condition, enabled) {
  @Volatile
  var vmId: String? = null

  /**
   * Registered only while the VM holds an id for the breakpoint.
   */
  override fun vmRegistered(): Promise<Unit> = if (vmId != null) Promises.resolvedPromise() else Promises.rejectedPromise("Not registered")

  /** A change goes to the VM as the breakpoint removed and set again (a disabled breakpoint is only removed). */
  override fun flush(breakpointManager: BreakpointManager): Promise<*> {
    if (!dirty) return Promises.nullPromise()
    // Cleared first, so a change made during the round trip marks the breakpoint dirty again.
    dirty = false
    val manager = breakpointManager as WipBreakpointManager
    // Removed before being set again, so the VM never holds two copies of the breakpoint.
    return manager.clearInVm(this).thenAsync { if (enabled) manager.setInVm(this) else Promises.resolvedPromise<Breakpoint>(this) }
  }
}

/**
 * The breakpoints of a DevTools VM: on a script (by id), on the scripts of a URL, or of URLs a regular expression matches (those
 * loaded later too). A local path's URL is the file URL the VM knows its scripts by.
 */
class WipBreakpointManager(private val vm: WipVm) : BreakpointManagerBase<WipBreakpoint>() {
  override val regExpBreakpointSupported: Boolean
    get() = true

  override fun createBreakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?, ignoreCount: Int, enabled: Boolean) =
    WipBreakpoint(target, line, column, condition, enabled)

  override fun doSetBreakpoint(target: BreakpointTarget, url: Url?, breakpoint: WipBreakpoint): Promise<out Breakpoint> = setInVm(breakpoint)

  override fun doClearBreakpoint(breakpoint: WipBreakpoint): Promise<*> = clearInVm(breakpoint)

  internal fun setInVm(breakpoint: WipBreakpoint): Promise<Breakpoint> {
    val commandProcessor = vm.commandProcessor
    // A blank condition is sent as none.
    val condition = breakpoint.condition?.takeIf { it.isNotBlank() }
    return when (val target = breakpoint.target) {
      is BreakpointTarget.ScriptId -> commandProcessor.send(SetBreakpoint((target.script as WipScript).id, breakpoint.line, breakpoint.column, condition)).then {
        // By script id the VM resolves one location.
        registered(breakpoint, it.breakpointId(), listOf(it.actualLocation()))
      }
      is ScriptRegExpBreakpointTarget -> commandProcessor.send(SetBreakpointByUrl(breakpoint.line, null, target.regExp, breakpoint.column, condition)).then {
        registered(breakpoint, it.breakpointId(), it.locations())
      }
      is BreakpointTarget.ScriptName -> commandProcessor.send(SetBreakpointByUrl(breakpoint.line, vmUrl(target.name), null, breakpoint.column, condition)).then {
        registered(breakpoint, it.breakpointId(), it.locations())
      }
      else -> Promises.rejectedPromise("Unsupported breakpoint target $target")
    }
  }

  private fun registered(breakpoint: WipBreakpoint, id: String, locations: List<LocationValue>): Breakpoint {
    breakpoint.vmId = id
    breakpoint.setActualLocations(locations)
    notifyBreakpointResolvedListener(breakpoint)
    return breakpoint
  }

  internal fun clearInVm(breakpoint: WipBreakpoint): Promise<*> {
    // A breakpoint with no VM id is not in the VM, so nothing is sent. The id and locations are
    // cleared before the request.
    val id = breakpoint.vmId ?: return Promises.nullPromise()
    breakpoint.vmId = null
    breakpoint.setActualLocations(null)
    return vm.commandProcessor.send(RemoveBreakpoint(id))
  }

  /** The VM resolved a breakpoint in a script loaded later. */
  fun breakpointResolved(data: BreakpointResolvedEventData) {
    // An id that matches no breakpoint is ignored.
    val breakpoint = breakpoints.firstOrNull { it.vmId == data.breakpointId() } ?: return
    // Added to the locations found when the breakpoint was set.
    breakpoint.actualLocations.add(data.location())
    notifyBreakpointResolvedListener(breakpoint)
  }

  /** The VM's URL of a script name: a local path is a file URL. */
  private fun vmUrl(name: String): String = if (name.startsWith("/")) Urls.newUri("file", name).toExternalForm() else name
}

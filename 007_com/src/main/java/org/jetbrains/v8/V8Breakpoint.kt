/*
 * A V8 breakpoint whose id stays -1 until the VM assigns one. flush sends a ChangeBreakpoint with
 * the enabled flag and condition only when the breakpoint is dirty.
 */
package org.jetbrains.v8

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.BreakpointBase
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.v8.protocol.ChangeBreakpoint
import org.jetbrains.v8.protocol.LocationValue

class V8Breakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?, val ignoreCount: Int, enabled: Boolean) : BreakpointBase<LocationValue>(target, line, column, condition, enabled) {
  @Volatile var id = -1

  override fun vmRegistered(): Promise<Unit> {
    // The breakpoint counts as registered exactly when an id other than -1 has been assigned.
    return if (id != -1) Promises.resolvedPromise() else Promises.rejectedPromise("Not resolved")
  }

  override fun flush(breakpointManager: BreakpointManager): Promise<*> {
    if (!dirty) {
      return Promises.nullPromise()
    }

    // The dirty flag is cleared before the change is sent.
    dirty = false
    return (breakpointManager as V8BreakpointManager).commandProcessor.send(ChangeBreakpoint(id, enabled, condition))
  }

  /**
   * True when no actual locations are known yet, or when any actual location is on the requested
   * line.
   */
  override val isActualLineCorrect: Boolean
    get() {
      if (actualLocations.isEmpty()) {
        return true
      }

      for (location in actualLocations) {
        if (location.line == line) {
          return true
        }
      }
      return false
    }
}

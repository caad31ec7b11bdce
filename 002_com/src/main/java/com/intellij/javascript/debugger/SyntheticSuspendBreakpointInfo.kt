package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XLineBreakpoint

/** What a pause the debugger made itself stands for: the user's breakpoint there (null: none), or SKIP (the VM resumes unseen). */
open class SyntheticSuspendBreakpointInfo(val breakpoint: XLineBreakpoint<*>?) {
  /**
   * SKIP is one shared instance. Another info made with null carries the same breakpoint, so only
   * the reference tells SKIP apart.
   */
  companion object {
    @JvmField
    val SKIP = SyntheticSuspendBreakpointInfo(null)
  }
}

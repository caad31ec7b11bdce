package com.intellij.javascript.debugger.breakpoints

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/** A line breakpoint in a JavaScript file (or a file a JavaScript source map maps): its type's id is "javascript". */
class JavaScriptBreakpointType : XLineBreakpointType<JavaScriptBreakpointType.Properties>("javascript", "JavaScript Line Breakpoints") {
  /**
   * Any file that is not a directory takes a breakpoint on any line; neither file type nor line
   * content is checked.
   */
  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean = !file.isDirectory

  /**
   * Each breakpoint gets a fresh, stateless Properties.
   */
  override fun createBreakpointProperties(file: VirtualFile?, line: Int) = Properties()

  class Properties : XBreakpointProperties<Any?>()
}

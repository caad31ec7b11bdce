package com.jetbrains.javascript.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/**
 * A language the JavaScript debugger debugs through JavaScript (compiled to it, embedding it): its file type and the type of line
 * breakpoints set in its files (extension point com.intellij.javascript.debugger.debugAware).
 */
abstract class JavaScriptDebugAware {
  open val fileType: FileType?
    get() = null

  /** The type of breakpoints in the language's files, or null when they are JavaScript's. */
  open val breakpointTypeClass: Class<out XLineBreakpointType<*>>?
    get() = null

  companion object {
    /**
     * JvmField, so Java reads EP_NAME as a static field.
     */
    @JvmField
    val EP_NAME = ExtensionPointName.create<JavaScriptDebugAware>("com.intellij.javascript.debugger.debugAware")
  }
}

package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo

/** How the debugger shows a Node.js process: frames in packages (node_modules) and in Node.js's own modules are library code. */
class NodeJsDebuggerViewSupport(process: JavaScriptDebugProcess<*>) : JavaScriptDebuggerViewSupport(process) {
  /**
   * Either test suffices: a file under any node_modules directory, or a script URL naming a
   * built-in module.
   */
  override fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean =
    sourceInfo.file.path.contains("/node_modules/") || script != null && isModuleName(script.url)
}

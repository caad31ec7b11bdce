package com.jetbrains.nodeJs

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.Url
import java.util.function.IntUnaryOperator

/**
 * The condition of the breakpoints on the first line of every script (legacy V8 protocol): line 0 of a module's wrapper runs once,
 * as the module loads, so each script stops there once.
 */
const val ANY_BREAKPOINT_CONDITION = "true"

/** Set on a VM once its first pause (at the start of the run) was handled. */
val firstSyntheticSuspendProcessedKey = Key.create<Boolean>("js.debugger.nodejs.first.synthetic.suspend.processed")

/** The URL names one of Node.js's own modules ("fs.js", "internal/timers.js", "node:fs"), not a file. */
fun isModuleName(url: Url): Boolean = url.scheme == "node" || url.isInLocalFileSystem && !FileUtil.isAbsolutePlatformIndependent(url.path)

/** The prefixes of the lines node prints about its inspector (and the IDE's own prefix of them). */
internal val PREFIXES = listOf("[IntelliJ is searching for port] ", "Debugger listening on", "For help")

/** Decrements a positive count (zero stays zero). */
internal object NodeConsoleInspectorMessagesFilterGetAndDecrementIfPositiveClosure : IntUnaryOperator {
  // Keeps a count from going below zero when more lines arrive than were counted. For example, 2
  // goes to 1, then 0, then stays 0.
  override fun applyAsInt(operand: Int) = if (operand > 0) operand - 1 else operand
}

/*
 * Gives a call frame its function name, or a fixed label when that name is empty.
 */
package com.intellij.javascript.debugger.console

import org.jetbrains.wip.protocol.runtime.CallFrameValue

internal object AnonymousFunctionNamer : (CallFrameValue) -> String {
  override fun invoke(frame: CallFrameValue): String {
    return if (frame.functionName().isEmpty()) "(anonymous function)" else frame.functionName()
  }
}

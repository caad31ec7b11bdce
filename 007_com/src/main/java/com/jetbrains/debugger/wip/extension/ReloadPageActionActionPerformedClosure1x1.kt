package com.jetbrains.debugger.wip.extension

import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.debugger.wip.reloadPage
import org.jetbrains.wip.WipVm

/** Reloads the page of the process. */
internal class ReloadPageActionActionPerformedClosure1x1(private val process: BrowserChromeDebugProcess) : Runnable {
  /**
   * Does nothing while the process's VM is not a WipVm, including when there is none.
   */
  override fun run() {
    (process.vm as? WipVm)?.commandProcessor?.reloadPage()
  }
}

/*
 * Toolbar action that reloads the debugged page: it is enabled whenever a debug session is in
 * context, and acts only when that session's process is a BrowserChromeDebugProcess.
 */
package com.jetbrains.debugger.wip.extension

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.AppUIUtil
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess

private class ReloadPageAction : AnAction("Reload Page", null, AllIcons.Actions.Restart) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.getData(XDebugSession.DATA_KEY) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    (e.getData(XDebugSession.DATA_KEY)?.debugProcess as? BrowserChromeDebugProcess)?.let {
      // The work is posted to the event-dispatch thread.
      AppUIUtil.invokeOnEdt(ReloadPageActionActionPerformedClosure1x1(it))
    }
  }
}

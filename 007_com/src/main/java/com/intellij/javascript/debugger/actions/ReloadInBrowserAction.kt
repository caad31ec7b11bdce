/*
 * Toolbar action that asks the debugged browser page to reload. update enables it when a debug
 * session can be found, and actionPerformed finds the same session and sends a reload-page command
 * through the VM's command processor when that VM is a WipVm. Both go through isAvailable, which
 * casts the session's debug process to BrowserChromeDebugProcess before handing it on.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.debugger.wip.reloadPage
import org.jetbrains.wip.WipVm

class ReloadInBrowserAction : AnAction() {
  init {
    with(templatePresentation) {
      text = JSDebuggerBundle.message("js.reload.in.browser.text")
      description = JSDebuggerBundle.message("js.reload.in.browser.description")
      icon = AllIcons.Actions.Refresh
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = isAvailable(e) { }
  }

  override fun actionPerformed(e: AnActionEvent) {
    isAvailable(e) { debugProcess ->
      (debugProcess.vm as? WipVm)?.let { it.commandProcessor.reloadPage() }
    }
  }

  /**
   * Returns true exactly when a session is found and only then runs the callback; update passes an
   * empty callback to test availability alone.
   */
  private inline fun isAvailable(e: AnActionEvent, onAvailableRunnable: (BrowserChromeDebugProcess) -> Unit): Boolean {
    return getSession(e)?.let {
      onAvailableRunnable(it.debugProcess as BrowserChromeDebugProcess)
      true
    } ?: false
  }

  private fun getSession(e: AnActionEvent): XDebugSession? {
    val project = e.project ?: return null
    // The event's own session comes first, then the project's current one; without a project there
    // is none.
    return e.getData(XDebugSession.DATA_KEY) ?: XDebuggerManager.getInstance(project).currentSession
  }
}

/*
 * Finds the quick list named exactly "Jupyter" among all lists held by the application-level
 * QuickListsManager. It then shows that list by running an InvokeQuickListAction with the current
 * event through ActionUtil.performActionDumbAware.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.InvokeQuickListAction
import com.intellij.openapi.actionSystem.ex.QuickListsManager
import com.intellij.openapi.application.ApplicationManager

class JupyterShowQuickListAction: AnAction("Jupyter Quick List",
                                           "Show Jupyter Quick List",
                                           AllIcons.Actions.Help) {

  override fun actionPerformed(e: AnActionEvent) {
    // If no list has that name, firstOrNull yields null and the action does nothing. If several
    // share the name, only the first is shown.
    ApplicationManager
      .getApplication()
      .getComponent(QuickListsManager::class.java)
      .allQuickLists
      .firstOrNull { it.name == "Jupyter" }
      ?.let { list ->
        ActionUtil.performActionDumbAware(InvokeQuickListAction(list), e)
      }
  }

}

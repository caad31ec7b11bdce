/*
 * Wraps an existing action so that choosing it runs the action with a fixed PSI element stored
 * under PsiElementDataId. That element is layered over the event's own data context, and the
 * wrapper copies the wrapped action's presentation when it is created.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.psi.PsiElement

class JupyterPopupAction(private val element: PsiElement, private val action: AnAction): AnAction() {
  constructor(element: PsiElement, actionId: String) : this(element, ActionManager.getInstance().getAction(actionId))

  init {
    copyFrom(action)
  }

  private fun createActionEvent(e: AnActionEvent?, element: PsiElement): AnActionEvent {
    return AnActionEvent.createFromInputEvent(
          e?.inputEvent,
          "",
          null,
          SimpleDataContext.getSimpleContext("PsiElementDataId", element, e?.dataContext)
        )
  }

  override fun actionPerformed(e: AnActionEvent) {
    action.actionPerformed(createActionEvent(e, element))
  }
}

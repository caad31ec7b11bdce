/*
 * Base for actions on selected database model nodes. Both update and actionPerformed resolve the
 * event's PSI elements to BasicNode, narrow them with the subclass's cast and group them by model.
 * update runs the check and enabled hooks to set visibility and enabled state, and actionPerformed
 * passes the grouped selection to doIt.
 */
package com.intellij.database.actions

import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.MultiMap

abstract class BasicElementAction<N : BasicNode> : DumbAwareAction() {

  /**
   * Absent data yields an empty array, and elements that lead to no BasicNode are dropped.
   */
  private fun iterateNodes(e: AnActionEvent): JBIterable<BasicNode> {
    val nodes = JBIterable
      .of(*LangDataKeys.PSI_ELEMENT_ARRAY.getData(e.dataContext) ?: emptyArray())
      .transform { o -> o.originOfType<BasicNode>() }
    return nodes.filterNotNull()
  }

  override fun update(e: AnActionEvent) {
    var visible = false
    var enabled = false
    try {
      val selection = MultiMap<BasicModel, N>()
      var ok = true
      for (node in iterateNodes(e)) {
        val obj = cast(node)
        // One node that fails to cast or check hides the action for the whole selection.
        if (obj == null || !check(obj)) {
          ok = false
          break
        }
        selection.putValue(obj.model, obj)
      }
      visible = ok && !selection.isEmpty && check(selection)
      enabled = visible && enabled(selection)
    }
    finally {
      e.presentation.isVisible = visible
      e.presentation.isEnabled = enabled
    }
  }

  protected abstract fun cast(node: BasicNode?): N?

  protected open fun check(node: N): Boolean {
    return true
  }

  protected open fun check(selection: MultiMap<BasicModel, N>): Boolean {
    return true
  }

  protected open fun enabled(selection: MultiMap<BasicModel, N>): Boolean {
    return true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val selection = MultiMap<BasicModel, N>()
    // Unlike update, nodes that fail the cast are skipped rather than fatal, and no check runs
    // here.
    for (node in iterateNodes(e)) {
      val cast = cast(node)
      if (cast != null) {
        selection.putValue(cast.model, cast)
      }
    }
    if (selection.isEmpty) {
      return
    }
    doIt(e, project, selection)
  }

  protected abstract fun doIt(e: AnActionEvent, project: Project, selection: MultiMap<BasicModel, N>)
}

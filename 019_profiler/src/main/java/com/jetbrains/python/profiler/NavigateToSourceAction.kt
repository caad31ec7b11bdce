/*
 * Action that navigates to the NAVIGATABLE_ARRAY found in the event's data; when that is missing
 * or empty it does nothing.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class NavigateToSourceAction : AnAction("Navigate to Source") {
    override fun actionPerformed(e: AnActionEvent) {
        val navigatables = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY)
        if (navigatables != null && navigatables.size > 0) {
            navigate(navigatables)
        }
    }
}

/*
 * Context action labelled "Navigate to Source" for one function stat. When run, it looks up
 * navigation targets for that stat in the project using the profile stats and jumps to them.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.findNavigatables
import com.jetbrains.python.profiler.navigate

class NavigateFromNodeToSourceAction(
    val project: Project, 
    val funtionStat: FunctionStat,
    val profileStats: ProfileStats
) : AnAction("Navigate to Source") {
    override fun actionPerformed(e: AnActionEvent) {
        val navigatables: Array<Navigatable> = findNavigatables(project, funtionStat, profileStats);
        // An empty lookup result leaves the action doing nothing instead of calling navigate with
        // no targets.
        if (navigatables.size > 0) {
            navigate(navigatables)
        }
    }
}

/*
 * Selects, in the call graph view, the function statistic found in the action's data context. If
 * select rejects it with IllegalArgumentException, the action shows an error-coloured balloon that
 * fades after 3000 ms instead. update enables the action only when a call graph view is present.
 */
package com.jetbrains.python.profiler

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.python.profiler.callgraph.CallGraphView

import javax.swing.JLabel

class ShowOnCallGraphAction : AnAction("Show on Call Graph") {

    override fun actionPerformed(e: AnActionEvent) {
        // Without a function statistic in the context, the action does nothing.
        val funcStat = e.getData(FUNCTION_STAT) ?: return
        val callGraphView = e.getData(CALL_GRAPH_VIEW)

        try {
            // When CALL_GRAPH_VIEW is absent, the ?. call skips selection and nothing is shown.
            callGraphView?.select(funcStat)
        }
        catch (exc: IllegalArgumentException) {
            val balloon = JBPopupFactory.getInstance().createBalloonBuilder(JLabel("This call is not shown on the graph because of it's little impact on overall performance"))
                    .setFadeoutTime(3000)
                    .setFillColor(HintUtil.getErrorColor())
                    .createBalloon()
            // The balloon appears above the popup location that JBPopupFactory judges best for
            // this data context.
            balloon.show(JBPopupFactory.getInstance().guessBestPopupLocation(e.dataContext), Balloon.Position.above)
        }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.getData(CALL_GRAPH_VIEW) != null
    }
}

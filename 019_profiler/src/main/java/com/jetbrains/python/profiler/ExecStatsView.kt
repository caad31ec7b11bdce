/*
 * Shows per-function profiling statistics in a sortable table and hands the selected row to IDE
 * actions. The model gets four columns (name, call count, total time, own time) and starts sorted
 * on index 3, own time, descending. Double clicks and other actions read data through getData,
 * which returns the call graph view, the selected FunctionStat, or navigation targets built from
 * project and profileStats.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.TableView
import com.intellij.util.containers.Convertor
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.jetbrains.python.profiler.callgraph.CallGraphView

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.SortOrder

class ExecStatsView(val project: Project,
                    val profileStats: UserDataHolder,
                    val functionStats: List<FunctionStat>):
        TableView<FunctionStat>(ListTableModel<FunctionStat>(arrayOf<ColumnInfo<*, *>>(
                FunctionTableColumn(),
                CallCountColumn(),
                TimeColumn(),
                OwnTimeColumn()),
                functionStats,
                3,
                SortOrder.DESCENDING)), DataProvider {
    init {
        // Speed search matches typed text against each row object's toString.
        TableSpeedSearch(this, Convertor<Any, String> { o -> o.toString() })
        // Double click navigates to the source of the selected function
        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                if (e.clickCount == 2) {
                    val a = NavigateToSourceAction()
                    // The event's data context delegates to this view's getData, so the action
                    // sees the current selection.
                    val event = AnActionEvent.createFromInputEvent(e, "", Presentation(), object : DataContext {
                        override fun getData(dataId: String) = this@ExecStatsView.getData(dataId)
                    })
                    a.update(event)
                    // The action runs only when update leaves the presentation enabled.
                    if (event.presentation.isEnabled) {
                        a.actionPerformed(event)
                    }
                }
            }
        })
    }

    /**
     * Null until assigned from outside; getData returns it as is for CALL_GRAPH_VIEW.
     */
    var callGraphView: CallGraphView? = null

    override fun getData(dataId: String): Any? {
        if (CALL_GRAPH_VIEW.`is`(dataId)) {
            return callGraphView
        }

        if (FUNCTION_STAT.`is`(dataId)) {
            return selectedObject
        }

        if (CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId)) {
            val fnStat = selectedObject
            // With no selected row this returns null rather than an empty array.
            return fnStat?.let { findNavigatables(project, it as CallStat, profileStats) }
        }

        return null
    }
}

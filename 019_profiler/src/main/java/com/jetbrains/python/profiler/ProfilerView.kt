/*
 * Fills the profiler form's tabs from a ProfileStats: execution statistics, a call graph and a
 * call tree, each tab removed when its data is absent. Stats without samples replace the whole
 * form with a message. The call graph's builder is registered for disposal with this view, and the
 * execution stats view is linked to the graph once it exists.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ProfilerView : ProfilerViewForm(), Disposable {
  fun init(project: Project, profileStats: ProfileStats) {
    if (profileStats.isEmpty) {
      // Both the tabs and the main panel are cleared so only the message label remains.
      myTabbedPane.removeAll()
      mainPanel.removeAll()
      val p = JPanel(BorderLayout())
      p.add(
        JLabel("Profile doesn't contain samples. " +
               "Please profile for a longer period of time or use a tracing profiler, for example CProfile."), BorderLayout.NORTH)
      val c = GridConstraints()
      mainPanel.add(p, c)
    }
    else {
      profileStats.functionStats?.let { functionStats ->
        val execStatsView = ExecStatsView(project, profileStats, functionStats)
        execStatsPanel!!.add(ScrollPaneFactory.createScrollPane(execStatsView), BorderLayout.CENTER)
        val asyncProcessIcon = AsyncProcessIcon("Creating call graph...")
        callGraphPanel!!.add(asyncProcessIcon, BorderLayout.CENTER)
        // The call graph is built off the UI thread and swapped in for the progress icon when ready
        ApplicationManager.getApplication().executeOnPooledThread {
          // The callback selects tab index 1 to bring the call graph tab forward.
          val callGraph = CallGraphView(project, profileStats, functionStats) { myTabbedPane.selectedIndex = 1 }
          Disposer.register(this, callGraph.builder)
          // Set from the pooled thread once the graph exists; until then the execution stats view
          // has no call graph.
          execStatsView.callGraphView = callGraph
          UIUtil.invokeLaterIfNeeded {
            callGraphPanel.removeAll()
            callGraphPanel!!.add(callGraph, BorderLayout.CENTER)
          }
        }
        // Popups on the stats table are installed at once, without waiting for the call graph.
        installPopups(execStatsView)
      } ?: run {
        // No function stats: drop both the execution stats and the call graph tabs
        myTabbedPane.removeTabAt(0)
        myTabbedPane.removeTabAt(0)
      }
      // Without a call tree, the tab at index 2 is removed instead.
      profileStats.callTree?.let {
        val callTreeView = CallTreeView(project, it, profileStats)
        installPopups(callTreeView)
        callTreePanel!!.add(ScrollPaneFactory.createScrollPane(callTreeView), BorderLayout.CENTER)
      } ?: myTabbedPane.removeTabAt(2)
    }
  }

  private fun installPopups(component: JComponent) {
    PopupHandler.installPopupHandler(component, POPUP_ACTIONS, EXEC_STAT)
  }

  override fun dispose() {}
}

/*
 * Draws each call-graph node as a Swing panel. The panel has a header with the function name and
 * call count, and a grid with total and own times. getRendererComponent builds the bordered outer
 * panel and hands it to tuneNode. tuneNode looks up the CallGraphNode through the builder and
 * fills the panel from its FunctionStat. The background colour is set by the function's share of
 * the base total time.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.ui.CellRendererPanel
import com.intellij.ui.Gray
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.functionPresentableName
import com.jetbrains.python.profiler.percent
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.EmptyBorder
import javax.swing.border.LineBorder

class CallGraphNodeRenderer(project: Project,
                            val builder: CallGraphBuilder) : AbstractColoredNodeCellRenderer(
    PsiManager.getInstance(
    project).modificationTracker) {
  /**
   * Builds a new panel on each call and picks the border from print mode, then the Darcula theme,
   * then selection state.
   */
  override fun getRendererComponent(view: Graph2DView, realizer: NodeRealizer, obj: Any?,
                                    sel: Boolean): JComponent {
    val panel = CellRendererPanel()
    panel.layout = BorderLayout()
    panel.border = when {
      // Print mode takes precedence, so printed nodes always get a grey frame whether or not they
      // are selected.
      GraphViewUtil.isPrintMode() -> {
        LineBorder(Gray._168, 2)
      }
      UIUtil.isUnderDarcula() -> {
        if (sel) LineBorder(selectionColor) else EmptyBorder(0, 0, 0, 0)
      }
      else -> {
        if (sel) LineBorder(selectionColor, selectionBorderWidth,
                            false) else EmptyBorder(0, 0, 0, 0)
      }
    }
    panel.isFocusable = false
    tuneNode(realizer, panel)
    return panel
  }

  /**
   * Only the non-Darcula selection border reads this width, so a subclass can change the width
   * there alone.
   */
  protected open val selectionBorderWidth: Int
    protected get() = 2

  override fun tuneNode(realizer: NodeRealizer, wrapper: JPanel) {
    val node = realizer.node
    // Maps the graph node back to its diagram node; if the builder has no object for it, the panel
    // is left empty.
    val beansNode = builder.getNodeObject(node) as DiagramNode<*>?
    if (beansNode != null) {
      // The cast assumes every diagram node in this graph is a CallGraphNode, which exposes the
      // FunctionStat.
      val callStat = (beansNode as CallGraphNode).callStat

      val nameLabel = JLabel(
        functionPresentableName(callStat.name, callStat.file),
        beansNode.icon, 0)
      // Bold at 1.2 times the base size, so a 12-point font becomes 14.4 points.
      nameLabel.font = nameLabel.font.deriveFont(Font.BOLD, (nameLabel.font.size * 1.2).toFloat())
      nameLabel.border = JBUI.Borders.empty(3)
      nameLabel.horizontalAlignment = SwingConstants.LEFT
      // The colours from colorIntensity are always bright, half-saturated ones, so fixed black
      // text stays readable in any theme.
      nameLabel.foreground = Color.BLACK
      // The header and the properties grid share this colour so the node reads as one tinted
      // block.
      val bgColor = colorIntensity(callStat.totalTimeMs, callStat.baseTotalTime)
      val namePanel = CellRendererPanel()
      namePanel.layout = BorderLayout()
      namePanel.add(nameLabel, BorderLayout.CENTER)
      namePanel.setForcedBackground(bgColor)
      wrapper.add(namePanel, BorderLayout.NORTH)

      val propertiesPanel = CellRendererPanel()
      propertiesPanel.layout = GridBagLayout()
      propertiesPanel.border = JBUI.Borders.empty(2, 5)
      propertiesPanel.setForcedBackground(bgColor)
      wrapper.add(propertiesPanel, BorderLayout.CENTER)

      // Both rows divide by the same base total, so the two percentages share one scale.
      addTime("Total:", callStat.totalTimeMs, callStat.baseTotalTime, propertiesPanel)
      addTime("Own:", callStat.ownTimeMs, callStat.baseTotalTime, propertiesPanel)

      // The HTML entity draws a multiplication sign before the count, so five calls show as ×5.
      val callCountVal = JLabel("<html>&times;${callStat.getCallCount()}</html>")
      callCountVal.foreground = Color.BLACK
      callCountVal.font = callCountVal.font.deriveFont(Font.BOLD)
      callCountVal.horizontalAlignment = SwingConstants.RIGHT
      callCountVal.border = EmptyBorder(1, 2, 1, 3)
      namePanel.add(callCountVal, BorderLayout.EAST)
      // Glue in column 3 with weight 1 takes all spare width, so the time columns stay packed on
      // the left.
      val horizontalFill = GridBagConstraints()
      horizontalFill.gridx = 3
      horizontalFill.gridy = 0
      horizontalFill.anchor = GridBagConstraints.WEST
      horizontalFill.fill = GridBagConstraints.HORIZONTAL
      horizontalFill.weightx = 1.0
      propertiesPanel.add(Box.createHorizontalGlue(), horizontalFill)
    }
  }

  /**
   * Maps the time share to a hue between red and green. With 50 ms of a 200 ms base, power = 0.75
   * and hue = 0.3, a green. With a time equal to the base, the hue is 0, which is red.
   */
  private fun colorIntensity(totalTimeMs: Int, baseTotalTime: Int): Color {
    val power = 1 - (totalTimeMs.toFloat() / baseTotalTime)
    val hue = power * .4
    val saturation = .5
    val brightness = 1
    return Color.getHSBColor(hue.toFloat(), saturation.toFloat(), brightness.toFloat())
  }

  /**
   * Adds one row of label, bold milliseconds and the percent text. Cells go in columns 0 to 2, and
   * RELATIVE rows stack the rows in call order, so Total comes above Own.
   */
  private fun addTime(labelName: String, time: Int, totalTime: Int, propertiesPanel: JPanel) {
    val timeLabel = JLabel(labelName)
    timeLabel.foreground = Color.BLACK
    val timeVal = JLabel("${time}ms")
    timeVal.foreground = Color.BLACK
    val timePc = JLabel(percent(time, totalTime))
    timePc.foreground = Color.DARK_GRAY
    timeVal.font = timeVal.font.deriveFont(Font.BOLD)
    propertiesPanel.add(timeLabel,
                        GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                                           Insets(2, 2, 2, 2), 0, 0))
    propertiesPanel.add(timeVal,
                        GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                                           Insets(2, 2, 2, 2), 0, 0))
    propertiesPanel.add(timePc,
                        GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                                           Insets(2, 2, 2, 2), 0, 0))
  }
}

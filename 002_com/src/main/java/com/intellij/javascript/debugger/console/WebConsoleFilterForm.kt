package com.intellij.javascript.debugger.console

import java.awt.GridLayout
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JPanel

/** The web console's filter popup: a check box per message level and the network's messages, and a reset. */
class WebConsoleFilterForm {
  interface FilterListener {
    fun filtersChanged()

    fun filtersResetRequested()
  }

  private val errors = JCheckBox("Errors")
  private val warnings = JCheckBox("Warnings")
  private val info = JCheckBox("Info")
  private val log = JCheckBox("Log")
  private val debug = JCheckBox("Debug")
  private val network = JCheckBox("Network")
  private val resetButton = JButton("Reset")
  private val listeners = ArrayList<FilterListener>()

  /**
   * GridLayout(0, 1) makes one column with as many rows as there are controls.
   */
  val mainPanel = JPanel(GridLayout(0, 1))

  init {
    for (box in listOf(errors, warnings, info, log, debug, network)) {
      mainPanel.add(box)
      // The listeners list is read at each click, so listeners added after construction are
      // notified too.
      box.addActionListener { listeners.forEach { it.filtersChanged() } }
    }
    mainPanel.add(resetButton)
    // Reset only asks the listeners; the boxes keep their state until reset(settings) is called.
    resetButton.addActionListener { listeners.forEach { it.filtersResetRequested() } }
  }

  val isShowErrors get() = errors.isSelected
  val isShowWarnings get() = warnings.isSelected
  val isShowInfo get() = info.isSelected
  val isShowLog get() = log.isSelected
  val isShowDebug get() = debug.isSelected
  val isShowNetwork get() = network.isSelected

  fun reset(settings: WebConsoleViewSettings) {
    // setSelected fires no ActionEvent, so filling in the boxes notifies no listener.
    errors.isSelected = settings.showErrors
    warnings.isSelected = settings.showWarnings
    info.isSelected = settings.showInfo
    log.isSelected = settings.showLog
    debug.isSelected = settings.showDebug
    network.isSelected = settings.showNetwork
  }

  fun addListener(listener: FilterListener) {
    listeners.add(listener)
  }
}

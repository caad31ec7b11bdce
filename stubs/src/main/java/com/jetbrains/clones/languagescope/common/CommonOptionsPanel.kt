// Stand-in for the host IDE's duplicate detector: the inspection options form most scopes share (the smallest reported size).
package com.jetbrains.clones.languagescope.common

import com.jetbrains.clones.languagescope.DuplicateScope
import com.jetbrains.clones.languagescope.presentableName
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner

fun createCommonOptionsPanel(scope: DuplicateScope, state: CommonDuplicateInspectionConfiguration): JPanel {
    val panel = JPanel()
    val spinner = JSpinner()
    var minSize: Int by IntSpinner(spinner, 1..1000, 1)
    minSize = state.minSize
    spinner.addChangeListener { state.minSize = minSize }
    panel.add(JLabel(scope.presentableName + ": report duplicates of size"))
    panel.add(spinner)
    return panel
}

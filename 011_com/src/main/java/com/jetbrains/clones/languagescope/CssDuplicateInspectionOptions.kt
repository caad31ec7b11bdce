/*
 * Binds an inspection panel's minimum-size spinner to a shared configuration: stored values are
 * loaded first, then each spinner change is written back.
 */
package com.jetbrains.clones.languagescope

import com.intellij.util.ui.UIUtil
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration
import com.jetbrains.clones.languagescope.common.IntSpinner
import javax.swing.JPanel

internal class CssDuplicateInspectionOptions(
    private val state: CommonDuplicateInspectionConfiguration
) : CssInspectionOptionsPanel() {
    val panel: JPanel = this.myPanel

    private var minSize: Int by IntSpinner(myMinSize, 5..100, 2)

    init {
        // Loading runs before the listener is attached, so filling in the spinner does not write
        // back to the state.
        load()
        myMinSize.addChangeListener {
            state.minSize = minSize
        }
    }

    private fun load() {
        minSize = state.minSize
        UIUtil.setEnabled(panel, state.isEnabled, true)
    }
}

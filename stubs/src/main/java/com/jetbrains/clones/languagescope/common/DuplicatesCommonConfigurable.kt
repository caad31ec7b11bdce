// Stand-in for the host IDE's duplicate detector: the settings page of the shared index settings, one check box per flag.
package com.jetbrains.clones.languagescope.common

import com.intellij.openapi.options.Configurable
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

class DuplicatesCommonConfigurable(private val name: String, private val configuration: CommonDuplicateIndexConfiguration) : Configurable {
    private val identifiers = JCheckBox("Anonymize local variables")
    private val literals = JCheckBox("Anonymize literals")
    private val functions = JCheckBox("Anonymize functions")

    override fun getDisplayName(): String = name

    override fun createComponent(): JComponent {
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        listOf(identifiers, literals, functions).forEach { panel.add(it) }
        reset()
        return panel
    }

    override fun isModified(): Boolean = identifiers.isSelected != configuration.anonymizeIdentifiers ||
        literals.isSelected != configuration.anonymizeLiterals || functions.isSelected != configuration.anonymizeFunctions

    override fun apply() {
        configuration.anonymizeIdentifiers = identifiers.isSelected
        configuration.anonymizeLiterals = literals.isSelected
        configuration.anonymizeFunctions = functions.isSelected
    }

    override fun reset() {
        identifiers.isSelected = configuration.anonymizeIdentifiers
        literals.isSelected = configuration.anonymizeLiterals
        functions.isSelected = configuration.anonymizeFunctions
    }
}

/*
 * Index settings page for CSS duplicates: two checkboxes mirror the anonymize-names and
 * anonymize-values flags of the shared index configuration, and edits reach that configuration
 * only through apply.
 */
package com.jetbrains.clones.languagescope

import com.intellij.openapi.options.Configurable
import com.jetbrains.clones.languagescope.common.CheckBox
import javax.swing.JComponent

class CssDuplicatesConfigurable(
    private val name: String,
    private val configuration: CssDuplicatesIndexConfiguration
) : CssIndexOptionsPanel(), Configurable {
    private var myAnonymizeNames: Boolean by CheckBox(anonymizeNames)
    private var myAnonymizeValues: Boolean by CheckBox(anonymizeValues)

    override fun getDisplayName(): String = name

    /**
     * Compared flag by flag, so a change is reported only when a checkbox differs from its stored
     * value.
     */
    override fun isModified(): Boolean {
        return configuration.anonymizeValues != myAnonymizeValues
            || configuration.anonymizeNames != myAnonymizeNames
    }

    override fun createComponent(): JComponent {
        return panel
    }

    override fun apply() {
        configuration.anonymizeNames = myAnonymizeNames
        configuration.anonymizeValues = myAnonymizeValues
    }

    override fun reset() {
        myAnonymizeNames = configuration.anonymizeNames
        myAnonymizeValues = configuration.anonymizeValues
    }
}

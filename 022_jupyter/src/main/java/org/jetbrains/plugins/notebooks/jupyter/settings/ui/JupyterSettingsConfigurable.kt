/*
 * Settings page with one checkbox that mirrors the application-wide
 * JupyterSettings.showVariablesView flag. The platform calls reset to copy the stored flag into
 * the checkbox, isModified to compare the two, and apply to write the checkbox back. Apply then
 * publishes the settings on the Jupyter settings topic.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.panel
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import javax.swing.JComponent

class JupyterSettingsConfigurable : SearchableConfigurable {
    private val showValuesCheckBox = JBCheckBox("Show Variables Values in Jupyter Tool Window")
    private val mainPanel = panel(title = "Variables View") {
        row { showValuesCheckBox() }
    }

    override fun createComponent(): JComponent? {
        return mainPanel
    }

    override fun isModified(): Boolean {
        val settings = JupyterSettings.getInstance()
        // True only while the checkbox differs from the stored flag, which is what enables Apply.
        return showValuesCheckBox.isSelected != settings.showVariablesView
    }

    override fun getId(): String = JUPYTER_SETTINGS_ID

    override fun getDisplayName(): String = JUPYTER_SETTINGS_NAME

    override fun getHelpTopic(): String = "settings.build.execution.deployment.jupyter"

    override fun apply() {
        val settings = JupyterSettings.getInstance()
        settings.showVariablesView = showValuesCheckBox.isSelected
        // Publishing comes after the write, so listeners that read the settings already see the
        // new value.
        settingsChanged()
    }

    override fun reset() {
        val settings = JupyterSettings.getInstance()
        showValuesCheckBox.isSelected = settings.showVariablesView
    }

    private fun settingsChanged() {
        ApplicationManager.getApplication().run {
            // syncPublisher calls the subscribers synchronously on the calling thread.
            messageBus.syncPublisher(JUPYTER_SETTINGS_TOPIC).settingsChanged(JupyterSettings.getInstance())
        }
    }
}

// Constants
private const val JUPYTER_SETTINGS_ID = "Jupyter Settings"
private const val JUPYTER_SETTINGS_NAME = "Jupyter"

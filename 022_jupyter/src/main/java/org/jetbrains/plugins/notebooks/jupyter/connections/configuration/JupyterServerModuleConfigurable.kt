/*
 * Edits one module's Jupyter server choice, which is either a managed server or a typed URL. reset
 * loads the stored parameters into two exclusive radio buttons and a URL field, isModified
 * compares the widgets with what is stored, and apply parses the widgets back and stores the
 * result.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.panel
import java.net.MalformedURLException
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings

class JupyterServerModuleConfigurable(private val module: Module) : UnnamedConfigurable {
    /**
     * Not cached: every access reads or writes the settings for this module.
     */
    private var savedJupyterConnectionParameters: JupyterConnectionParameters
        get() = JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
        set(value) {
            JupyterConnectionParametersSettings.setConnectionParametersForModule(module, value)
        }

    private val useManagedServerRadioButton = JBRadioButton("Use Managed Server")
    private val configureServerRadioButton = JBRadioButton("Configured Server:")
    private val urlTextField = JBTextField()
    private val formPanel: JPanel

    init {
        with(ButtonGroup()) {
            add(useManagedServerRadioButton)
            add(configureServerRadioButton)
        }
        urlTextField.emptyText.text = "Please enter Jupyter Server URL with token parameter"
        formPanel = panel {
            row {
                useManagedServerRadioButton()
            }
            row {
                configureServerRadioButton()
                urlTextField(pushX)
            }
        }

        // Either button enables or disables the URL field to match the configured-server option.
        for (radio in listOf(useManagedServerRadioButton, configureServerRadioButton)) {
            radio.addActionListener {
                urlTextField.isEnabled = configureServerRadioButton.isSelected
            }
        }
    }

    override fun createComponent(): JComponent = formPanel

    override fun isModified() = when {
        savedJupyterConnectionParameters.managed -> !useManagedServerRadioButton.isSelected
        useManagedServerRadioButton.isSelected -> true
        else -> persistentConnectionPresentation(savedJupyterConnectionParameters) != urlTextField.text.trim()
    }

    /**
     * A blank or malformed URL throws before the assignment, so nothing is stored.
     */
    override fun apply() {
        val jupyterConnectionParameters = getConnectionParametersFromUI()
        savedJupyterConnectionParameters = jupyterConnectionParameters.copy()
    }

    /**
     * Setting isSelected in code fires no action listener, so the field's enabled state is set
     * here; the managed branch leaves the field's text as it was.
     */
    override fun reset() {
        val jupyterConnectionParameters = savedJupyterConnectionParameters.copy()
        if (savedJupyterConnectionParameters.managed) {
            useManagedServerRadioButton.isSelected = true
            urlTextField.isEnabled = false
        }
        else {
            configureServerRadioButton.isSelected = true
            urlTextField.isEnabled = true
            urlTextField.text = persistentConnectionPresentation(jupyterConnectionParameters)
        }
    }

    @Throws(RuntimeConfigurationError::class)
    private fun getConnectionParametersFromUI(): JupyterConnectionParameters = if (useManagedServerRadioButton.isSelected) {
        JupyterConnectionParameters(managed = true)
    }
    else {
        val url = urlTextField.text
        if (url.isBlank()) {
            throw RuntimeConfigurationError("Jupyter Server URL required")
        }
        else {
            try {
                // Parsing errors become a configuration error that quotes the parser's message.
                JupyterConnectionParameters.fromUrlString(url, readOnly = false, discovered = false, managed = false)
            }
            catch (e: MalformedURLException) {
                throw RuntimeConfigurationError("Jupyter Server URL malformed: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Builds the field text from stored parameters, the same form that reset shows and that
         * isModified compares against.
         */
        private fun persistentConnectionPresentation(parameters: JupyterConnectionParameters) =
            "${parameters.urlString}/?token=${parameters.token}"
    }
}

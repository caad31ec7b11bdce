/*
 * Holds Jupyter view options, all on by default, which the platform saves to jupyter-settings.xml
 * and restores on load. getInstance returns the single shared service instance.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(
    name = "JupyterSettings",
    storages = [
        Storage("jupyter-settings.xml")
    ]
)
data class JupyterSettings(
    var autoscrollFromSource: Boolean = true,
    var autoscrollToSource: Boolean = true,
    var showSourcesInPreview: Boolean = true,
    var fillSelectedCellInSourceView: Boolean = true,
    var addGutterMarkForSelectedCellInSourceView: Boolean = true,
    var showVariablesView: Boolean = true
) : PersistentStateComponent<JupyterSettings> {

    override fun getState(): JupyterSettings {
        // Returning this makes the platform save the live instance, so any change to its fields is
        // stored.
        return this
    }

    override fun loadState(state: JupyterSettings) {
        // copyBean copies the loaded values into this existing instance, so code that already
        // holds it from getInstance sees them.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        fun getInstance(): JupyterSettings {
            return ServiceManager.getService(JupyterSettings::class.java)
        }
    }
}

/*
 * Persists Jupyter connection settings to jupyter-settings.xml through the platform's state
 * mechanism. The platform reads the live instance through getState and fills it through loadState.
 * Callers reach the single registered service through getInstance.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "JupyterPersistentConnectionParameters", storages = [Storage("jupyter-settings.xml")])
data class JupyterPersistentConnectionParameters(
    @Deprecated("Use `moduleParameters` instead")
    var connectionParameters: JupyterConnectionParameters? = null,
    var moduleParameters: MutableMap<String, JupyterConnectionParameters>? = null
) : PersistentStateComponent<JupyterPersistentConnectionParameters> {
    override fun getState(): JupyterPersistentConnectionParameters = this
    /**
     * Copies the loaded bean's properties into this instance instead of replacing it, so
     * references already obtained from getInstance see the loaded values.
     */
    override fun loadState(state: JupyterPersistentConnectionParameters) = XmlSerializerUtil.copyBean(state, this)

    companion object {
        @JvmStatic
        fun getInstance(): JupyterPersistentConnectionParameters = ServiceManager.getService(JupyterPersistentConnectionParameters::class.java)
    }
}

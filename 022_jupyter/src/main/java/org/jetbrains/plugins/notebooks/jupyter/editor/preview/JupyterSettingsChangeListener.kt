/*
 * A callback that receives the current `JupyterSettings` whenever they change.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

interface JupyterSettingsChangeListener {
  fun settingsChanged(jupyterSettings: JupyterSettings)
}

/*
 * Passes changed Jupyter settings to the panel's web frontend gateway through
 * `runInPlatformWhenAvailable`. Nothing is sent while the gateway is null.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterPreviewHtmlPanelInitPreviewInlinedApplyLambda1(private val panel: JupyterPreviewHtmlPanel) : JupyterSettingsChangeListener {
  override fun settingsChanged(jupyterSettings: JupyterSettings) {
    panel.runInPlatformWhenAvailable(Runnable {
      panel.jupyterWebFrontendGateway?.handleSettingsChange(jupyterSettings)
    })
  }
}

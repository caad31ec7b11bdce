/*
 * Forwards each notebook change event to the panel's web frontend gateway, if there is one, and
 * then revalidates the panel's component. Both steps run through `runInPlatformWhenAvailable`.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent

class JupyterPreviewHtmlPanelInitPreviewClosure4(private val panel: JupyterPreviewHtmlPanel) : JupyterChangeListener {
  override
  fun onEvent(jupyterEvent: JupyterEvent) {
    panel.runInPlatformWhenAvailable(Runnable {
      panel.jupyterWebFrontendGateway?.handleNotebookChange(jupyterEvent)
      panel.getJComponent().revalidate()
    })
  }
}

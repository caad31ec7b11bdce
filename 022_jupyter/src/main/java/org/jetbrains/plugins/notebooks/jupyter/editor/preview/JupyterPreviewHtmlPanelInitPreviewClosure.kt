/*
 * Logs each string it receives at info level on the given logger.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.diagnostic.Logger

class JupyterPreviewHtmlPanelInitPreviewClosure(private val logger: Logger) : (String) -> Unit {
  override operator fun invoke(p1: String) {
    logger.info(p1)
  }
}

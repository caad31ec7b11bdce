/*
 * Opens each string it receives as a URL through `BrowserUtil`.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.ide.BrowserUtil

object JupyterPreviewHtmlPanelInitPreviewClosure2 : (String) -> Unit {
  override operator fun invoke(p1: String) {
    BrowserUtil.browse(p1)
  }
}

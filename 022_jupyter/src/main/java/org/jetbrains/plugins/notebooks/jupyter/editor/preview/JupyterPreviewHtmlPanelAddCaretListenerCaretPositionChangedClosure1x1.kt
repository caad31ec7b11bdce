/*
 * A singleton Disposable whose dispose method does nothing and frees no resources.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable

internal object JupyterPreviewHtmlPanelAddCaretListenerCaretPositionChangedClosure1x1 : Disposable {
  override fun dispose() {
    // NOP
  }
}

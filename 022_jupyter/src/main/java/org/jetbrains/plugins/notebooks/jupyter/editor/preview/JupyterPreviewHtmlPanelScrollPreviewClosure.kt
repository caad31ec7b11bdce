/*
 * A disposable singleton whose `dispose` does nothing and releases nothing.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable

object JupyterPreviewHtmlPanelScrollPreviewClosure : Disposable {
  override fun dispose() {}
}

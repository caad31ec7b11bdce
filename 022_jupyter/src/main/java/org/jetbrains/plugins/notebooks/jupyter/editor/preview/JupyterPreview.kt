package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * The notebook's rendered view, shown beside its source.
 */
interface JupyterPreview : Disposable {
  /**
   * The preview file editor returns this as its component on every call.
   */
  fun getJComponent(): JComponent
}

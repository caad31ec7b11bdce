/*
 * Builds the localized error text for a notebook whose kernel language does not suit the action,
 * inserting the kernel spec's language.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile

internal fun createWrongNotebookLanguageMessage(jupyterVirtualFile: JupyterVirtualFile?): String {
  // Uses a localized "undefined" word when the file, notebook, kernel spec or language is missing.
  val language = jupyterVirtualFile?.notebook?.kernelSpec?.language
                 ?: JupyterBundle.message("Jupyter.action.non.python.exception.text.undefined.language")
  return JupyterBundle.message("Jupyter.action.non.python.exception.text", language)
}

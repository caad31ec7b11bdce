/*
 * Execution exception built from a possibly null notebook file, with its message produced by
 * createWrongNotebookLanguageMessage.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile

class JupyterWrongNotebookLanguageException(jupyterVirtualFile: JupyterVirtualFile?)
  : JupyterExecutionException(createWrongNotebookLanguageMessage(jupyterVirtualFile))

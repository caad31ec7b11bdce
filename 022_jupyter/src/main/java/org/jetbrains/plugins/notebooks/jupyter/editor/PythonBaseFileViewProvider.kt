/*
 * Rebuilds an existing view provider's manager, file and event-system flag into a Jupyter view
 * provider whose base language is fixed to Python.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileViewProvider

internal class PythonBaseFileViewProvider(viewProvider: FileViewProvider)
  : JupyterFileViewProvider(viewProvider.manager, viewProvider.virtualFile, viewProvider.isEventSystemEnabled) {
  override fun getBaseLanguage(): Language = PythonLanguage.INSTANCE
}

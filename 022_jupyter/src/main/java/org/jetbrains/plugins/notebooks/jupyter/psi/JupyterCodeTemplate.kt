/*
 * Chooses the language for code-cell template data. It takes the language from the notebook of the
 * open virtual file, and falls back to a Python dialect, with a warning, when that file can't be
 * reached.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileViewProvider
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterCodeTemplate : JupyterTemplateDataElementType("JUPYTER_PYTHON_TEMPLATE", JupyterTypes.CODE_SOURCE) {

  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider?): Language {
    val file = (viewProvider as? JupyterFileViewProvider)?.file
    // Only a JupyterFileViewProvider whose file is a JupyterVirtualFile yields a notebook
    // language; any other provider, or null, ends in the fallback.
    return if (file is JupyterVirtualFile) {
      file.notebook.language
    }
    else {
      LOG.warn("Can't retrieve JupyterVirtualFile from $viewProvider")
      JupyterPyDialect
    }
  }
}

/*
 * Gives Jupyter files the line commenter of JupyterPyDialect, but only when a line both starts and
 * ends in plain Python or that dialect. In every other case getLineCommenter returns null.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Commenter
import com.intellij.lang.Language
import com.intellij.lang.LanguageCommenters
import com.intellij.openapi.editor.Editor
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterCommentProvider : MultipleLangCommentProvider {
  override fun getLineCommenter(file: PsiFile?,
                                editor: Editor?,
                                lineStartLanguage: Language?,
                                lineEndLanguage: Language?): Commenter? {
    // Both ends must match, so a line starting in Python but ending in another language gets null.
    return if (lineStartLanguage in supportedPythonDialects && lineEndLanguage in supportedPythonDialects)
      LanguageCommenters.INSTANCE.forLanguage(JupyterPyDialect)
    else null
  }

  override fun canProcess(file: PsiFile?, viewProvider: FileViewProvider?): Boolean {
    // Only the file type is checked; the view provider is ignored.
    return file is JupyterFile
  }
}

/**
 * Plain Python counts too, so such lines still get the dialect's commenter.
 */
private val supportedPythonDialects: Set<Language> = setOf(PythonLanguage.INSTANCE, JupyterPyDialect)

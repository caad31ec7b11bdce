/*
 * Root PSI file for a notebook. It is built on the given view provider with JupyterLanguage,
 * reports JupyterFileType, and prints as a fixed label.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.FileViewProvider
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage

class JupyterFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, JupyterLanguage) {
  override fun getFileType(): JupyterFileType = JupyterFileType

  override fun toString(): String = "Jupyter Notebook"

}

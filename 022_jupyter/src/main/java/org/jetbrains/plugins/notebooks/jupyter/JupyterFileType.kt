/*
 * Declares the editable notebook file type bound to JupyterLanguage, recognized by the ipynb
 * extension and shown with the notebook icon.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile
import icons.PythonIcons

import javax.swing.Icon

object JupyterFileType : LanguageFileType(JupyterLanguage) {
  override fun getName(): String = "Jupyter"

  override fun getDescription(): String = "Jupyter Notebook"

  override fun getDefaultExtension(): String = "ipynb"

  override fun getIcon(): Icon? = PythonIcons.Python.IpythonNotebook

  override fun isReadOnly(): Boolean = false

  /**
   * Reports UTF-8 for every file without looking at its bytes.
   */
  override fun getCharset(file: VirtualFile, content: ByteArray): String? = "UTF-8"
}

/*
 * Gives a Jupyter file three PSI trees over one document: the base Jupyter tree, a Python-dialect
 * tree and a Markdown tree. The platform reads getLanguages for the set, then calls createFile
 * once per language, which asks the registered parser definition for a file and tags the two
 * dialect trees with template element types from JupyterTypes.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

open class JupyterFileViewProvider(manager: PsiManager, val file: VirtualFile, eventSystemEnabled: Boolean) :
    MultiplePsiFilesPerDocumentFileViewProvider(manager, file, eventSystemEnabled), TemplateLanguageFileViewProvider {
  override fun isPhysical(): Boolean = true

  override fun getTemplateDataLanguage(): Language = JupyterPyDialect

  /**
   * Always yields exactly these three languages; the spread array only feeds hashSetOf.
   */
  override fun getLanguages(): Set<Language> =
      hashSetOf(
          *arrayOf(
              baseLanguage,
              templateDataLanguage,
              MarkdownLanguage.INSTANCE
          ))

  override fun getBaseLanguage(): Language = JupyterLanguage

  /**
   * Copies are built with eventSystemEnabled false, so PSI changes in a copy raise no events.
   */
  override fun cloneInner(fileCopy: VirtualFile) = JupyterFileViewProvider(manager, fileCopy, false)

  override fun createFile(lang: Language): PsiFile? =
      LanguageParserDefinitions.INSTANCE.forLanguage(lang).let {
        // Any language outside the three returned by getLanguages yields no PSI file.
        when (lang) {
          JupyterLanguage -> it.createFile(this)
          // The cast throws ClassCastException if the parser definition returns something other
          // than a PsiFileImpl; contentElementType makes this file's content parse through
          // PYTHON_TEMPLATE.
          JupyterPyDialect -> (it.createFile(this) as PsiFileImpl).apply { contentElementType = JupyterTypes.PYTHON_TEMPLATE }
          MarkdownLanguage.INSTANCE -> (it.createFile(this) as PsiFileImpl).apply { contentElementType = JupyterTypes.MARKDOWN_TEMPLATE }
          else -> null
        }
      }
}

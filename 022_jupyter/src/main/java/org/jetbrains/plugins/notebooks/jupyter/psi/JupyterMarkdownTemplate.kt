/*
 * Template data element type for markdown cell sources. Its template language is always Markdown,
 * whatever view provider is passed, including null.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class JupyterMarkdownTemplate : JupyterTemplateDataElementType("JUPYTER_MARKDOWN_TEMPLATE", JupyterTypes.MARKDOWN_SOURCE) {
  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider?): MarkdownLanguage = MarkdownLanguage.INSTANCE
}

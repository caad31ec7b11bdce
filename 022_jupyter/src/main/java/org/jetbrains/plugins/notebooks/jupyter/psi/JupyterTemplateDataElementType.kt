/*
 * Builds the template-language PSI for a notebook. It runs a JupyterTemplateLexer over the source
 * and hands the resulting text to the base class's file creation. Subclasses supply the debug name
 * and template element type, and fragments outside the template are marked JupyterTypes.OUTER.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.TemplateDataElementType
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.tree.IElementType
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer

abstract class JupyterTemplateDataElementType(debugName: String, templateElementType: IElementType) :
  TemplateDataElementType(debugName, JupyterLanguage, templateElementType, JupyterTypes.OUTER) {

  override fun createTemplateFile(psiFile: PsiFile,
                                  templateLanguage: Language?,
                                  sourceCode: CharSequence,
                                  viewProvider: TemplateLanguageFileViewProvider?,
                                  rangeCollector: RangeCollector): PsiFile {
    val lexer = JupyterTemplateLexer()
    val virtualFile = psiFile.viewProvider.virtualFile
    // The lexer gets the notebook model when the file is a JupyterVirtualFile or a light copy of
    // one. In any other case its notebook stays unset.
    if (virtualFile is JupyterVirtualFile) {
      lexer.notebook = virtualFile.notebook
    }
    else if (virtualFile is LightVirtualFile && virtualFile.originalFile is JupyterVirtualFile) {
      (virtualFile.originalFile as? JupyterVirtualFile)?.let { lexer.notebook = it.notebook }
    }
    val templateSourceCode = createTemplateText(sourceCode, lexer, rangeCollector)
    return createPsiFileFromSource(templateLanguage, templateSourceCode, psiFile.manager)
  }
}

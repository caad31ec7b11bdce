/*
 * Computes the indentation for a new line after Enter in Jupyter notebook editors whose language
 * is Python or a kind of Python. It commits the document, finds the notebook's view provider, and
 * takes the PSI tree for the requested language. It then asks CodeStyleManager for the indent at
 * the offset in adjust-on-enter mode. Any step that fails returns null.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.formatting.FormattingMode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterLineIndentProvider : LineIndentProvider {
    override fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String? {
        if (language == null) return null
        val document = editor.document
        // The commit brings the PSI tree up to date with the typed text, so the offset is measured
        // against current structure rather than stale PSI.
        PsiDocumentManager.getInstance(project).commitDocument(document)
        // Documents that don't belong to a JupyterVirtualFile get null here.
        val virtualFile = FileDocumentManager.getInstance().getFile(document) as? JupyterVirtualFile
                          ?: return null
        val viewProvider = PsiManager.getInstance(project).findViewProvider(virtualFile) ?: return null
        val psiFile = PythonBaseFileViewProvider(viewProvider).getPsi(
                if (language == PythonLanguage.getInstance()) JupyterPyDialect else language) ?: return null
        return CodeStyleManager.getInstance(project).getLineIndent(psiFile, offset, FormattingMode.ADJUST_INDENT_ON_ENTER)
    }

    override fun isSuitableFor(language: Language?): Boolean {
        // isKindOf accepts Python itself and any language derived from it.
        return language != null && language.isKindOf(PythonLanguage.INSTANCE)
    }
}

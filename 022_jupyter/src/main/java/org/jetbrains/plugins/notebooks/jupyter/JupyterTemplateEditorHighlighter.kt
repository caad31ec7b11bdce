/*
 * Layers Python coloring over the base Jupyter highlighter. The base SyntaxHighlighter lexes the
 * whole document; when the file passes isPythonNotebook, tokens of type CODE_SOURCE are lexed
 * again by the Python console highlighter registered as a layer.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.highlighting.PySyntaxHighlighterFactory
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterTemplateEditorHighlighter(syntaxHighlighter: SyntaxHighlighter,
                                       project: Project?,
                                       virtualFile: VirtualFile?,
                                       colors: EditorColorsScheme) : LayeredLexerEditorHighlighter(syntaxHighlighter, colors) {
  /**
   * Runs in the constructor, so a file that fails isPythonNotebook never gets the Python layer and
   * keeps only base coloring.
   */
  init {
    if (virtualFile.isPythonNotebook)
      registerPythonSyntaxHighlighter(project, virtualFile)
  }

  /**
   * Each step is null-safe: if Python's factory is not a PySyntaxHighlighterFactory or yields no
   * console highlighter, nothing is registered. The layer has an empty token separator and no
   * background key.
   */
  private fun registerPythonSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?) {
    (SyntaxHighlighterFactory.LANGUAGE_FACTORY.forLanguage(PythonLanguage.getInstance()) as? PySyntaxHighlighterFactory)
        ?.getConsoleSyntaxHighlighter(project, virtualFile)
        ?.let { LayerDescriptor(it, "", null) }
        ?.let { registerLayer(JupyterTypes.CODE_SOURCE, it) }
  }
}

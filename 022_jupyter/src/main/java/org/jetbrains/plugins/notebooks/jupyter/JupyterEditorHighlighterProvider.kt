/*
 * Plugs the Jupyter layered highlighter into the platform, so every editor opened for a Jupyter
 * file gets cell-marker coloring and, for Python notebooks, a Python layer.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JupyterEditorHighlighterProvider : EditorHighlighterProvider {
  /**
   * Builds a new highlighter on each call; project and virtualFile may be null and are passed on
   * unchanged.
   */
  override fun getEditorHighlighter(project: Project?,
                                    fileType: FileType,
                                    virtualFile: VirtualFile?,
                                    colors: EditorColorsScheme): EditorHighlighter =
      JupyterTemplateEditorHighlighter(JupyterSyntaxHighlighter(), project, virtualFile, colors)
}

package org.jetbrains.plugins.notebooks.jupyter

import backend.start.ActionVerb
import backend.start.Start
import com.google.gson.JsonParser
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.ui.javafx.JavaFxHtmlPanel
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The notebook jobs as the host runs them: a notebook the test writes, opened through the part's registered editor. */
class JupyterNotebookTest {
  @TempDir
  lateinit var dir: Path

  private fun notebook(): Path = dir.resolve("n.ipynb").also {
    Files.writeString(it, """
      {"cells": [
        {"cell_type": "markdown", "metadata": {}, "source": ["# Title\n", "Some *text*."]},
        {"cell_type": "code", "execution_count": 2, "metadata": {}, "source": ["%matplotlib inline\n", "import os\n", "1 + 2"],
         "outputs": [{"output_type": "stream", "name": "stdout", "text": ["hi\n"]},
                     {"output_type": "execute_result", "execution_count": 2, "data": {"text/plain": "3"}, "metadata": {}}]}],
       "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
       "nbformat": 4, "nbformat_minor": 4}
    """.trimIndent())
  }

  private fun open(path: Path): Pair<Project, TextEditorWithPreview> {
    val project = Start.boot(dir)
    val file = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
    // Opening through the registered editor is expected to give exactly one editor, with a
    // preview.
    val editor = FileEditorManager.getInstance(project).openFile(file, true).single() as TextEditorWithPreview
    return project to editor
  }

  @Test
  fun `open reads the notebook into the notebook language with Python cells`() {
    val (project, editor) = open(notebook())
    val file = editor.file as JupyterVirtualFile
    // The markdown cell gets the "#%% md" marker and the code cell "#%%". Source lines are joined,
    // and outputs are not part of the text.
    assertEquals("#%% md\n# Title\nSome *text*.\n#%%\n%matplotlib inline\nimport os\n1 + 2", editor.editor.document.text)
    assertEquals("Python 3", file.notebook.kernelSpec!!.displayName)
    val jupyterFile = PsiManager.getInstance(project).findFile(file) as JupyterFile
    // The cells are children of the file's first child, the notebook element.
    val cells = jupyterFile.firstChild.children.filterIsInstance<JupyterCell>()
    assertEquals(listOf(JupyterTypes.MARKDOWN_MARKER, JupyterTypes.CODE_MARKER), cells.map { it.getCellMarker().firstChild.node.elementType })
    // The Python view is a second file in the same view provider, with language id
    // "JupyterPython".
    val python = jupyterFile.viewProvider.getAllFiles().single { it.language.id == "JupyterPython" }
    val types = ArrayList<String>()
    python.accept(object : PsiRecursiveElementWalkingVisitor() {
      override fun visitElement(element: PsiElement) {
        types.add(element.node.elementType.toString())
        super.visitElement(element)
      }
    })
    // The %matplotlib line parses as IPYTHON_COMMAND. OUTER stands for the text outside the Python
    // view.
    assertTrue(types.containsAll(listOf("OUTER", "IPYTHON_COMMAND", "IMPORT_STATEMENT")), types.toString())
    // File references resolve against the notebook's directory, compared as a real path with
    // symlinks resolved.
    assertEquals(listOf(dir.toRealPath().toString()), FileReferenceHelper.contextsOf(project, file).map { it.virtualFile.path })
  }

  @Test
  fun `the preview renders markdown and outputs and the gutter marks the cells`() {
    val (project, editor) = open(notebook())
    // Waits up to 60 000 ms for the preview to render.
    val html = findPanel(editor.previewEditor.component)!!.getRenderedHtml(60_000)!!
    assertTrue(html.contains("<h1>Title</h1>") && html.contains("<em>text</em>"), html)
    // The stream output renders in a pre with its stream name as a class, and execute_result is
    // labelled with its count, 2.
    assertTrue(html.contains("<pre class=\"stream stdout\">hi\n</pre>") && html.contains("Out[2]:"), html)
    val jupyterFile = PsiManager.getInstance(project).findFile(editor.file!!)!!
    val markers = ArrayList<String>()
    jupyterFile.accept(object : PsiRecursiveElementWalkingVisitor() {
      override fun visitElement(element: PsiElement) {
        LineMarkerProvider.EP.allForLanguage(JupyterLanguage).mapNotNullTo(markers) { it.getLineMarkerInfo(element)?.lineMarkerTooltip }
        super.visitElement(element)
      }
    })
    // Across the whole walk, exactly these two tooltips appear, in this order.
    assertEquals(listOf("Add Cell", "Execute Cell Code"), markers)
  }

  /**
   * Depth-first search that returns the first JavaFX panel found under the component.
   */
  private fun findPanel(component: java.awt.Component): JavaFxHtmlPanel? =
    (component as? JComponent)?.let { JavaFxHtmlPanel.forComponent(it) }
    ?: (component as? Container)?.components?.asSequence()?.mapNotNull { findPanel(it) }?.firstOrNull()
}

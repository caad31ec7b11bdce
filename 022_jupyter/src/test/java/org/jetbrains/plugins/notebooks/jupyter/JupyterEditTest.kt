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

/** Editing a notebook through the start's action path (a JVM of its own: the host's singletons start fresh). */
class JupyterEditTest {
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

  @Test
  fun `inserting and selecting cells writes the notebook back as valid nbformat`() {
    val path = notebook()
    val project = Start.boot(dir)
    assertTrue(ActionVerb.run(project, "JupyterInsertCellBelowAction", path, 10))
    val json = JsonParser.parseString(Files.readString(path)).asJsonObject
    val cells = json.getAsJsonArray("cells")
    assertEquals(listOf("markdown", "code", "code"), cells.map { it.asJsonObject["cell_type"].asString })
    // The markdown source lines read in are written back as one joined string.
    assertEquals("# Title\nSome *text*.", cells[0].asJsonObject["source"].asString)
    // The new empty code cell lands at index 1, ahead of the original code cell.
    assertEquals("", cells[1].asJsonObject["source"].asString)
    assertEquals("Python 3", json.getAsJsonObject("metadata").getAsJsonObject("kernelspec")["display_name"].asString)
    // Validates with Python's nbformat package at /usr/bin/python3. Merging stderr puts the
    // validator's error in the assertion message.
    val validate = ProcessBuilder("/usr/bin/python3", "-c", "import nbformat, sys; nbformat.validate(nbformat.read(sys.argv[1], as_version=4))", path.toString())
      .redirectErrorStream(true).start()
    // waitFor returns false if the validator is still running after 60 s.
    assertTrue(validate.waitFor(60, TimeUnit.SECONDS))
    assertEquals(0, validate.exitValue(), validate.inputStream.bufferedReader().readText())
    assertTrue(ActionVerb.run(project, "JupyterSelectCellBelowAction", path, 0))
    val file = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
    val editor = FileEditorManager.getInstance(project).getAllEditors(file).single() as TextEditorWithPreview
    // The caret sits inside the new empty cell, right after its marker: the index of "#%%\n\n"
    // plus 4, the length of "#%%\n".
    assertEquals(editor.editor.document.text.indexOf("#%%\n\n") + 4, editor.editor.caretModel.offset)
  }

  @Test
  fun `a start that inserts a cell writes the settings and ends without a JavaFX trace`() {
    val path = notebook()
    // A separate headless JVM with the same classpath runs the action verb, so its exit code and
    // full output can be checked. Its config goes under the temp dir.
    val process = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                                 "-Dhost.config.path=${dir.resolve("config")}", "-cp", System.getProperty("java.class.path"),
                                 "backend.start.Start", "action", "JupyterInsertCellBelowAction", path.toString(), "10")
      .directory(dir.toFile()).redirectErrorStream(true).start()
    // The whole output is read before waitFor, so the child never blocks on a full pipe.
    val output = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), output)
    assertTrue(output.contains("changed: $path") && !output.contains("Exception"), output)
    // The settings file is written under the host.config.path passed to the child.
    assertTrue(Files.exists(dir.resolve("config/cloudConfig/jupyter-settings.xml")))
  }

}

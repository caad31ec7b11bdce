package org.jetbrains.plugins.notebooks.jupyter

import backend.start.ActionVerb
import backend.start.Start
import com.google.gson.JsonParser
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.XDebuggerUtil
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugCellIdManager
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterEditorSourcePosition
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterPositionConverter
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterSourcePosition
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/**
 * Debugging a notebook's cell against Debian's Jupyter (configured by the JUPYTER_CONFIG_DIR the build sets), through the start's
 * action path with a line breakpoint stored in the project's workspace; and the rules that place the kernel's positions (a cell's
 * id and its line) in the notebook's editor.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JupyterDebugTest {
  @TempDir
  lateinit var dir: Path

  private var project: Project? = null

  @AfterEach
  fun stop() {
    // The project is null when a test fails before booting, so disposal is skipped then.
    project?.dispose()
  }

  /**
   * Gson writes each source as one JSON string, which escapes its newlines and quotes. The file is
   * always n.ipynb, and the breakpoint URL depends on that name.
   */
  private fun notebook(vararg codeCells: String): Path = dir.resolve("n.ipynb").also { path ->
    val cells = codeCells.joinToString(",\n") { source ->
      """{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ${com.google.gson.Gson().toJson(source)}}"""
    }
    Files.writeString(path, """
      {"cells": [$cells],
       "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
       "nbformat": 4, "nbformat_minor": 4}
    """.trimIndent())
  }

  /** Boots the project and opens the notebook's editor; the notebook's file. */
  private fun open(path: Path): VirtualFile {
    val project = Start.boot(dir).also { project = it }
    val file = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
    FileEditorManager.getInstance(project).openFile(file, true).single() as TextEditor
    return file
  }

  @Test
  fun `a line breakpoint pauses the debugged cell with its frames and variables at the notebook's lines, then the cell runs on`() {
    val path = notebook("def double(n):\n    m = n * 2\n    return m\n\nb = double(21)\nprint(b)")
    Files.createDirectories(dir.resolve(".idea"))
    Files.writeString(dir.resolve(".idea/workspace.xml"), """
      <project version="4"><component name="XDebuggerManager"><breakpoint-manager><breakpoints>
        <line-breakpoint enabled="true" type="jupyter-line"><url>file://${'$'}PROJECT_DIR${'$'}/n.ipynb</url><line>2</line></line-breakpoint>
      </breakpoints></breakpoint-manager></component></project>
    """.trimIndent())
    val project = Start.boot(dir).also { project = it }
    val printed = ByteArrayOutputStream()
    val out = System.out
    // The debug session's trace goes to System.out. It is restored in finally so that a failing
    // run does not leave stdout captured.
    System.setOut(PrintStream(printed, true))
    // One deadline bounds both waits: the pause trace and the output written back to the file.
    val end = System.currentTimeMillis() + 120_000
    try {
      assertTrue(ActionVerb.run(project, "JupyterDebugAction", path, 5))
      while (!printed.toString().contains("stopped") && System.currentTimeMillis() < end) Thread.sleep(100)
    }
    finally {
      System.setOut(out)
    }
    val text = printed.toString()
    assertTrue(text.contains("""
      |n.ipynb:3
      |    frames:
      |      double, n.ipynb:3
      |      <module>, n.ipynb:6
      |    variables:
      |      n = {int} 21
      |    resume
      |  debug session 'n.ipynb' stopped
      |""".trimMargin()), text)
    // The outputs are re-read from disk on each call, since the cell's output reaches the file
    // only after the session resumes. double(21) prints "42".
    val outputs = { JsonParser.parseString(Files.readString(path)).asJsonObject.getAsJsonArray("cells")[0].asJsonObject.getAsJsonArray("outputs") }
    while (outputs().isEmpty && System.currentTimeMillis() < end) Thread.sleep(100)
    assertEquals("42\n", outputs().single().asJsonObject["text"].asString, Files.readString(path))
  }

  @Test
  fun `cell ids and lines in cells map to the notebook's lines and back, other files and unknown ids pass through`() {
    val file = open(notebook("x = 1", "y = 2\nz = 3"))
    val project = project!!
    val converter = JupyterPositionConverter(project)
    // the editor's lines: 0 "#%%", 1 "x = 1", 2 "#%%", 3 "y = 2", 4 "z = 3"
    val python = converter.convertToPython(XDebuggerUtil.getInstance().createPosition(file, 4)!!) as JupyterSourcePosition
    assertEquals(2, python.line)
    val frame = converter.convertPythonToFrame(python.file, python.line)
    // The frame gives the notebook path and a 1-based line: 4 + 1 = 5.
    assertEquals(file.path to 5, frame.file to frame.line)
    val shown = converter.convertFromPython(frame, "<module>")
    assertTrue(shown is JupyterEditorSourcePosition)
    assertEquals(4, shown!!.line)
    assertEquals(python.cellId, JupyterDebugCellIdManager.getInstance(project).getIdByPosition(project, converter.getCellStartPosition(shown)!!))
    // A path that is not a cell id passes through unchanged, and so does the unknown id "999".
    assertEquals("/elsewhere/a.py" to 7, converter.convertPythonToFrame("/elsewhere/a.py", 7).let { it.file to it.line })
    assertEquals("999" to 7, converter.convertPythonToFrame("999", 7).let { it.file to it.line })
    assertNull(converter.getCellStartPosition(XDebuggerUtil.getInstance().createPosition(file, 9)!!))
  }

  @Test
  fun `after an edit a cell keeps its id where it still starts, and the lines no cell starts at any more lose theirs`() {
    val file = open(notebook("x = 1", "y = 2"))
    val project = project!!
    val virtualFile = getJupyterVirtualFileByOriginalVirtualFile(file)!!
    val document = getDocumentByOriginalVirtualFile(file)!!
    val manager = JupyterDebugCellIdManager.getInstance(project)
    // Generating the ids indexes the file, as the next assertion checks.
    val (first, second) = getCells(project, virtualFile)!!.map { manager.generateCellId(it) }
    assertTrue(manager.isFileIndexed(file.path))
    // The edit runs on the EDT inside a write command. The commit makes getCells see the new line.
    SwingUtilities.invokeAndWait {
      WriteCommandAction.runWriteCommandAction(project) { document.insertString(document.getLineEndOffset(1), "\nw = 0") }
      PsiDocumentManager.getInstance(project).commitDocument(document)
    }
    // "#%%\nx = 1\nw = 0\n#%%\ny = 2": the first cell still starts at line 0, the second moved from line 2 to line 3
    val cells = getCells(project, virtualFile)!!
    manager.updatePositions(project, virtualFile, document, cells[0])
    assertEquals(first, manager.generateCellId(cells[0]))
    assertNull(manager.getCellPositionById(project, second))
    val moved = manager.generateCellId(cells[1])
    // The moved cell gets a fresh id, different from both old ones.
    assertFalse(moved == first || moved == second)
    assertEquals(3, manager.getCellPositionById(project, moved)!!.start.line)
  }
}

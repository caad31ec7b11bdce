package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonParser
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The nbformat rules: outputs of each type read from and written into a cell, cell types, sources and the notebook's source form. */
class JupyterNbformatTest {
  private fun message(type: String, content: String): JupyterMessage = JupyterMessageBase.parse(
    """{"header": {"msg_id": "1", "msg_type": "$type", "username": "u", "session": "s", "date": null, "version": "5.1"},
        "parent_header": {}, "metadata": {}, "content": $content, "buffers": [], "channel": "iopub"}""",
    JupyterProtocolSchemaFactory.createSchema())

  private fun notebook(cells: String) = JupyterNotebookBase(
    """{"cells": [$cells], "metadata": {}, "nbformat": 4, "nbformat_minor": 4}""".reader())

  @Test
  fun `each output type is read from kernel messages and written into the cell`() {
    var outputs = JupyterOutputsBase.update(null, message("stream", """{"name": "stdout", "text": "a"}"""))
    JupyterOutputsBase.update(outputs, message("stream", """{"name": "stdout", "text": "b"}"""))
    JupyterOutputsBase.update(outputs, message("stream", """{"name": "stderr", "text": "c"}"""))
    JupyterOutputsBase.update(outputs, message("display_data", """{"data": {"image/png": "AA=="}, "metadata": {}, "transient": {}}"""))
    JupyterOutputsBase.update(outputs, message("execute_result", """{"data": {"text/plain": "3"}, "metadata": {}, "execution_count": 4}"""))
    JupyterOutputsBase.update(outputs, message("error", """{"ename": "E", "evalue": "bad", "traceback": ["t1", "t2"]}"""))
    JupyterOutputsBase.update(outputs, message("status", """{"execution_state": "idle"}"""))
    assertEquals(listOf(JupyterOutputType.STREAM, JupyterOutputType.STREAM, JupyterOutputType.DISPLAY_DATA,
                        JupyterOutputType.EXECUTE_RESULT, JupyterOutputType.ERROR), outputs.outputs.map { it.outputType })
    assertEquals(listOf("a", "b"), JupyterStreamOutput(outputs.outputs[0]).text)
    assertEquals("stderr", JupyterStreamOutput(outputs.outputs[1]).name)
    assertFalse(outputs.outputs[2].json.has("transient"))
    assertEquals(4, JupyterExecuteResultOutput(outputs.outputs[3]).executionCount)
    assertEquals(listOf("t1", "t2"), JupyterErrorOutput(outputs.outputs[4]).traceback)

    val notebook = notebook("""{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ""}""")
    val cell = notebook.cells.single()
    cell.outputs = outputs
    val written = JsonParser.parseString(notebook.asJson().toString()).asJsonObject["cells"].asJsonArray[0].asJsonObject
    assertEquals(listOf("stream", "stream", "display_data", "execute_result", "error"),
                 written["outputs"].asJsonArray.map { it.asJsonObject["output_type"].asString })
    val read = notebook.cells.single().outputs!!.outputs
    assertEquals("E", JupyterErrorOutput(read[4]).ename)
    assertEquals("AA==", JupyterDisplayDataOutput(read[2]).json.getAsJsonObject("data")["image/png"].asString)
  }

  @Test
  fun `changing a cell's type keeps outputs only on code cells`() {
    val notebook = notebook("""{"cell_type": "code", "execution_count": 1, "metadata": {}, "outputs": [{"output_type": "stream", "name": "stdout", "text": ["x"]}], "source": ["a\n", "b"]}""")
    val cell = notebook.cells.single()
    assertEquals("a\nb", cell.source)
    cell.cellType = JupyterCellType.CODE
    assertEquals(1, cell.outputs!!.outputs.size)
    cell.cellType = JupyterCellType.MARKDOWN
    assertNull(cell.outputs)
    assertFalse(cell.asJson().contains("execution_count"))
    cell.cellType = JupyterCellType.CODE
    assertTrue(cell.outputs!!.outputs.isEmpty())
    assertEquals(JupyterCellType.UNDEFINED, notebook(""" {"cell_type": "nonsense", "metadata": {}, "source": ""}""").cells.single().cellType)
  }

  @Test
  fun `the source form marks each cell and keeps the stem cell and names`() {
    val notebook = notebook("""{"cell_type": "raw", "metadata": {}, "source": "r"},
                               {"cell_type": "code", "metadata": {"pycharm": {"name": "#%% setup\n"}}, "outputs": [], "execution_count": null, "source": "x = 1"}""")
    assertEquals("#%% raw\nr\n#%% setup\nx = 1", notebook.asSource().toString())
    notebook.setStemCell(notebook.cellBuilder.apply { source = "import os" })
    assertEquals("import os\n#%% raw\nr\n#%% setup\nx = 1", notebook.asSource().toString())
    notebook.addCell(notebook.cellBuilder.apply { cellType = JupyterCellType.MARKDOWN; source = "m" }, 1)
    notebook.addCell(notebook.cellBuilder, 9)
    notebook.removeCell(0)
    assertEquals(listOf(JupyterCellType.MARKDOWN, JupyterCellType.CODE), notebook.cells.map { it.cellType })
    assertEquals("import os\n#%% md\nm\n#%% setup\nx = 1", JupyterNotebookBase(notebook.asJson().toString().reader()).asSource().toString())
  }

  @Test
  fun `a built code cell keeps its execution count and collapsed state`() {
    val notebook = notebook("")
    notebook.addCell(notebook.cellBuilder.apply { cellType = JupyterCellType.CODE; executionCount = 3; collapsed = true; source = "x" }, 0)
    val cell = notebook.cells.single()
    assertEquals(3 to true, cell.executionCount to cell.collapsed)
  }

  @Test
  fun `the schema follows the notebook's version and the kernel spec needs every field`() {
    assertTrue(JupyterNotebookSchemaFactory.createSchema(JsonParser.parseString("""{"nbformat": 4, "nbformat_minor": 4}""").asJsonObject).isExplicit)
    assertFalse(JupyterNotebookSchemaFactory.createSchema(JsonParser.parseString("""{"nbformat": 4, "nbformat_minor": 5}""").asJsonObject).isExplicit)
    val schema = JupyterNotebookSchema(4, 4, true)
    assertNull(JupyterKernelSpecBase.fromJson(JsonParser.parseString("""{"display_name": "P", "language": "python"}""").asJsonObject, schema))
    assertEquals("p3", JupyterKernelSpecBase.fromJson(JsonParser.parseString("""{"display_name": "P", "language": "python", "name": "p3"}""").asJsonObject, schema)!!.name)
  }
}

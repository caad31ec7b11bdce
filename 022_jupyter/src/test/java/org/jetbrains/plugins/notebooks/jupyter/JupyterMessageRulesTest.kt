package org.jetbrains.plugins.notebooks.jupyter

import backend.start.Start
import com.google.gson.JsonParser
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterKernelClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterSessionData
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules of the Jupyter messages: how a kernel's replies reach a cell's callback, and what each does to the notebook. */
class JupyterMessageRulesTest {
  @TempDir
  lateinit var dir: Path

  /** A server whose kernel channel is the test's: what the client sends is kept, what the kernel says is handed in. */
  private class Channel : JupyterClient {
    val sent = ArrayList<String>()
    var kernelSays: ((String) -> Unit)? = null
    override val connectionParameters = JupyterConnectionParameters()
    override val urlString = "undefined"
    val server = object : JupyterServer {
      override val connectionParameters = this@Channel.connectionParameters
      override val client: JupyterClient get() = this@Channel
      override val kernelSpecs = emptyList<JupyterKernelSpec>()
      override fun updateKernelSpecs() {}
      override fun dispose() {}
    }
    override fun getKernelId(kernelName: String): String? = null
    override fun getKernelSpecs(): List<JupyterKernelSpec> = emptyList()
    /**
     * These calls are not needed when the kernel client is built directly. A test that reaches
     * them fails with the exception.
     */
    override fun getKernelSpec(kernelName: String): JupyterKernelSpec = throw UnsupportedOperationException()
    override fun createSession(kernelName: String, notebookPath: String): JupyterSessionData = throw UnsupportedOperationException()
    override fun deleteSession(sessionId: String) {}
    override fun interrupt(kernelId: String) {}
    /**
     * Keeps onMessage so the test can play kernel messages in. A later client replaces the earlier
     * callback.
     */
    override fun createWebSocketClientForKernel(kernelId: String, onMessage: (message: String) -> Unit): JupyterWebSocketClient {
      kernelSays = onMessage
      return object : JupyterWebSocketClient {
        override fun send(content: String) {
          sent.add(content)
        }

        override fun close() {}
      }
    }

    override fun dispose() {}
  }

  /**
   * msg_id is "<type>-1". A null parent gives an empty parent_header. Otherwise the parent's
   * msg_id is the request id, which routes the message to that request's callback.
   */
  private fun message(type: String, content: String, parent: String?, channel: String = "iopub") = """
    {"header": {"msg_id": "${type}-1", "msg_type": "$type", "session": "s1", "username": "kernel", "date": "2020-01-01", "version": "5.3"},
     "parent_header": ${if (parent == null) "{}" else """{"msg_id": "$parent", "msg_type": "execute_request", "session": "s1", "username": "u", "date": "", "version": "5.3"}"""},
     "metadata": {}, "content": $content, "buffers": [], "channel": "$channel"}
  """

  @Test
  fun `each reply and output of the kernel reaches the callback of the request it answers`() {
    val channel = Channel()
    val kernel = JupyterKernelClient(channel.server, "k1", "s1")
    val heard = ArrayList<String>()
    val callback = object : JupyterCellExecutionCallback {
      override fun onStatus(message: JupyterStatusMessage) { heard.add("status ${message.executionState}") }
      override fun onExecuteInput(message: JupyterMessage) { heard.add("execute input") }
      override fun onUpdateOutput(message: JupyterMessage) { heard.add("output ${message.header.messageType}") }
      override fun onExecuteReply(message: JupyterMessage) { heard.add("reply ${message.messageContent["execution_count"]}") }
      override fun onDisplayData(message: JupyterMessage) { heard.add("display") }
      override fun onClearOutput(message: JupyterMessage) { heard.add("clear") }
      override fun onInputRequest(message: JupyterInputRequestMessage) { heard.add("input request '${message.prompt}' ${message.isPassword}") }
    }
    var requestId: String? = null
    // execute sends exactly one message and reports its msg_id through the lambda.
    kernel.execute("1 + 1", "s1", { requestId = it }, callback, false)
    val request = JsonParser.parseString(channel.sent.single()).asJsonObject
    assertEquals(requestId, request.getAsJsonObject("header")["msg_id"].asString)
    assertEquals("execute_request" to "s1", request.getAsJsonObject("header").let { it["msg_type"].asString to it["session"].asString })
    assertEquals("shell", request["channel"].asString)
    // The content is compared as exact JSON text, so the field order code, silent, allow_stdin
    // matters.
    assertEquals("""{"code":"1 + 1","silent":false,"allow_stdin":true}""", request["content"].toString())

    val says = channel.kernelSays!!
    says(message("status", """{"execution_state": "busy"}""", requestId))
    assertEquals(JupyterExecutionState.BUSY, kernel.getExecutionState())
    // comm_msg has no callback, so nine messages here yield eight entries. error reaches
    // onUpdateOutput as an ERROR output.
    for ((type, content) in listOf("execute_input" to """{"code": "1 + 1", "execution_count": 3}""",
                                   "stream" to """{"name": "stdout", "text": "hi\n"}""",
                                   "display_data" to """{"data": {"text/plain": "x"}, "metadata": {}}""",
                                   "clear_output" to """{"wait": false}""",
                                   "execute_result" to """{"data": {"text/plain": "2"}, "metadata": {}, "execution_count": 3}""",
                                   "error" to """{"ename": "E", "evalue": "e", "traceback": []}""",
                                   "input_request" to """{"prompt": "name? ", "password": true}""",
                                   "comm_msg" to """{"comm_id": "c", "data": {}}""",
                                   "execute_reply" to """{"status": "ok", "execution_count": 3}""")) {
      // execute_reply arrives on the shell channel like the request; everything else is iopub.
      says(message(type, content, requestId, if (type == "execute_reply") "shell" else "iopub"))
    }
    // another client's request: no callback here, yet the kernel's state is still followed
    says(message("stream", """{"name": "stdout", "text": "not ours\n"}""", "other-request"))
    // An idle status from another request still updates the kernel's state.
    says(message("status", """{"execution_state": "idle"}""", "other-request"))
    assertEquals(JupyterExecutionState.IDLE, kernel.getExecutionState())
    // The entries arrive in send order. Nothing from "other-request" reaches this callback.
    assertEquals(listOf("status BUSY", "execute input", "output STREAM", "display", "clear", "output EXECUTE_RESULT", "output ERROR",
                        "input request 'name? ' true", "reply 3"), heard)
  }

  @Test
  fun `the replies change the cell of the notebook, not those of requests whose output is ignored`() {
    val path = dir.resolve("n.ipynb")
    Files.writeString(path, """
      {"cells": [{"cell_type": "code", "execution_count": 1, "metadata": {}, "source": ["1 + 1"],
                  "outputs": [{"output_type": "stream", "name": "stdout", "text": ["old\n"]}]}],
       "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}},
       "nbformat": 4, "nbformat_minor": 4}
    """.trimIndent())
    val project = Start.boot(dir)
    // the variables view would load the kernel's variables after each run: not in this test
    val settings = org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings.getInstance()
    // The settings instance is global, so its value is saved and restored in finally.
    val showVariables = settings.showVariablesView
    settings.showVariablesView = false
    try {
      val schema = JupyterProtocolSchemaFactory.createSchema()
      // The parent defaults to "run", the id later mapped in cellExecutions.
      fun parse(type: String, content: String, parent: String = "run") = JupyterMessageBase.parse(message(type, content, parent), schema)
      val manager = JupyterCellExecutionManager.getInstance(project)
      val finished = ArrayList<String>()
      manager.addCellExecutionListener(object : JupyterCellExecutionListener {
        override fun executionStarted(cell: org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell) {}
        override fun executionFinished(cell: org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell) { finished.add(cell.text) }
      })
      lateinit var notebook: org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
      lateinit var cell: org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
      SwingUtilities.invokeAndWait {
        val editor = FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!, true).single() as TextEditor
        val file = editor.file as JupyterVirtualFile
        notebook = file.notebook
        cell = getCells(project, file)!!.single()
      }
      // Outputs are compared as serialized JSON text, so key order counts.
      fun texts() = notebook.cells[0].outputs!!.outputs.map { it.json.toString() }

      manager.updateOutputs(notebook, 0, parse("stream", """{"name": "stdout", "text": "a"}"""))
      manager.updateOutputs(notebook, 0, parse("stream", """{"name": "stderr", "text": "e"}"""))
      manager.updateOutputs(notebook, 0, parse("stream", """{"name": "stdout", "text": "b"}"""))
      manager.updateOutputs(notebook, 0, parse("execute_result", """{"data": {"text/plain": "2"}, "metadata": {}, "execution_count": 4}"""))
      manager.onDisplayData(notebook, 0, parse("display_data", """{"data": {"text/html": "<b>x</b>"}, "metadata": {}}"""))
      // "a" and "b" join the stdout output read from the file even though a stderr output came
      // between them; stderr gets its own output. The output read in keeps its key order, while
      // new outputs put output_type later.
      assertEquals(listOf("""{"output_type":"stream","name":"stdout","text":["old\n","a","b"]}""",
                          """{"name":"stderr","text":["e"],"output_type":"stream"}""",
                          """{"data":{"text/plain":"2"},"metadata":{},"output_type":"execute_result","execution_count":4}""",
                          """{"data":{"text/html":"<b>x</b>"},"metadata":{},"output_type":"display_data"}"""), texts())

      // An error reply still sets the execution count, here to 4.
      manager.onExecuteReply(notebook, 0, parse("execute_reply", """{"status": "error", "execution_count": 4}"""))
      assertEquals(4, notebook.cells[0].executionCount)
      notebook.cells[0].isExecuting = true
      // An aborted reply changes neither the count (still 4) nor isExecuting.
      manager.onExecuteReply(notebook, 0, parse("execute_reply", """{"status": "aborted", "execution_count": 9}"""))
      assertEquals(4 to true, notebook.cells[0].executionCount to notebook.cells[0].isExecuting)

      manager.ignoreOutputMessageIds.add("helper")
      // Output whose parent id is ignored is dropped, so the count stays at 4.
      manager.updateOutputs(notebook, 0, parse("stream", """{"name": "stdout", "text": "helper's"}""", "helper"))
      assertEquals(4, texts().size)
      // clear_output with wait false empties the outputs at once.
      manager.clearOutputs(notebook, 0, parse("clear_output", """{"wait": false}"""))
      assertEquals(emptyList<String>(), texts())

      manager.cellExecutions["helper"] = cell
      manager.cellExecutions["run"] = cell
      // An idle status for the ignored "helper" request does not report the cell as finished.
      manager.onStatus(cell, JupyterStatusMessage(parse("status", """{"execution_state": "idle"}""", "helper")))
      assertEquals(emptyList<String>(), finished)
      manager.onStatus(cell, JupyterStatusMessage(parse("status", """{"execution_state": "busy"}""")))
      // Busy then idle for "run" reports the cell once. Its text includes the "#%%" marker line.
      manager.onStatus(cell, JupyterStatusMessage(parse("status", """{"execution_state": "idle"}""")))
      assertEquals(listOf("#%%\n1 + 1"), finished)
      // After both idle statuses, no request id remains in either collection.
      assertTrue(manager.cellExecutions.isEmpty() && manager.ignoreOutputMessageIds.isEmpty())
    }
    finally {
      settings.showVariablesView = showVariables
      project.dispose()
    }
  }

  @Test
  fun `the managed server's address is read from the line it prints, a host name with dots included`() {
    // Protocol, host, port and token are taken from the line the server prints.
    val plain = JupyterNotebookProcessHandler.findConnectionPattern("[I 12:00:00.000 NotebookApp] http://127.0.0.1:8890/?token=ab12\n")!!
    assertEquals(listOf("http", "127.0.0.1", "8890", "ab12"), listOf(plain.protocol, plain.host, plain.port.toString(), plain.token))
    val either = JupyterNotebookProcessHandler.findConnectionPattern("[I NotebookApp] http://(box.example.org or 127.0.0.1):8891/?token=cd34")!!
    assertEquals("127.0.0.1" to 8891, either.host to either.port)
    // A line whose token is "..." gives no match.
    assertNull(JupyterNotebookProcessHandler.findConnectionPattern("[I NotebookApp] http://127.0.0.1:8892/?token=...\n"))
    // Only scheme, host and port stay in urlString. The token is percent-decoded: "x%2By" becomes
    // "x+y".
    val parameters = JupyterConnectionParameters.fromUrlString("https://jupyter.example.org:9443/tree?token=x%2By&next=1", false, false, false)
    assertEquals("https://jupyter.example.org:9443" to "x+y", parameters.urlString to parameters.token)
    // A URL without a token gives an empty token, not null.
    assertEquals("", JupyterConnectionParameters.fromUrlString("http://127.0.0.1:8888/", false, false, false).token)
  }
}

package org.jetbrains.plugins.notebooks.jupyter

import backend.start.ActionVerb
import backend.start.Start
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.configurationStore.ApplicationStore
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import javax.swing.JRadioButton
import javax.swing.JTextArea
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import javax.swing.tree.TreeNode
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JUPYTER_SERVER_DISCOVERY_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterServerDiscovererListener
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/**
 * Jupyter servers, kernels, running cells and the variables view against Debian's Jupyter (configured by the JUPYTER_CONFIG_DIR the
 * build sets: 127.0.0.1, a free port, a token), each job through the start's action path on a notebook the test writes.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JupyterServerTest {
  /**
   * Each test gets a fresh folder; the notebook n.ipynb is written here and Start.boot opens this
   * folder as the project.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * Both are kept in fields so stop() can release them even when an assertion fails halfway
   * through a test.
   */
  private var project: Project? = null
  private var outsideServer: Process? = null

  @AfterEach
  fun stop() {
    project?.dispose()
    // The wait is bounded so a server that ignores the signal cannot hold teardown forever; a
    // timeout only makes waitFor return false.
    outsideServer?.let { it.destroy(); it.waitFor(20, TimeUnit.SECONDS) }
  }

  /**
   * Always writes n.ipynb, so a second call replaces the first notebook. Gson encodes each source,
   * escaping its quotes and newlines. Every cell starts with a null count and no outputs, so run()
   * takes any count as new.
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

  /**
   * The project is recorded so stop() disposes it.
   */
  private fun boot(): Project = Start.boot(dir).also { project = it }

  /**
   * Reads the file again on every call, so callers see what was last saved, not what the editor
   * holds.
   */
  private fun cells(path: Path) = JsonParser.parseString(Files.readString(path)).asJsonObject.getAsJsonArray("cells").map { it.asJsonObject }

  /** The offset of the cell's text in the notebook's editor (the source form: each cell after its marker line). */
  private fun offsetOf(project: Project, path: Path, text: String): Int {
    val file = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
    // Assumes the notebook opens in exactly one editor, a text editor showing the source form.
    val editor = FileEditorManager.getInstance(project).openFile(file, true).single() as TextEditor
    // The first match wins, so the text must occur only once in the document or the offset falls
    // into another cell.
    return editor.editor.document.text.indexOf(text).also { assertTrue(it >= 0) }
  }

  /** Runs the cell holding the text with the action and waits until its run wrote its execution count into the notebook file. */
  private fun run(project: Project, path: Path, text: String, actionId: String = "JupyterRunCellAction"): JsonObject {
    // The raw JSON of the source holds newlines escaped, so only the text's first line is
    // compared. If no cell matches, the index is -1 and the lookup below fails.
    val index = cells(path).indexOfFirst { it["source"].toString().contains(text.substringBefore('\n')) }
    // The count is null while the cell has never run. The wait needs a different count, so a rerun
    // that writes the same number would time out.
    val before = cells(path)[index]["execution_count"]?.takeUnless { it.isJsonNull }?.asInt
    assertTrue(ActionVerb.run(project, actionId, path, offsetOf(project, path, text)))
    // Waiting on the file also proves that the run's result was saved.
    waitFor { cells(path)[index]["execution_count"]?.takeUnless { it.isJsonNull }?.asInt.let { it != null && it != before } }
    return cells(path)[index]
  }

  /**
   * Polls every 100 ms for up to 60 s. The empty invokeAndWait then lets UI events already queued
   * by the same change run before the caller asserts. It must not be called on the event thread.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition()) {
      assertTrue(System.currentTimeMillis() < end, "timed out")
      Thread.sleep(100)
    }
    SwingUtilities.invokeAndWait { }
  }

  /**
   * Depth-first and lazy; the component itself comes first.
   */
  private fun components(c: Component): Sequence<Component> =
    sequenceOf(c) + ((c as? Container)?.components?.asSequence()?.flatMap { components(it) } ?: emptySequence())

  private fun outputs(cell: JsonObject) = cell.getAsJsonArray("outputs").map { it.asJsonObject }

  @Test
  fun `the managed server starts and stops from the project, its log in the Jupyter tool window`() {
    val project = boot()
    // A start with no notebook and no offset; the later second start must return false while a
    // server runs.
    assertTrue(ActionVerb.run(project, "JupyterStartServerAction", null, -1))
    val parameters = (JupyterServerService.getInstance(project).currentExecution!!.state as JupyterServerStarted).connectionParameters
    assertTrue(parameters.urlString.matches(Regex("http://127\\.0\\.0\\.1:\\d+")) && parameters.token.isNotEmpty() && parameters.managed, parameters.toString())
    assertTrue(JupyterRestClient(parameters).ping())
    val log = ToolWindowManager.getInstance(project).getToolWindow("Jupyter").contentManager.findContent("Server Log")!!
    // The log fills in asynchronously, so it is waited for.
    waitFor { components(log.component).filterIsInstance<JTextArea>().any { it.text.contains("Serving notebooks from local directory") } }
    assertFalse(ActionVerb.run(project, "JupyterStartServerAction", null, -1))
    assertTrue(ActionVerb.run(project, "JupyterStopServerAction", null, -1))
    assertNull(JupyterServerService.getInstance(project).currentExecution)
    // The server can still answer briefly after the stop returns, until its process has exited.
    waitFor { !JupyterRestClient(parameters).ping() }
    waitFor { components(log.component).filterIsInstance<JTextArea>().any { it.text.contains("Process finished with exit code") } }
  }

  @Test
  fun `a server started outside is found, and cells run on it once its URL and token are set`() {
    // The server runs in the test folder, so that folder is the server path discovery must report.
    // Errors are merged so the URL line is found whichever stream carries it.
    val server = ProcessBuilder("/usr/bin/jupyter", "notebook", "--no-browser", "--NotebookApp.token=madeuptoken")
      .directory(dir.toFile()).redirectErrorStream(true).start().also { outsideServer = it }
    // a token given to the server is not printed: its URL shows "?token=..."
    val output = server.inputStream.bufferedReader()
    // Blocks until the server prints its URL; first() fails if the output ends before that.
    val url = output.lineSequence().mapNotNull { Regex("(http://127\\.0\\.0\\.1:\\d+)/\\?token=").find(it)?.groupValues?.get(1) }.first()
    // The rest of the output keeps being drained from the same reader, so the server never stalls
    // on a full pipe.
    thread(isDaemon = true) { output.forEachLine { System.err.println("[outside server] $it") } }
    val path = notebook("print('on the outside server')")
    val project = boot()
    val found = ArrayList<JupyterConnectionParameters>()
    // Subscribed before the refresh so its publication is caught. The check right after the action
    // assumes the listener ran before the action returned.
    project.messageBus.connect().subscribe(JUPYTER_SERVER_DISCOVERY_TOPIC, object : JupyterServerDiscovererListener {
      override fun discovered(connections: List<JupyterConnectionParameters>) {
        found.addAll(connections)
      }
    })
    assertTrue(ActionVerb.run(project, "JupyterRefreshServerAction", null, -1))
    val discovered = found.single { it.urlString == url }
    assertEquals("madeuptoken", discovered.token)
    // The real path is compared because the temporary folder may be reached through a symbolic
    // link that the server resolves.
    assertEquals(dir.toRealPath().toString(), discovered.serverPath)
    assertTrue(discovered.discovered && !discovered.managed)

    val page = ExtensionPointName.create<ConfigurableEP>("com.intellij.projectConfigurable").extensionList
      .single { it.id == "Jupyter Servers" }.createConfigurable(project)!!
    // The settings page is built and edited on the event thread.
    SwingUtilities.invokeAndWait {
      val component = page.createComponent()!!
      // reset() loads the current settings so isModified compares against them.
      page.reset()
      components(component).filterIsInstance<JRadioButton>().single { it.text == "Configured Server:" }.doClick()
      // URL and token go into one field; the module settings below must hold them apart.
      components(component).filterIsInstance<JTextComponent>().single().text = "$url/?token=madeuptoken"
      assertTrue(page.isModified)
      page.apply()
    }
    val module = ModuleManager.getInstance(project).modules.single()
    val configured = JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
    assertEquals(url to "madeuptoken", configured.urlString to configured.token)
    // Saving forces the settings to disk, where the URL must turn up in some file of the config
    // folder.
    ApplicationStore.save()
    assertTrue(Files.walk(ApplicationStore.configDir).anyMatch { Files.isRegularFile(it) && Files.readString(it).contains(url) })

    val cell = run(project, path, "print('on the outside server')")
    assertEquals("on the outside server\n", outputs(cell).single()["text"].asJsonArray.joinToString("") { it.asString })
    assertTrue(JupyterRestClient(configured).getSessions().any { it["path"].asString == "n.ipynb" })
    // Running on the configured server must not start a managed one.
    assertNull(JupyterServerService.getInstance(project).currentExecution)
  }

  @Test
  fun `a cell's outputs are written into the notebook, and run and select below goes on to a new cell`() {
    // the kernel buffers stdout and stderr apart and sends each when its own timer fires: flushing stdout fixes their order
    val path = notebook("import sys\nprint('out', flush=True)\nprint('err', file=sys.stderr)\n6 * 7",
                        "from IPython.display import HTML, display\ndisplay(HTML('<b>bold</b>'))\n1 / 0")
    val project = boot()
    val first = run(project, path, "import sys")
    assertEquals(1, first["execution_count"].asInt)
    // A text or plain-text value may be stored as one string or as a list of lines; both are
    // joined before comparing.
    assertEquals(listOf("stream" to "out\n", "stream" to "err\n", "execute_result" to "42"),
                 outputs(first).map { it["output_type"].asString to (it["text"] ?: it["data"].asJsonObject["text/plain"]).let { t -> if (t.isJsonArray) t.asJsonArray.joinToString("") { s -> s.asString } else t.asString } })
    assertEquals(listOf("stdout", "stderr"), outputs(first).take(2).map { it["name"].asString })

    val second = run(project, path, "from IPython.display", "JupyterRunCellSelectBelowAction")
    assertEquals(2, second["execution_count"].asInt)
    val (display, error) = outputs(second)
    assertEquals("display_data", display["output_type"].asString)
    assertEquals("<b>bold</b>", display["data"].asJsonObject["text/html"].asString)
    assertEquals("error" to "ZeroDivisionError", error["output_type"].asString to error["ename"].asString)
    assertTrue(error["traceback"].asJsonArray.size() > 0)
    assertEquals(3, cells(path).size)
    val editor = FileEditorManager.getInstance(project).getAllEditors(LocalFileSystem.getInstance().findFileByPath(path.toString())!!).single() as TextEditor
    assertEquals(editor.editor.document.textLength, editor.editor.caretModel.offset)
  }

  @Test
  fun `inserting a cell and running the last one with select below leave the other cells' outputs and counts alone`() {
    val path = dir.resolve("n.ipynb")
    Files.writeString(path, """
      {"cells": [
        {"cell_type": "code", "execution_count": 3, "metadata": {}, "source": "x = 6 * 7\nx",
         "outputs": [{"output_type": "execute_result", "execution_count": 3, "data": {"text/plain": "42"}, "metadata": {}}]},
        {"cell_type": "code", "execution_count": 4, "metadata": {}, "source": "1 / 0",
         "outputs": [{"output_type": "error", "ename": "ZeroDivisionError", "evalue": "division by zero", "traceback": []}]}],
       "metadata": {"kernelspec": {"display_name": "Python 3", "language": "python", "name": "python3"}}, "nbformat": 4, "nbformat_minor": 4}
    """.trimIndent())
    val project = boot()
    assertTrue(ActionVerb.run(project, "JupyterInsertCellBelowAction", path, offsetOf(project, path, "x = 6")))
    // Output counts per cell: the inserted cell sits second, with none, and the others keep
    // theirs.
    assertEquals(listOf(1, 0, 1), cells(path).map { outputs(it).size })
    run(project, path, "1 / 0", "JupyterRunCellSelectBelowAction")
    // The old 3 stays. The rerun cell gets 1 from a fresh kernel, which differs from its old 4, so
    // run() sees it. The cell added by select below has no count.
    assertEquals(listOf("3", "null", "1", "null"), cells(path).map { it["execution_count"].toString() })
    assertEquals("42", outputs(cells(path)[0]).single()["data"].asJsonObject["text/plain"].asString)
  }

  @Test
  fun `kernels start with the first run, are interrupted, and another one is chosen, fresh`() {
    val path = notebook("x = 1", "import time\ntime.sleep(60)", "print(x)")
    val project = boot()
    run(project, path, "x = 1")
    assertEquals("1\n", outputs(run(project, path, "print(x)")).single()["text"].asJsonArray.joinToString("") { it.asString })
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
    assertEquals("python3", JupyterRuntimeService.getInstance(project).getSession(virtualFile)!!.kernelName)

    // The cell sleeps longer than the interrupt needs, so the kernel is still busy when it is
    // interrupted; this run is not waited on.
    assertTrue(ActionVerb.run(project, "JupyterRunCellAction", path, offsetOf(project, path, "time.sleep")))
    assertTrue(ActionVerb.run(project, "JupyterInterruptKernelAction", path, -1))
    waitFor { outputs(cells(path)[1]).any { it["output_type"].asString == "error" } }
    assertEquals("KeyboardInterrupt", outputs(cells(path)[1]).single()["ename"].asString)

    val asked = ArrayList<String>()
    // The dialog is answered with the number the message shows in front of "Python 3 (second)".
    // The old handler is restored in the finally so later tests get the normal dialog.
    val old = Messages.setTestDialog { message ->
      asked.add(message)
      Regex("(\\d+) Python 3 \\(second\\)").find(message)!!.groupValues[1].toInt()
    }
    try {
      assertTrue(ActionVerb.run(project, "JupyterKernelManagementAction", path, -1))
    }
    finally {
      Messages.setTestDialog(old)
    }
    assertTrue(asked.single().contains("Python 3 (ipykernel)"), asked.toString())
    val kernelSpec = JsonParser.parseString(Files.readString(path)).asJsonObject.getAsJsonObject("metadata").getAsJsonObject("kernelspec")
    assertEquals("python-second" to "Python 3 (second)", kernelSpec["name"].asString to kernelSpec["display_name"].asString)
    // The chosen kernel is new, so x from the first kernel is gone.
    assertEquals("NameError", outputs(run(project, path, "print(x)")).single()["ename"].asString)
    assertEquals("python-second", JupyterRuntimeService.getInstance(project).getSession(virtualFile)!!.kernelName)
  }

  @Test
  fun `after a run the variables view lists the kernel's variables and leaves the other cells' outputs alone`() {
    val path = notebook("x = 6 * 7\nx", "d = {'a': [1, 2]}")
    val project = boot()
    run(project, path, "x = 6 * 7")
    run(project, path, "d = {'a'")
    val content = ToolWindowManager.getInstance(project).getToolWindow("Jupyter").contentManager.findContent("Variables: n.ipynb")!!
    val expected = listOf("x = {int} 42", "d = {dict} {'a': [1, 2]}")
    waitFor {
      // The tree may not exist yet, so its absence keeps the wait going.
      val tree = components(content.component).filterIsInstance<JTree>().singleOrNull()
      val root = tree?.model?.root as? TreeNode
      root != null && (0 until root.childCount).map { root.getChildAt(it).toString() } == expected
    }
    assertTrue(ToolWindowManager.getInstance(project).getToolWindow("Jupyter").isVisible)
    // Refreshing the variables must not touch the first cell's output.
    assertEquals("42", outputs(cells(path)[0]).single()["data"].asJsonObject["text/plain"].asString)
  }
}

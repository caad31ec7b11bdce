package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.util.Base64
import javafx.scene.web.WebEngine
import netscape.javascript.JSObject
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterDisplayDataOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterErrorOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterExecuteResultOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/** The script object of the preview page (notebookPreview.html), there once the page has loaded. */
private const val PREVIEW_OBJECT = "jupyterPreview"

/** The name under which the page reaches the gateway. */
private const val GATEWAY_OBJECT = "jupyterGateway"

/**
 * True when the page loaded in the engine is the preview page with its script in place.
 */
internal fun probe(engine: WebEngine): Boolean = engine.executeScript("typeof window.$PREVIEW_OBJECT === 'object'") == true

/**
 * Joins the preview page and the notebook: renders the notebook's cells (markdown as HTML, code with its outputs) into the page,
 * again on each change of the notebook, applies the settings, scrolls the page to a cell; the page reports log lines, clicked
 * links and the cell clicked (with its distance from the top of the view).
 */
internal class JupyterWebFrontendGateway(
  private val engine: WebEngine,
  private val notebook: JupyterNotebook,
  settings: JupyterSettings,
  private val log: (String) -> Unit,
  private val openLink: (String) -> Unit,
  private val scrollSource: (Int, Int) -> Unit
) {
  /** What the page calls; kept here, as the page holds it weakly. */
  val bridge = Bridge()

  init {
    (engine.executeScript("window") as JSObject).setMember(GATEWAY_OBJECT, bridge)
    handleSettingsChange(settings)
    render()
  }

  inner class Bridge {
    fun log(message: String) = this@JupyterWebFrontendGateway.log(message)

    fun openLink(url: String) = this@JupyterWebFrontendGateway.openLink(url)

    fun cellClicked(cellIndex: Int, cellDistanceFromTheTop: Int) = scrollSource(cellIndex, cellDistanceFromTheTop)
  }

  fun handleNotebookChange(@Suppress("UNUSED_PARAMETER") jupyterEvent: JupyterEvent) = render()

  fun handleSettingsChange(jupyterSettings: JupyterSettings) {
    call("showSources", jupyterSettings.showSourcesInPreview)
  }

  fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) {
    call("scrollToCell", cellIndex, cellDistanceFromTheTop)
  }

  private fun render() {
    call("render", renderNotebook(notebook))
  }

  private fun call(function: String, vararg arguments: Any) {
    engine.executeScript("window.$PREVIEW_OBJECT.$function(${arguments.joinToString(", ") { if (it is String) JsonPrimitive(it).toString() else it.toString() }})")
  }
}

/**
 * The notebook as the preview shows it: one block per cell (its index in the cells), markdown rendered, code with its prompt
 * and outputs, raw text as it is.
 */
internal fun renderNotebook(notebook: JupyterNotebook): String = buildString {
  notebook.cells.forEachIndexed { index, cell ->
    append("<div class=\"cell ${cell.cellType.name.lowercase()}\" data-cell-index=\"$index\">")
    when (cell.cellType) {
      JupyterCellType.MARKDOWN -> append("<div class=\"markdown\">").append(markdown(cell.source.toString())).append("</div>")
      JupyterCellType.RAW -> append("<pre class=\"raw\">").append(escape(cell.source.toString())).append("</pre>")
      else -> renderCode(cell)
    }
    append("</div>\n")
  }
}

private fun StringBuilder.renderCode(cell: JupyterCell) {
  val count = cell.executionCount?.toString() ?: " "
  append("<div class=\"input\"><span class=\"prompt\">In [$count]:</span><pre class=\"source\">")
    .append(escape(cell.source.toString())).append("</pre></div>")
  for (output in cell.outputs?.outputs ?: emptyList()) {
    append("<div class=\"output ${output.json["output_type"]?.asString ?: ""}\">")
    renderOutput(output)
    append("</div>")
  }
}

private fun StringBuilder.renderOutput(output: JupyterOutput) {
  when (output.outputType) {
    JupyterOutputType.STREAM -> JupyterStreamOutput(output).let {
      append("<pre class=\"stream ${escape(it.name)}\">").append(escape(it.text.joinToString(""))).append("</pre>")
    }
    JupyterOutputType.ERROR -> JupyterErrorOutput(output).let {
      append("<pre class=\"error\">").append(escape(stripAnsi("${it.ename}: ${it.evalue}\n" + it.traceback.joinToString("\n")))).append("</pre>")
    }
    JupyterOutputType.EXECUTE_RESULT -> {
      append("<span class=\"prompt\">Out[${JupyterExecuteResultOutput(output).executionCount}]:</span>")
      renderData(JupyterDisplayDataOutput(output))
    }
    JupyterOutputType.DISPLAY_DATA -> renderData(JupyterDisplayDataOutput(output))
  }
}

/** The richest form of the data bundle the preview can show. */
private fun StringBuilder.renderData(output: JupyterDisplayDataOutput) {
  val data = output.json.getAsJsonObject("data") ?: return
  fun text(type: String): String? = data[type]?.let(::joined)
  text("text/html")?.let { append("<iframe class=\"html\" sandbox=\"\" srcdoc=\"").append(escape(it)).append("\"></iframe>"); return }
  for (image in listOf("image/png", "image/jpeg")) {
    text(image)?.let { append("<img src=\"data:$image;base64,${it.trim()}\"/>"); return }
  }
  text("image/svg+xml")?.let { append("<img src=\"data:image/svg+xml;base64,${Base64.getEncoder().encodeToString(it.toByteArray(Charsets.UTF_8))}\"/>"); return }
  text("text/markdown")?.let { append(markdown(it)); return }
  text("text/plain")?.let { append("<pre class=\"text\">").append(escape(it)).append("</pre>") }
}

/** nbformat keeps multiline text either as one string or as a list of lines. */
private fun joined(element: JsonElement): String =
  if (element.isJsonArray) element.asJsonArray.joinToString("") { it.asString } else element.asString

private val markdownParser = Parser.builder().build()
private val markdownRenderer = HtmlRenderer.builder().escapeHtml(true).build()

private fun markdown(text: String): String = markdownRenderer.render(markdownParser.parse(text))

private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun stripAnsi(text: String): String = text.replace(Regex("\u001B\\[[0-9;]*m"), "")

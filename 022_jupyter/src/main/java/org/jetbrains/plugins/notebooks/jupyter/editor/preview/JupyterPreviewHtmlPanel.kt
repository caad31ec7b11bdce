/*
 * Shows a JavaFX web view preview of a Jupyter notebook next to its source editor and keeps the
 * two in step. The constructor loads an HTML page and waits for the load worker to succeed. A
 * probe then decides whether to build the gateway, reload the page, or give up and show an error
 * page. Once the gateway exists, it receives notebook and settings changes and calls back to
 * scroll the source editor. Caret moves, editor scrolling and color scheme changes go the other
 * way: they highlight the current cell in the source and scroll the preview.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.javafx.JavaFxHtmlPanel
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Font
import java.lang.invoke.MethodHandles
import java.net.URL
import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.concurrent.Worker
import javafx.scene.text.FontSmoothingType
import javafx.scene.web.WebView
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.IndexedCell
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.SELECTED_CELL
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterPreviewHtmlPanel(
  val project: Project,
  val editor: TextEditor,
  jupyterNotebook: JupyterNotebook
) : JavaFxHtmlPanel(), JupyterPreview {
  /**
   * Assigned only in initPreview, after the page loads and the probe passes, so reading it any
   * earlier throws.
   */
  internal lateinit var jupyterWebFrontendGateway: JupyterWebFrontendGateway

  override fun getJComponent(): JComponent {
    return component
  }

  /**
   * Multiplier for pixel distances reported by the preview. It is 1 outside presentation mode;
   * inside it, the value is the JBUI font scale for the presentation font size.
   */
  internal val scaleFactor: Float
    get() = if (UISettings.getInstance().presentationMode) {
      JBUI.getFontScale(UISettings.getInstance().presentationModeFontSize.toFloat())
    } else 1f

  private fun subscribeToEditorColorManager() {
    project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
      override fun globalSchemeChange(scheme: EditorColorsScheme?) {
        // Re-highlights the caret's cell so the highlighters pick up the new SELECTED_CELL colors.
        // A caret outside every cell leaves the editor unchanged.
        val cellUnderCaret = getIndexedJupyterCellByOffset(project, editor, editor.editor.logicalPositionToOffset(editor.editor.caretModel.primaryCaret.logicalPosition))
        if (cellUnderCaret == null) return

        highlightCell(editor, cellUnderCaret)
      }
    })
  }

  override fun getStyle(isDarcula: Boolean): URL =
    (if (isDarcula) "/templates/css/jupyter-darcula.css" else "/templates/css/jupyter-intellij.css").let(javaClass::getResource)

  /**
   * Called only from the worker listener after a successful probe. The last gateway argument turns
   * a cell index and its pixel distance from the top of the preview into a scroll of the source
   * editor.
   */
  private fun initPreview(webView: WebView, jupyterNotebook: JupyterNotebook) {
    val webEngine = webView.engine
    val gateway = JupyterWebFrontendGateway(
      webEngine,
      jupyterNotebook,
      JupyterSettings.getInstance(),
      JupyterPreviewHtmlPanelInitPreviewClosure(LOG),
      JupyterPreviewHtmlPanelInitPreviewClosure2,
      { cellIndex: Int, cellDistanceFromTheTop: Int -> scrollSourceEditor(project, editor, cellIndex, cellDistanceFromTheTop) }
    )
    jupyterWebFrontendGateway = gateway

    // The notebook change listener and the settings subscription are registered here, so they
    // exist only once the page is ready and the gateway is assigned.
    jupyterNotebook.addJupyterChangeListener(JupyterPreviewHtmlPanelInitPreviewClosure4(this))

    ApplicationManager.getApplication().messageBus.connect(this)
      .subscribe(JUPYTER_SETTINGS_TOPIC, JupyterPreviewHtmlPanelInitPreviewInlinedApplyLambda1(this))
  }

  private fun addCaretListener(editor: TextEditor) {
    editor.editor.caretModel.addCaretListener(JupyterPreviewHtmlPanelAddCaretListenerClosure(this, editor), this)
  }

  private fun addScrollingListener(editor: TextEditor) {
    editor.editor.scrollingModel.addVisibleAreaListener(object : VisibleAreaListener {
      override fun visibleAreaChanged(e: VisibleAreaEvent) {
        // Events can still arrive after the editor is disposed, so the handler stops early.
        if (editor.editor.isDisposed) {
          return
        }

        val component = editor.editor.contentComponent
        // Only scrolls made while the source editor has focus are forwarded. This keeps scrolls
        // applied by scrollSourceEditor while focus is elsewhere from being sent back to the
        // preview.
        if (component.isFocusOwner) {
          scrollPreview(project, editor, e.editor.caretModel.currentCaret.logicalPosition)
        }
      }
    })
  }

  /**
   * The offset and the viewport top are captured before the transaction is submitted, so the
   * queued work uses values from the moment of the event. Editors without a file are ignored.
   */
  internal fun scrollPreview(project: Project, editor: TextEditor, caretPosition: LogicalPosition) {
    val offset = editor.editor.logicalPositionToOffset(caretPosition)
    val editorY = editor.editor.scrollingModel.visibleArea.location.y

    val virtualFile = editor.file ?: return

    TransactionGuard.submitTransaction(JupyterPreviewHtmlPanelScrollPreviewClosure, JupyterPreviewHtmlPanelScrollPreviewClosure2(this, editor, project, offset, editorY))
  }

  private fun scrollSourceEditor(project: Project, editor: TextEditor, cellIndex: Int, cellDistanceFromTheTop: Int) {
    val virtualFile = editor.file ?: return

    TransactionGuard.submitTransaction(JupyterPreviewHtmlPanelScrollSourceEditorClosure, object : Runnable {
      override fun run() {
        if (editor.editor.isDisposed) {
          return
        }

        val documentManager = PsiDocumentManager.getInstance(project)
        // The document is committed so the PSI cells match the current text before they are looked
        // up by index.
        documentManager.commitDocument(editor.editor.document)

        val indexedCell = getIndexedCell(project, editor, cellIndex)
        if (indexedCell != null) {
          highlightCell(editor, indexedCell)
          if (JupyterSettings.getInstance().autoscrollToSource) {
            // For example, a distance of 100 at a scale factor of 1.5 becomes 150, so the cell
            // start lands 150 pixels below the top of the viewport.
            scrollToCell(editor, indexedCell.cell, (cellDistanceFromTheTop * scaleFactor).toInt())
          }
        }
      }
    })
  }

  /**
   * The third IndexedCell argument marks the last cell: with 5 cells, index 4 gives true and index
   * 3 gives false.
   */
  private fun getIndexedCell(project: Project, editor: TextEditor, caretCellIndex: Int): IndexedCell? {
    val cells = getCells(project, editor) ?: return null
    return IndexedCell(
      caretCellIndex,
      cells[caretCellIndex],
      caretCellIndex == cells.size - 1
    )
  }

  private fun scrollToCell(editor: TextEditor, psiCell: JupyterCell, cellDistanceFromTheTop: Int) {
    // Scrolling to yPos minus the distance puts the cell's start that many pixels below the
    // viewport top, matching its place in the preview.
    val yPos = editor.editor.offsetToXY(psiCell.textOffset).y

    editor.editor.scrollingModel.scrollVertically(yPos - cellDistanceFromTheTop)
  }

  internal fun highlightCell(
    editor: TextEditor,
    indexedCell: IndexedCell,
  ) {
    val startOffset = indexedCell.cell.textRange.startOffset
    // The end offset is exclusive. Stepping back one keeps a range that ends at the start of the
    // next line from pulling that line into LINES_IN_RANGE highlighting.
    val endOffset = indexedCell.cell.textRange.endOffset.dec()

    val jcEditor = editor.editor
    // Clear all previously added highlighters
    jcEditor.markupModel.removeAllHighlighters()

    // After removal, this method adds at most two highlighters: a fill and a gutter mark.
    val cellColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).foregroundColor
    val cellBgColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).backgroundColor

    // Each part is independent: a missing scheme color or a disabled setting skips only that part.
    if (cellBgColor != null && JupyterSettings.getInstance().fillSelectedCellInSourceView) fillCellArea(jcEditor, startOffset, endOffset, cellBgColor)

    if (cellColor != null && JupyterSettings.getInstance().addGutterMarkForSelectedCellInSourceView) addMarkInGutter(jcEditor, startOffset, endOffset, cellColor)
  }

  private fun fillCellArea(editor: Editor, startOffset: Int, endOffset: Int, color: Color) {
    // Only the background color is set, so the cell text keeps its own foreground.
    val textAttributes = TextAttributes(null, color, null, EffectType.ROUNDED_BOX, Font.PLAIN)

    // Fill the background of the cell.
    editor.markupModel.addRangeHighlighter(
      startOffset,
      endOffset,
      3001,
      textAttributes,
      HighlighterTargetArea.LINES_IN_RANGE
    )
  }

  private fun addMarkInGutter(jcEditor: Editor, startOffset: Int, endOffset: Int, color: Color) {
    // Add a mark in the gutter.
    val deepness = 0
    val thickness = 1
    // A highlighter with no text attributes at layer 0 only carries the gutter renderer for the
    // cell's lines.
    jcEditor.markupModel.addRangeHighlighter(
      startOffset,
      endOffset,
      0,
      null,
      HighlighterTargetArea.LINES_IN_RANGE
    ).apply {
      lineMarkerRenderer = JupyterPreviewHtmlPanelAddMarkInGutterInlinedApplyLambda1(color, thickness, deepness)
    }
  }

  private val workerStateListener = object : ChangeListener<Worker.State> {
    // Counts reloads over the panel's whole life and is never reset.
    private var reloadCount = 0

    override fun changed(observable: ObservableValue<out Worker.State>?, oldValue: Worker.State?, newValue: Worker.State?) {
      assert(Platform.isFxApplicationThread()) {
        "State listener is accessed not from JavaFX application thread"
      }

      if (newValue == Worker.State.SUCCEEDED) {
        val webView = getWebViewGuaranteed()
        val engine = webView.engine

        // The gateway is built only when probe(engine) returns true for the loaded page.
        if (probe(engine)) {
          initPreview(getWebViewGuaranteed(), jupyterNotebook)
        }
        else {
          // Starting from 0 with a test of <= 30, up to 31 reloads happen. At reloadCount 30 one
          // more reload runs, the count becomes 31, and the next failure takes the error branch.
          if (reloadCount <= 30) {
            val webView = getWebViewGuaranteed()
            webView.engine.reload()
            reloadCount++
          }
          else {
            LOG.error("Maximum reload count \"30\" for the Jupyter preview is exceeded, but the page is still not loaded")
            val webView = getWebViewGuaranteed()
            // The listener is removed before the error page loads, so that page's own SUCCEEDED
            // state does not re-enter this handler.
            webView.engine.loadWorker.stateProperty().removeListener(this)
            webView.engine.load(JupyterPreviewHtmlPanel::class.java.getResource("/templates/error.html").toExternalForm())
          }
        }
      }
    }
  }

  init {
    // Web view setup runs on the JavaFX platform once it is available. The color subscription
    // below runs straight away on the calling thread and touches only the source editor, not the
    // gateway.
    runInPlatformWhenAvailable {
      getWebViewGuaranteed().apply {
        fontSmoothingTypeProperty().value = FontSmoothingType.LCD

        val webEngine = engine
        webEngine.load(JupyterPreviewHtmlPanel::class.java.getResource("/templates/notebookPreview.html").toExternalForm())

        webEngine.loadWorker.stateProperty().addListener(workerStateListener)
        val editor = editor
        addCaretListener(editor)

        addScrollingListener(editor)
      }
    }
    subscribeToEditorColorManager()
  }

  override fun dispose() {
    // Removal goes through the platform, like registration, so the web view is reached from the
    // same place it was set up.
    runInPlatformWhenAvailable {
      getWebViewGuaranteed().engine.loadWorker.stateProperty().removeListener(workerStateListener)
    }
    super.dispose()
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}

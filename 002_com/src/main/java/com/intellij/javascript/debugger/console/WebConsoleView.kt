/*
 * A debugger console panel that shows a scrollable, filterable and searchable message history
 * above a single input editor. Output calls such as print, startMessage, traces and repeat counts
 * do not touch the history view directly; they queue Runnables in a concurrent queue, and one
 * coalesced FlushRequest, run later by a Swing-thread Alarm, drains the queue, merges adjacent
 * print tasks and hands them to the history view in a single batch. Input goes the other way:
 * prepareExecuteAction reads the input document, echoes it with syntax highlighting into the
 * history and can erase it. MessageBuilder records the parts of a structured message (indents,
 * groups, ANSI- and URL-filtered text, stack traces, links, inspectable values) as tasks that are
 * later replayed against a ConsolePrinter.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ExecutionBundle
import com.intellij.execution.console.ConsoleExecutionEditor
import com.intellij.execution.console.LanguageConsoleImpl.Helper
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.icons.AllIcons.RunConfigurations
import com.intellij.ide.highlighter.HighlighterFactory
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.idea.ActionsBundle
import com.intellij.injected.editor.EditorWindow
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.border.CustomLineBorder
import com.intellij.util.Alarm
import com.intellij.util.DocumentUtil
import com.intellij.util.IconUtil
import com.intellij.util.SystemProperties
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator.XEvaluationCallback
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import gnu.trove.THashSet
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Point
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import javax.naming.OperationNotSupportedException
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

class WebConsoleView(val helper: Helper, val debugProcess: JavaScriptDebugProcess<*>) : JPanel(BorderLayout()), LanguageConsoleView, WebConsole {
  /**
   * Delay in milliseconds before queued output is flushed, read from the "console.flush.delay.ms"
   * system property with 200 as default; user input ignores it and flushes at once.
   */
  private val DEFAULT_FLUSH_DELAY = SystemProperties.getIntProperty("console.flush.delay.ms", 200)

  private val consoleExecutionEditor = ConsoleExecutionEditor(helper)
  private val executionPanel: JPanel = JPanel(BorderLayout())
  internal val settings = WebConsoleViewSettings()

  private val historyView: WebConsoleHistoryView = WebConsoleHistoryView(helper.project, settings)

  /**
   * Runs on the Swing thread and has this view as its disposable parent, so every history-view
   * change scheduled through it happens on the UI thread and stops once the view is disposed.
   */
  private val swingAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, this)
  /**
   * Pending flush requests, guarded by its own monitor. FlushRequest instances are all equal, so
   * this set holds at most one, which is what makes addFlushRequest coalesce repeated calls.
   */
  private val currentRequests = THashSet<Runnable>()
  /**
   * Deferred history work, filled from any thread and drained only by flushDeferred; queue order
   * is the order messages appear in.
   */
  private val deferredTasks = ConcurrentLinkedQueue<Runnable>()

  private var searchSession: WebConsoleSearchSession? = null

  /**
   * Removes the old header before adding the new one at NORTH, so only one header sits there;
   * revalidate and repaint are needed because a visible container's children changed.
   */
  var headerComponent: Component? = null
    set(header) {
      if (field != null) {
        remove(field)
      }

      if (header != null) {
        add(header, BorderLayout.NORTH)
      }

      revalidate()
      repaint()

      field = header
    }

  companion object {
    private const val INDENT = "  "
    /**
     * One UrlFilter shared by every view; applyUrlFilter uses it to find links inside printed
     * text.
     */
    val urlFilter = UrlFilter()
  }

  init {
    // The helper must set up the editor before initComponent builds the component around it.
    helper.setupEditor(consoleExecutionEditor.editor)
    consoleExecutionEditor.initComponent()

    consoleExecutionEditor.setPrompt(null)

    add(historyView.component, BorderLayout.CENTER)
    add(executionPanel, BorderLayout.SOUTH)
    executionPanel.add(consoleExecutionEditor.component)
    val icon = AllIcons.Debugger.PromptInput
    // The prompt icon is sized from the current editor's color scheme, including font size and
    // line spacing.
    val iconHolder = IconHolder(icon, consoleExecutionEditor.currentEditor.colorsScheme)
    executionPanel.add(iconHolder, BorderLayout.WEST)

    executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)

    val scheme = EditorColorsManager.getInstance().globalScheme
    background = scheme.defaultBackground

    // The connection has this view as parent, so the color-scheme listener is unsubscribed when
    // the view is disposed.
    project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, ColorSchemeChangeListener(this, iconHolder))

    historyView.addKeyListener(HistoryKeyAdapter(this))

    // Registering both children ties their disposal to this view.
    Disposer.register(this, consoleExecutionEditor)
    Disposer.register(this, historyView)
  }

  internal val borderColor: Color
    get() = if (UIUtil.isUnderDarcula()) Color(58, 58, 58) else Color(240, 240, 240)

  override fun getComponent(): JComponent = this

  override fun clear() {
    // Queued tasks and pending flushes are dropped first, so output printed before the clear is
    // discarded rather than flushed after it.
    deferredTasks.clear()
    cancelAllFlushRequests()

    // The history itself is cleared through the alarm, so it happens on the Swing thread.
    swingAlarm.addRequest(Runnable { historyView.clear() }, 0)
  }

  private fun cancelAllFlushRequests() {
    // Clearing the set and cancelling the alarm under the same lock used by addFlushRequest keeps
    // them consistent; if a request stayed in the set after its alarm entry was cancelled,
    // addFlushRequest would reject every later request and nothing would flush again. Cancelling
    // the alarm also drops any pending search or scroll requests.
    synchronized(currentRequests) {
      currentRequests.clear()
      swingAlarm.cancelAllRequests()
    }
  }

  override fun scrollTo(offset: Int) {
    throw UnsupportedOperationException()
  }

  override fun attachToProcess(processHandler: ProcessHandler?) {
    throw UnsupportedOperationException()
  }

  override fun setOutputPaused(value: Boolean) {
    throw UnsupportedOperationException()
  }

  override fun isOutputPaused() = false

  /**
   * True while queued tasks have not yet been flushed into the history view.
   */
  override fun hasDeferredOutput() = deferredTasks.size > 0

  override fun performWhenNoDeferredOutput(runnable: Runnable) {
  }

  override fun setHelpId(helpId: String) {
    throw UnsupportedOperationException()
  }

  override fun addMessageFilter(filter: Filter) {
    throw UnsupportedOperationException()
  }

  override fun printHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    // SOURCE links point at source code; printMessageHyperlink below makes the same token with
    // MESSAGE as the link type.
    printToken(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, LinkType.SOURCE))
  }

  fun printMessageHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    printToken(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, LinkType.MESSAGE))
  }

  /**
   * Always 1, so ClearAllAction, which checks contentSize > 0, is always enabled.
   */
  override fun getContentSize() = 1

  override fun createConsoleActions(): Array<AnAction> {
    // The search action is not in the returned toolbar actions; it is reached only through the
    // Find shortcut registered on this panel, with this view as its disposable parent.
    SoftWrapsAction()

    val searchAction = SearchAction()
    searchAction.registerCustomShortcutSet(component, this)

    return arrayOf(ScrollToTheEndToolbarAction(historyView), ClearAllAction(this), FilterAction())
  }

  override fun getPreferredFocusableComponent() = component

  override fun canPause() = false

  override fun allowHeavyFilters() {
    throw UnsupportedOperationException()
  }

  internal fun historyView(): WebConsoleHistoryView = historyView

  override fun print(text: String, contentType: ConsoleViewContentType) {
    print(text, contentType, null)
  }

  fun print(text: String, contentType: ConsoleViewContentType, style: String?) {
    // a zero-width non-joiner marks the start of an evaluation result
    if (text == "\u200c") {
      startMessage(MessageType.EVAL_OUT, contentType)
    } else {
      // Any other text, including empty text, is queued as one token carrying the optional style.
      printToken(TokenInfo(text, contentType, userStyle = style))
    }
  }

  override fun getProject(): Project = helper.project

  override fun getTitle(): String {
    return helper.title
  }

  override fun setTitle(title: String?) {
    helper.title = title
  }

  override fun getFile(): PsiFile {
    return helper.file
  }

  override fun getVirtualFile(): VirtualFile {
    return consoleExecutionEditor.virtualFile
  }

  override fun getCurrentEditor(): EditorEx {
    return consoleExecutionEditor.currentEditor
  }

  override fun getConsoleEditor(): EditorEx {
    return consoleExecutionEditor.editor
  }

  override fun getEditorDocument(): Document {
    return helper.document
  }

  override fun getHistoryViewer(): EditorEx {
    throw OperationNotSupportedException()
  }

  override fun getLanguage(): Language {
    return file.language
  }

  override fun setLanguage(language: Language) {
    helper.language = language
    // The helper is asked for its file again right after the language is set.
    helper.getFileSafe()
  }

  override fun getPrompt(): String? {
    return consoleExecutionEditor.prompt
  }

  override fun getPromptAttributes(): ConsoleViewContentType {
    return consoleExecutionEditor.promptAttributes
  }

  override fun setPromptAttributes(textAttributes: ConsoleViewContentType) {
    consoleExecutionEditor.setPromptAttributes(textAttributes)
  }

  override fun setPrompt(prompt: String?) {
    consoleExecutionEditor.setPrompt(prompt)
  }

  override fun setInputText(inputText: String) {
    // Line separators are normalized, and the write runs as an undo-transparent action, so
    // replacing the input does not become an undo step for the user.
    DocumentUtil.writeInRunUndoTransparentAction { consoleExecutionEditor.document.setText(StringUtil.convertLineSeparators(inputText)) }
  }

  override fun setConsoleEditorEnabled(consoleEditorEnabled: Boolean) {
    // Returns early when the state is unchanged, so the file is closed only on a real switch to
    // enabled.
    if (isConsoleEditorEnabled == consoleEditorEnabled) {
      return
    }

    if (consoleEditorEnabled) {
      FileEditorManager.getInstance(helper.project).closeFile(helper.virtualFile)
    }
    // The panel's visibility is the enabled state; isConsoleEditorEnabled reads it back.
    executionPanel.isVisible = consoleEditorEnabled
  }

  override fun isConsoleEditorEnabled(): Boolean {
    return executionPanel.isVisible
  }

  override fun setEditable(editable: Boolean) {
    consoleExecutionEditor.setEditable(editable)
  }

  override fun isEditable(): Boolean {
    return consoleExecutionEditor.isEditable
  }

  /**
   * Takes the whole input. With addToHistory it echoes the text, erasing it if clearInput is set;
   * with only clearInput it empties the input; with neither, the text is just selected so the next
   * keystroke replaces it. Example: input "1+1" with addToHistory=true and clearInput=false
   * selects 0..3, echoes "1+1", keeps it and returns "1+1". The returned text is always read
   * before any erase.
   */
  fun prepareExecuteAction(addToHistory: Boolean, clearInput: Boolean): String {
    val editor = currentEditor
    val document = editor.document
    val text = document.text
    val range = TextRange(0, document.textLength)

    if (!clearInput) {
      editor.selectionModel.setSelection(range.startOffset, range.endOffset)
    }

    if (addToHistory) {
      addToHistoryInner(range, editor, clearInput)
    } else if (clearInput) {
      setInputText("")
    }
    return text
  }

  protected fun addToHistoryInner(textRange: TextRange, editor: EditorEx, erase: Boolean): String {
    // Must run on the event dispatch thread.
    ApplicationManager.getApplication().assertIsDispatchThread()
    // The echo reads the text from the editor range, so it has to happen before the erase runnable
    // changes the document.
    val query = addTextRangeToHistory(textRange, editor)
    if (erase) {
      val runnable = EraseInputRunnable(editor, textRange)
      DocumentUtil.writeInRunUndoTransparentAction(runnable)
    }
    // Scrolling is scheduled on the alarm, so it runs after the echoed input is queued.
    scrollToEnd()
    return query
  }

  private fun scrollToEnd() {
    swingAlarm.addRequest(Runnable {
      historyView.scrollToEnd()
    }, 0)
  }

  fun printWithHighlighting(inputEditor: Editor, textRange: TextRange): String {
    val text: String
    val highlighter: EditorHighlighter
    // For an injected-language editor window, the highlighter is built from the injected file and
    // the global scheme and fed the unescaped injected text, and the range is cut from that text
    // instead of the host document.
    if (inputEditor is EditorWindow) {
      val file = inputEditor.injectedFile
      highlighter = HighlighterFactory.createHighlighter(file.virtualFile, EditorColorsManager.getInstance().globalScheme, project)
      val fullText = InjectedLanguageUtil.getUnescapedText(file, null, null)
      highlighter.setText(fullText)
      text = textRange.substring(fullText)
    } else {
      text = inputEditor.document.getText(textRange)
      highlighter = (inputEditor as EditorEx).highlighter
    }
    // Only lexer-based highlighters give a syntax highlighter for per-token coloring; any other
    // kind falls back to plain USER_INPUT text.
    val syntax = (highlighter as? LexerEditorHighlighter)?.syntaxHighlighter

    // The EVAL_IN message is queued before the text, so the echoed tokens belong to it; USER_INPUT
    // tokens are flushed with no delay.
    startMessage(MessageType.EVAL_IN, ConsoleViewContentType.USER_INPUT)
    if (syntax != null) {
      ConsoleViewUtil.printWithHighlighting(this, text, syntax)
    } else {
      print(text, ConsoleViewContentType.USER_INPUT)
    }
    return text
  }

  fun addTextRangeToHistory(textRange: TextRange, inputEditor: EditorEx): String {
    return printWithHighlighting(inputEditor, textRange)
  }

  override fun increaseLastMessageRepeatCount() {
    // Queued like output, so the count changes only after the prints queued before it have been
    // shown.
    deferredTasks.add(Runnable { historyView.increaseLastMessageRepeatCount() })
    addFlushRequest(DEFAULT_FLUSH_DELAY, FlushRequest())
  }

  override fun getMessageBuilder(): ConsoleMessageBuilder {
    // Each call returns a new builder bound to this view and the debugger.
    return MessageBuilder(debugProcess)
  }

  internal fun printToken(tokenInfo: TokenInfo) {
    deferredTasks.add(PrintRunnable(tokenInfo))

    // User input flushes at once, other output waits so bursts batch. Example: fifty log lines
    // within 200 ms share one pending FlushRequest and reach the history in one batch. A
    // zero-delay request does not shorten an already pending delayed one, because the set rejects
    // the equal request.
    val timeout = if (tokenInfo.contentType == ConsoleViewContentType.USER_INPUT) 0 else DEFAULT_FLUSH_DELAY
    addFlushRequest(timeout, FlushRequest())
  }

  private fun addFlushRequest(delay: Int, request: FlushRequest) {
    synchronized(currentRequests) {
      // add returns false while an equal request is pending, so the alarm gets at most one
      // request; a disposed alarm gets none.
      if (!swingAlarm.isDisposed && currentRequests.add(request)) {
        swingAlarm.addRequest(request, delay)
      }
    }
  }

  private fun flushDeferred() {
    val tasks = ArrayList<Runnable>()
    // Drains until poll returns null. Example: the queue [print a, print b, startMessage, print c]
    // becomes [print(a,b), startMessage, print(c)].
    do {
      val task = deferredTasks.poll()
      // consecutive print tasks are merged into one
      while (task is PrintRunnable && deferredTasks.peek() is PrintRunnable) {
        task.appendTokens((deferredTasks.poll() as PrintRunnable).tokens)
      }
      if (task != null) {
        tasks.add(task)
      }
    } while (task != null)

    // Runs on the Swing thread, because only the alarm calls this; all collected tasks go to the
    // history view in one batch.
    historyView.runInBatch(FlushDeferredTasks(tasks))
  }

  override fun dispose() {
    // Pending flushes and queued tasks are dropped so nothing is flushed into the removed history
    // view.
    swingAlarm.cancelAllRequests()
    deferredTasks.clear()

    remove(historyView.component)

    // The helper's file is closed only while the project is still open and the file is open in an
    // editor.
    if (project.isOpen) {
      val fileEditorManager = FileEditorManager.getInstance(helper.project)
      if (fileEditorManager.isFileOpen(helper.virtualFile)) {
        fileEditorManager.closeFile(helper.virtualFile)
      }
    }

  }

  private fun showFiltersPopup() {
    val filterForm = WebConsoleFilterForm()
    // The form starts from the current settings; each change is applied to the history view at
    // once, and a reset clears the history filters and then reloads the form from the settings.
    filterForm.reset(settings)
    filterForm.addListener(object : WebConsoleFilterForm.FilterListener {
      override fun filtersChanged() {
        historyView.updateFromFilterSettingsUI(filterForm)
      }

      override fun filtersResetRequested() {
        historyView.resetAllFilters()
        filterForm.reset(settings)
      }
    })
    createAndShowPopup(JSDebuggerBundle.message("js.console.filter.title"), filterForm.mainPanel)
  }

  private fun createAndShowPopup(title: String, jPanel: JPanel) {
    // The popup is anchored at the top-left of the panel's visible area in screen coordinates;
    // locationOnScreen requires the panel to be showing.
    val visibleRect = getComponent().visibleRect
    val topLeft = Point(getComponent().locationOnScreen.x + visibleRect.x, getComponent().locationOnScreen.y + visibleRect.y)
    JBPopupFactory.getInstance()
      .createComponentPopupBuilder(jPanel, null)
      .setProject(getProject())
      .setTitle(title)
      .setMovable(true)
      .setRequestFocus(true)
      .createPopup()
      .show(RelativePoint.fromScreen(topLeft))
  }

  fun getEvaluationCallback(process: JavaScriptDebugProcess<*>, successHandler: Runnable? = null, errorHandler: ((String) -> Unit)? = null): XEvaluationCallback {
    // The callback reports evaluation results and errors to this view, calling the optional
    // handlers.
    return EvaluationCallback(this, errorHandler, successHandler, process)
  }

  internal fun selectPrevFindResult() {
    // Find operations go through the alarm so the history view is touched only on the Swing
    // thread.
    swingAlarm.addRequest(Runnable { historyView.selectPrevFindItem() }, 0)
  }

  internal fun selectNextFindResult() {
    swingAlarm.addRequest(Runnable { historyView.selectNextFindItem() }, 0)
  }

  internal fun findText(text: String, caseSensitive: Boolean): AsyncPromise<Boolean> {
    val result = AsyncPromise<Boolean>()
    // The history view completes the returned promise once the search has run.
    swingAlarm.addRequest(Runnable { historyView.findText(text, caseSensitive, result) }, 0)
    return result
  }

  internal fun searchSessionStopped() {
    // Cleared so the next SearchAction opens a new session.
    searchSession = null
  }

  fun startMessage(type: MessageType, contentType: ConsoleViewContentType, source: String? = null) {
    // The level and source classes are computed when the task runs during a flush. Example:
    // LOG_WARNING_OUTPUT with source "Network" gives "level-warning" and "source-network";
    // ERROR_OUTPUT with no source gives "level-error" and "source-default".
    deferredTasks.add(Runnable {
      val level = "level-" + when (contentType) {
        ConsoleViewContentType.LOG_ERROR_OUTPUT, ConsoleViewContentType.ERROR_OUTPUT -> "error"
        ConsoleViewContentType.LOG_WARNING_OUTPUT -> "warning"
        ConsoleViewContentType.LOG_INFO_OUTPUT -> "info"
        ConsoleViewContentType.LOG_DEBUG_OUTPUT -> "debug"
        else -> "log"
      }
      val src = "source-" + (source?.toLowerCase() ?: "default")
      historyView.startMessage(type, level, src)
    })
  }

  fun startTrace() {
    // Trace start and end markers are queued, so they stay in order with the frame lines printed
    // between them.
    deferredTasks.add(Runnable { historyView.startTrace() })
  }

  fun endTrace() {
    deferredTasks.add(Runnable { historyView.endTrace() })
  }

  /**
   * One piece of output: text, its content type, optional pre-colored text and an optional style
   * string passed through to the history view.
   */
  open class TokenInfo(var text: String, val contentType: ConsoleViewContentType, val coloredText: SimpleColoredText? = null, val userStyle: String? = null)

  class Variable(text: String, contentType: ConsoleViewContentType, val variable: XDebuggerTreeNode, coloredText: SimpleColoredText? = null) :
      TokenInfo(text, contentType, coloredText)

  class HyperLink(text: String, contentType: ConsoleViewContentType, val hyperlink: HyperlinkInfo?, val linkType: LinkType) : TokenInfo(text, contentType)

  enum class LinkType { BROWSER, SOURCE, MESSAGE }

  /**
   * Paints the prompt icon in the scheme background, scaled to the console font and centered
   * vertically within one console line.
   */
  class IconHolder(val icon: Icon, var scheme: EditorColorsScheme) : JComponent() {
    private var scaledIcon: Icon

    init {
      scaledIcon = scaleIcon(scheme)
    }

    /**
     * Stores the new scheme and rescales the icon from it, so size and background follow scheme
     * changes.
     */
    fun updateScheme(colorsScheme: EditorColorsScheme) {
      scheme = colorsScheme
      scaledIcon = scaleIcon(colorsScheme)
    }

    private fun scaleIcon(colorsScheme: EditorColorsScheme) = IconUtil.scaleByFont(icon, this, colorsScheme.consoleFontSize.toFloat())

    override fun paint(g: Graphics) {
      val clip = g.clipBounds
      g.color = scheme.defaultBackground
      g.fillRect(clip.x, clip.y, clip.width, clip.height)

      // Example: font height 16 and line spacing 1.2 give a line height of 19 (truncated); with a
      // 12-pixel icon, y = 19/2 - 12/2 = 9 - 6 = 3.
      scaledIcon.paintIcon(null, g, 0, lineHeight / 2 - scaledIcon.iconHeight / 2)
    }

    override fun getPreferredSize() = Dimension(scaledIcon.iconWidth, lineHeight)

    val lineHeight: Int
      get() {
        val fontMetrics = fontMetrics
        return (fontMetrics.height * scheme.consoleLineSpacing).toInt()
      }

    val fontMetrics: FontMetrics
      get() = getFontMetrics(scheme.getFont(EditorFontType.CONSOLE_PLAIN))

  }

  /**
   * Takes its text, icon and shortcut from the editor's soft-wrap action and keeps the history
   * view and the input editor in the same wrap state; each side is written only if it differs.
   */
  inner class SoftWrapsAction : ToggleAction() {
    init {
      copyFrom(ActionManager.getInstance().getAction(IdeActions.ACTION_EDITOR_USE_SOFT_WRAPS))
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      return historyView.useSoftWraps
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      if (historyView.useSoftWraps != state) {
        historyView.useSoftWraps = state
      }

      if (consoleExecutionEditor.editor.settings.isUseSoftWraps != state) {
        consoleExecutionEditor.editor.settings.isUseSoftWraps = state
      }
    }
  }

  /**
   * Reuses the Find action's presentation and shortcut. A new session is created only when none is
   * open; searchSessionStopped clears it.
   */
  inner class SearchAction : AnAction() {
    init {
      copyFrom(ActionManager.getInstance().getAction(IdeActions.ACTION_FIND))
    }

    override fun actionPerformed(e: AnActionEvent) {
      if (searchSession == null) {
        searchSession = WebConsoleSearchSession(this@WebConsoleView, project)
      }
    }
  }

  /**
   * Holds a growable token list so flushDeferred can merge consecutive prints into one history
   * flush.
   */
  private inner class PrintRunnable(token: TokenInfo) : Runnable {
    val tokens = arrayListOf(token)

    override fun run() {
      historyView.flush(tokens)
    }

    fun appendTokens(t: List<TokenInfo>) {
      tokens.addAll(t)
    }
  }

  /**
   * The toggled look shows whether any filter is currently applied, rechecked on every update.
   */
  inner class FilterAction : DumbAwareAction(JSDebuggerBundle.message("js.console.filter.popup"), null, AllIcons.General.Filter), Toggleable {
    override fun update(e: AnActionEvent) {
      e.presentation.putClientProperty(Toggleable.SELECTED_PROPERTY, settings.areFiltersApplied())
    }

    override fun actionPerformed(e: AnActionEvent) {
      showFiltersPopup()
    }
  }

  /**
   * Clears through the view, so queued and pending output is dropped as well as the shown history.
   */
  class ClearAllAction(private val consoleView: WebConsoleView) : DumbAwareAction(ExecutionBundle.message("clear.all.from.console.action.name"), "Clear the contents of the console", AllIcons.Actions.GC) {
    override fun update(e: AnActionEvent) {
      val presentation = e.presentation
      presentation.isEnabled = consoleView.contentSize > 0
    }

    override fun actionPerformed(e: AnActionEvent) {
      consoleView.clear()
    }
  }

  /**
   * The selected state mirrors whether the history view sticks to its end when new output arrives.
   */
  class ScrollToTheEndToolbarAction(private val historyView: WebConsoleHistoryView) : ToggleAction(), DumbAware {
    override fun isSelected(e: AnActionEvent): Boolean {
      return historyView.isStickToEnd()
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      historyView.setStickToEnd(state)
    }

    init {
      val text = ActionsBundle.message("action.EditorConsoleScrollToTheEnd.text")
      templatePresentation.description = text
      templatePresentation.text = text
      templatePresentation.icon = RunConfigurations.Scroll_down
    }
  }

  private inner class FlushRequest : Runnable {
    override fun run() {
      // The request is removed before the flush, so output printed while the queue is drained
      // schedules a new one.
      synchronized(currentRequests) {
        currentRequests.remove(this)
      }
      doRun()
    }

    protected fun doRun() {
      flushDeferred()
    }

    // all flush requests are equal, so at most one is pending at a time
    override fun equals(other: Any?): Boolean {
      return this === other || other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
      return javaClass.hashCode()
    }
  }

  /**
   * EVAL_IN marks echoed input, EVAL_OUT an evaluation result and LOG other messages.
   */
  enum class MessageType { EVAL_IN, EVAL_OUT, LOG }

  /**
   * Every builder call appends a task to tasks; nothing reaches the view until print replays those
   * tasks, in order, against a ConsolePrinter.
   */
  inner class MessageBuilder(debugProcess: JavaScriptDebugProcess<*>) : ConsoleMessageBuilder(this@WebConsoleView, debugProcess) {
    override fun startMessage(contentType: ConsoleViewContentType, source: String?) {
      tasks.add(StartMessageTask(this, contentType, source))
    }

    override fun endMessage() {
    }

    override fun printIndent() {
      tasks.add(PrintIndentTask(this))
    }

    fun doPrintIndent(printer: ConsolePrinter) {
      // Prints INDENT once per indent level. Example: level 3 runs the loop for 3, 2 and 1 and
      // prints six spaces; level 0 or below prints nothing.
      var l = printer.indentLevel
      while (l-- > 0) {
        printer.consoleView!!.print(INDENT, ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    }

    override fun groupStart(groupName: String, collapsed: Boolean) {
      tasks.add(GroupStartTask(this, groupName, collapsed))
    }

    override fun groupEnd() {
      tasks.add(GroupEndTask(this))
    }

    override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
      tasks.add(AppendTask(this, text, contentType, style))
    }

    fun applyAnsiFilter(text: String, printer: ConsolePrinter, contentType: ConsoleViewContentType, style: String?) {
      // ANSI escape sequences are decoded with the text treated as STDOUT; the acceptor receives
      // the decoded chunks with this content type and style.
      AnsiEscapeDecoder().escapeText(text, ProcessOutputTypes.STDOUT, AnsiTextAcceptor(this, contentType, printer, style))
    }

    fun applyUrlFilter(textChunk: String, printer: ConsolePrinter, chunkContentType: ConsoleViewContentType, style: String?) {
      // Walks the matched ranges in order: text before a range is printed plain, the range becomes
      // a BROWSER link when it has hyperlink info and plain text otherwise, and the rest after the
      // last range is printed plain. Example: for an 18-character chunk with a match at 4..14, it
      // prints 0..4, the link 4..14, then 14..18. Ranges outside the chunk are skipped.
      var curOffset = 0
      val webConsoleView = printer.consoleView!! as WebConsoleView
      val result = urlFilter.applyFilter(textChunk, textChunk.length)
      result?.resultItems
        ?.forEach {
          val start = it.highlightStartOffset
          val end = it.highlightEndOffset
          if (start >= 0 && end >= start && end <= textChunk.length) {
            if (curOffset < start) {
              val s = textChunk.substring(curOffset, start)
              webConsoleView.print(s, chunkContentType, style)
            }

            val linkText = textChunk.substring(start, end)
            if (it.hyperlinkInfo != null) {
              webConsoleView.printToken(HyperLink(linkText, ConsoleViewContentType.NORMAL_OUTPUT, it.hyperlinkInfo!!, LinkType.BROWSER))
            } else {
              webConsoleView.print(linkText, chunkContentType, style)
            }

            curOffset = end
          }
        }

      if (curOffset < textChunk.length) {
        val s = textChunk.substring(curOffset)
        webConsoleView.print(s, chunkContentType, style)
      }
    }

    override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
      // Nothing is printed for a null trace, a trace with no frames, or one whose first frame URL
      // is "undefined".
      if (stackTrace == null) {
        return
      }
      if (stackTrace.callFrames().isEmpty() || "undefined" == stackTrace.callFrames().first().url()) {
        return
      }

      var currentStackTrace: StackTraceValue? = stackTrace
      // First pass: the widest FrameLengthFunction value over every frame of this trace and all
      // its async parents, so names line up across the whole chain.
      var max = -1
      do {
        max = Math.max(max, currentStackTrace!!.callFrames().stream().mapToInt(FrameLengthFunction).max().orElse(0))
        currentStackTrace = currentStackTrace.parent
      } while (currentStackTrace != null)

      startTrace()
      currentStackTrace = stackTrace
      // Second pass: each parent trace gets an "Async call from" header; each frame prints its
      // name, pads it to the common width, adds a tab and a source link. Example: width 12 and
      // name "foo" give 9 padding spaces.
      do {
        if (currentStackTrace != stackTrace) {
          append("Async call from ${currentStackTrace!!.description}", contentType)
          newLine()
        }

        for (frame in currentStackTrace!!.callFrames()) {
          val functionName = AnonymousFunctionNamer.invoke(frame)
          append(functionName, contentType)
          append(StringUtil.repeatSymbol(' ', max - functionName.length))
          append("\t", contentType)
          addHyperLink(frame.url(), frame.lineNumber, frame.columnNumber, frame.functionName(), true, frame.scriptId())
          newLine()
        }
        currentStackTrace = currentStackTrace.parent
      } while (currentStackTrace != null)
      endTrace()
    }

    fun startTrace() {
      tasks.add(StartTraceTask(this))
    }

    fun endTrace() {
      tasks.add(EndTraceTask(this))
    }

    override fun printAndStoreValueToInspect(value: Value, expression: String?,  @Suppress("UNUSED_PARAMETER") contentType: ConsoleViewContentType) {
      // The content type is not used; the printer keeps the value and expression for later
      // inspection.
      tasks.add(ValueInspectPrinter<Any>(this, value, expression))
    }

    override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
      // Builds the same link text and target as addHyperLink, but queues it as a message link.
      val pair = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
      val hyperlinkInfo = pair.first
      val linkText = pair.second
      tasks.add(MessageLinkPrinter<Any>(linkText, hyperlinkInfo))
    }

    override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
      val pair = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
      val hyperlinkInfo = pair.first
      val linkText = pair.second
      tasks.add(HyperLinkPrinter<Any>(linkText, hyperlinkInfo))
    }

    private fun createLinkInfo(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?): Pair<HyperlinkInfo?, String> {
      // When resolveToScript is set and a VM is available, the debugger maps the location to a
      // source file and line, and the link opens that place. Otherwise the URL is parsed and
      // looked up as a local file, opened at offset 0; with no file found the link target is null
      // but link text is still built.
      var line = suggestedLine
      var column = suggestedColumn
      val sourceInfo = if (resolveToScript) {
        val vm = debugProcess.activeOrMainVm
        if (vm == null) null else debugProcess.getSourceInfo(vm, scriptId, url, functionName, line, column)
      } else null

      val file: VirtualFile?
      val parsedUrl: Url?
      val hyperlinkInfo: HyperlinkInfo?
      if (sourceInfo == null) {
        parsedUrl = Urls.parse(url, true)
        file = if (parsedUrl == null) null else debugProcess.findFile(parsedUrl)
        hyperlinkInfo = file?.let {
          NavigatableLinkInfo(PsiNavigationSupport.getInstance().createNavigatable(debugProcess.session.project, it, 0))
        }
      } else {
        file = sourceInfo.file
        line = sourceInfo.line
        // The parsed URL is left null here, so the link text uses the mapped file's name.
        parsedUrl = null
        hyperlinkInfo = OpenFileHyperlinkInfo(sourceInfo.createNavigatable(debugProcess.session.project))
      }
      val linkText = getLinkText(parsedUrl, file, url, line)
      return Pair<HyperlinkInfo?, String>(hyperlinkInfo, linkText)
    }

    private fun getLinkText(parsedUrl: Url?, file: VirtualFile?, rawUrl: String, line: Int): String {
      var name: String?
      if (parsedUrl == null) {
        name = if (file == null) rawUrl else file.name ?: rawUrl
      } else {
        name = parsedUrl.trimParameters().toDecodedForm()
      }
      name = StringUtil.trimMiddle(name, 100)
      return if (line < 0) name else name + ':'.toString() + (line + 1)
    }

    override fun print(consolePrinter: ConsolePrinter) {
      // Tasks replay in the order the builder calls were made.
      for (task in tasks) {
        task.consume(consolePrinter)
      }
    }
  }
}

/*
 * Presents a guttered language console as a WebConsole by forwarding nearly every call to the
 * wrapped console. Only the message-related members differ: repeat counts and message builders go
 * through the gutter provider. Both of these cast the console to ConsoleViewImpl, so wrapping any
 * other implementation makes those two calls throw ClassCastException. The @Suppress covers
 * overrides of members that are marked deprecated.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.console.LanguageConsoleBuilder.GutteredLanguageConsole
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.EditorConsoleGutterProvider
import com.intellij.javascript.debugger.console.EditorConsoleMessageBuilder
import com.intellij.javascript.debugger.console.WebConsole
import com.intellij.lang.Language
import com.intellij.psi.PsiFile

@Suppress("OverridingDeprecatedMember")
class OldNodeWebConsole(val console: GutteredLanguageConsole, val debugProcess: NodeJsDebugProcess, val gutterProvider: EditorConsoleGutterProvider) : WebConsole {
  /**
   * The gutter provider updates the last message's repeat count for this console.
   */
  override fun increaseLastMessageRepeatCount() {
    gutterProvider.increaseLastMessageRepeatCount(console as ConsoleViewImpl)
  }

  override fun getMessageBuilder(): ConsoleMessageBuilder {
    // Each call builds a new EditorConsoleMessageBuilder bound to the console, the debug process
    // and the gutter provider; nothing is cached between calls.
    return EditorConsoleMessageBuilder(console as ConsoleViewImpl, debugProcess, gutterProvider)
  }

  override fun getFile(): PsiFile {
    return console.file
  }

  override fun getPromptAttributes() = console.promptAttributes

  override fun clear() {
    console.clear()
  }

  override fun hasDeferredOutput() = console.hasDeferredOutput()

  override fun setHelpId(helpId: String) {
    console.setHelpId(helpId)
  }

  override fun getContentSize() = console.contentSize

  override fun getTitle() = console.title

  override fun setTitle(title: String) {
    console.title = title
  }

  override fun getHistoryViewer() = console.historyViewer

  override fun getLanguage() = console.language

  /**
   * A null prompt is passed straight through to the console.
   */
  override fun setPrompt(prompt: String?) {
    console.prompt = prompt
  }

  override fun isEditable(): Boolean {
    return console.isEditable
  }

  /**
   * Like the other setters, this writes through to the wrapped console, so any other code holding
   * that console sees the change.
   */
  override fun setEditable(editable: Boolean) {
    console.isEditable = editable
  }

  override fun attachToProcess(processHandler: ProcessHandler?) {
    console.attachToProcess(processHandler)
  }

  override fun createConsoleActions() = console.createConsoleActions()

  override fun getComponent() = console.component

  override fun getPreferredFocusableComponent() = console.preferredFocusableComponent

  override fun print(text: String, contentType: ConsoleViewContentType) {
    console.print(text, contentType)
  }

  override fun printHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    console.printHyperlink(hyperlinkText, info)
  }

  override fun allowHeavyFilters() {
    console.allowHeavyFilters()
  }

  override fun getProject() = console.project

  override fun getVirtualFile() = console.virtualFile

  override fun getCurrentEditor() = console.currentEditor

  override fun getConsoleEditor() = console.consoleEditor

  override fun getEditorDocument() = console.editorDocument

  override fun setLanguage(language: Language) {
    console.language = language
  }

  override fun getPrompt() = console.prompt

  override fun setPromptAttributes(textAttributes: ConsoleViewContentType) {
    console.promptAttributes = textAttributes
  }

  override fun setInputText(inputText: String) {
    console.setInputText(inputText)
  }

  override fun scrollTo(offset: Int) {
    console.scrollTo(offset)
  }

  /**
   * Pausing only toggles the console's isOutputPaused; whether pausing is possible at all is
   * reported by canPause.
   */
  override fun setOutputPaused(value: Boolean) {
    console.isOutputPaused = value
  }

  override fun isOutputPaused() = console.isOutputPaused

  /**
   * When the runnable runs is left entirely to the wrapped console.
   */
  override fun performWhenNoDeferredOutput(runnable: Runnable) {
    console.performWhenNoDeferredOutput(runnable)
  }

  override fun setConsoleEditorEnabled(enabled: Boolean) {
    console.setConsoleEditorEnabled(enabled)
  }

  override fun addMessageFilter(filter: Filter) {
    console.addMessageFilter(filter)
  }

  override fun isConsoleEditorEnabled() = console.isConsoleEditorEnabled

  override fun canPause() = console.canPause()

  /**
   * Disposing the wrapper disposes the wrapped console too, so neither should be used after this
   * call.
   */
  override fun dispose() {
    console.dispose()
  }
}

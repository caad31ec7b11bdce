/*
 * Provides Flow type checking through a language server. Each request finds the LSP connector
 * through the running executor process, sends a definition, hover or completion request, waits
 * with a timeout and turns the answer into IDE objects. Error highlighting is not requested per
 * call; it is read from a cache held by the connector, which openEditor and closeLastEditor keep
 * informed. createLanguageServiceQueue builds the connector and executor and queues opening of
 * already-shown files; dispose stops the server before the base disposal.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.lang.javascript.flow.FlowJSServerService
import com.intellij.lang.javascript.flow.FlowJSSettingsManager
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.javascript.service.JSLanguageServiceExecutorImpl
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TextDocumentPositionParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CompletableFuture

class FlowJSLspService(config: FlowJSConfig,
                       project: Project,
                       consoleId: String) : FlowJSServerService(config, project, consoleId) {

  /**
   * Shared with the executor created in createLanguageServiceQueue and used by highlight to log
   * each file's current errors.
   */
  private val myReporter: JSLanguageServiceQueue.ServiceInfoReporter = getDefaultReporter()

  /**
   * Returns null when no process is running or its protocol is not a Flow connector.
   */
  private fun getLanguageServerConnector() =
          (this.getProcess() as? JSLanguageServiceExecutorImpl)?.protocol as? FlowJSLanguageServerConnector

  /**
   * Null whenever the connector lookup yields null.
   */
  private fun getLanguageServer() = getLanguageServerConnector()?.server

  private fun getHighlightingCache() = getLanguageServerConnector()?.myHighlightingCache

  override fun openEditor(file: VirtualFile) {
    // With ?. the server argument is evaluated only when the cache is non-null; both values are
    // looked up separately from the same connector.
    getHighlightingCache()?.openEditor(file, getLanguageServer()!!)
  }

  override fun closeLastEditor(file: VirtualFile) {
    getHighlightingCache()?.closeLastEditor(file, getLanguageServer()!!)
  }

  override fun getDefinitionOfElement(document: Document, element: PsiElement): PsiElement? {
    val server = getLanguageServer() ?: return null
    val params = getPositionParams(element.containingFile, document, element.textOffset)

    val future = server.textDocumentService.definition(params)
    // A null result makes the lookup return null.
    val definition = JSLanguageServiceUtil.awaitFuture(future, DEFINITION_TIMEOUT_MILLIS) as List<Location>? ?: return null

    // Zero or several locations, for example two candidate declarations, give null rather than a
    // guess.
    if (definition.size != 1) return null
    val location = definition[0]

    // The location's URI is turned back into a local path; a path unknown to the local file system
    // gives null.
    val file = LocalFileSystem.getInstance().findFileByPath(VfsUtil.urlToPath((location.uri))) ?: return null
    // LSP positions are zero-based line and character, taken from the start of the range.
    return getElementByPosition(file, location.range.start.line, location.range.start.character)
  }

  /**
   * Module lookup reuses the definition request unchanged.
   */
  override fun findModuleOfElement(document: Document, element: PsiElement) = getDefinitionOfElement(document, element)

  override fun getTypeOfElement(element: JSElement): String? {
    val server = getLanguageServer() ?: return null
    val file = element.containingFile
    val document = PsiDocumentManager.getInstance(this.myProject).getDocument(file) ?: return null
    val params = getPositionParams(file, document, element.textOffset)

    val future = server.textDocumentService.hover(params)
    val hover = JSLanguageServiceUtil.awaitFuture(future, TYPEOF_TIMEOUT_MILLIS) ?: return null
    // Only the first hover content is used; Either's left is a plain string, otherwise the value
    // of the right-hand marked string is returned.
    if (hover.contents.isEmpty()) return null
    val content = hover.contents[0]
    return content.left ?: content.right.value
  }

  /**
   * No preparation is made before completion.
   */
  override fun beforeCompletion(context: CompletionInitializationContext) = Unit

  override fun getCompletionOfElement(originalFile: PsiFile, document: Document, parameters: CompletionParameters, text: String): Map<String, String> {
    val server = getLanguageServer() ?: return mapOf()
    val params = getPositionParams(originalFile, document, parameters.offset)

    val future = server.textDocumentService.completion(params)
    // The server may answer with a bare item list (left) or a CompletionList (right); a null
    // result gives an empty list.
    val result = JSLanguageServiceUtil.awaitFuture(future, COMPLETION_TIMEOUT_MILLIS) as Either<List<CompletionItem>, CompletionList>?
    val items = result?.left ?: result?.right?.items ?: emptyList()
    // Labels map to their detail text; for duplicate labels toMap keeps the last item.
    return items.map { it.label to it.detail }.toMap()
  }

  /**
   * The URI comes from toURI and the zero-based position from getPositionByOffset.
   */
  private fun getPositionParams(originalFile: PsiFile, document: Document, offset: Int): TextDocumentPositionParams =
          TextDocumentPositionParams(
                  TextDocumentIdentifier(originalFile.virtualFile.toURI()),
                  document.getPositionByOffset(offset)
          )

  /**
   * Empty when there is no connector.
   */
  override fun getAllErrors(): List<JSAnnotationError> = getHighlightingCache()?.getAllHighlights() ?: listOf()

  /**
   * Always empty.
   */
  override fun getCoverageOfFile(originalFile: PsiFile): List<JSAnnotationError> = listOf()

  /**
   * Wraps cached highlights in an already completed future and logs them first; null when there is
   * no cache or the cache returns null for the file.
   */
  override fun highlight(file: PsiFile, info: JSFileHighlightingInfo): CompletableFuture<List<JSAnnotationError>>? {
    return getHighlightingCache()?.getHighlights(file)?.also {
      myReporter.logCurrentErrors(info.file, it)
    }?.let { CompletableFuture.completedFuture(it) }
  }

  override fun createLanguageServiceQueue(): JSLanguageServiceExecutorImpl {
    val connector = FlowJSLanguageServerConnector(this.myProject, this.myConfig)
    val server = JSLanguageServiceExecutorImpl(myProject, connector, this.myProcessConnector, myReporter)
    // Registering the connector under the executor means disposing the executor disposes the
    // connector too.
    Disposer.register(server, connector)
    // The queued task opens every file currently shown in an editor in the highlighting cache.
    server.submit("Initializing opened files", FlowJSLspServiceCreateLanguageServiceQueueClosure(this))
    return server
  }

  override fun dispose() {
    try {
      // asks the flow executable to stop the server running for this config directory
      val flowExecutable = FlowJSSettingsManager.getInstance(this.myProject).rawSettings.flowExecutable
      // Skipped when no Flow executable is configured; the work directory selects which server is
      // stopped.
      flowExecutable?.createCommandLine(myProject)?.apply {
        addParameter("stop")
        setWorkDirectory(myConfig.configDirectory.path)
      }?.createProcess()
    } finally {
      // Runs even if building or starting the stop command throws.
      super.dispose()
    }
  }
}

/*
 * Keeps a Flow language server told which files are open, and caches its diagnostics as annotation
 * errors. openEditor sends didOpen once per URI and attaches a document listener that forwards
 * each edit as didChange. closeLastEditor detaches that listener and sends didClose.
 * publishDiagnostics converts the server's results, stores them per URI and queues pooled-thread
 * work carrying this cache and the normalized path; getHighlights and getAllHighlights read the
 * stored lists. Listener disposables are children of this cache, so disposing the cache detaches
 * any listeners still attached.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.io.File
import java.net.URI
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.normalize
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Notify Flow about opened in editor files and also cache Flow results
 */
class FlowJSHighlightingCache(val project: Project, parentDisposable: Disposable) : Disposable {

    /**
     * Thread-safe set of URIs that were sent didOpen; the return values of add and remove make
     * sure each URI is opened and closed only once.
     */
    private val openedFiles: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Latest diagnostics per server URI; each publish replaces the previous list, so an empty list
     * clears a file's highlights.
     */
    private val lastErrors = mutableMapOf<String, List<JSAnnotationError>>()

    /**
     * Per-URI disposable that owns the document listener, so closeLastEditor can detach exactly
     * that listener.
     */
    private val listenerDisposables = ConcurrentHashMap<String, Disposable>()

    init {
        Disposer.register(parentDisposable, this)
    }

    fun openEditor(file: VirtualFile, languageServer: LanguageServer) {
        val document = FileDocumentManager.getInstance().getDocument(file)
        val uri = file.toURI()
        // add returns false for a URI that is already open, so a repeat call sends no second
        // didOpen and adds no second listener; a file without a document sends nothing.
        if (document != null && openedFiles.add(uri)) {
            ApplicationManager.getApplication().runReadAction(Runnable {
                languageServer.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri,
                        "javascript",
                        document.modificationStamp.toInt(),
                        document.text)))
                // The listener is removed when the last editor is closed, not when each editor is closed.
                val listenerDisposable = Disposer.newDisposable()
                Disposer.register(this, listenerDisposable)
                listenerDisposables[uri] = listenerDisposable
                document.addDocumentListener(object : DocumentListener {
                    override fun beforeDocumentChange(event: DocumentEvent) {
                        // The version comes from the stamp taken before the edit, truncated to
                        // Int.
                        val identifier = VersionedTextDocumentIdentifier(document.modificationStamp.toInt())
                        identifier.uri = uri
                        // The listener runs before the edit, so both ends map to positions in the
                        // old text; replacing 3 characters at offset 10 spans offsets 10 to 13.
                        val range = Range(document.getPositionByOffset(event.offset),
                                document.getPositionByOffset(event.offset + event.oldLength))
                        val evt = TextDocumentContentChangeEvent(range, event.oldLength, event.newFragment.toString())
                        val params = DidChangeTextDocumentParams(identifier, mutableListOf(evt))
                        languageServer.textDocumentService.didChange(params)
                    }
                }, listenerDisposable)
            })
        }
    }

    fun closeLastEditor(file: VirtualFile, languageServer: LanguageServer) {
        val uri = file.toURI()
        if (openedFiles.remove(uri)) {
            // Disposing the listener's parent removes it from the document before the server is
            // told the file closed.
            listenerDisposables.remove(uri)?.let { Disposer.dispose(it) }
            languageServer.textDocumentService.didClose(DidCloseTextDocumentParams(TextDocumentIdentifier(uri)))
        }
    }

    fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {
        val path = File(URI(diagnostics.uri)).normalize().path
        lastErrors[diagnostics.uri] = diagnostics.diagnostics.map({ diagnostic -> diagnostic.toJSAnnotationError(path) })
        ApplicationManager.getApplication().executeOnPooledThread(FlowJSHighlightingCachePublishDiagnosticsClosure2(this, path))
    }

    private fun Diagnostic.toJSAnnotationError(path: String): JSAnnotationError {
        // These are LSP severity codes: 2 is warning, 3 is information and 4 is hint, which is
        // hidden here; 1 and any other value become error.
        val severity = when (this.severity.value) {
            2 -> "warning"
            3 -> "info"
            4 -> "hide"
            else -> "error"
        }
        return JSLanguageServiceAnnotationResult(this.message,
                null,
                path,
                severity,
                this.range.start.line + 1,
                this.range.start.character + 1,
                this.range.end.line + 1,
                this.range.end.character + 1)
    }

    /**
     * A file with no published diagnostics gets an empty list.
     */
    fun getHighlights(file: PsiFile): List<JSAnnotationError> = lastErrors[file.virtualFile.toURI()] ?: listOf()

    fun getAllHighlights(): List<JSAnnotationError> = lastErrors.values.flatten()

    override fun dispose() {
    }
}

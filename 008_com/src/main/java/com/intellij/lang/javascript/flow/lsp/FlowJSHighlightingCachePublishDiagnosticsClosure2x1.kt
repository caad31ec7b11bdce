/*
 * Restarts highlighting for the file at the task's path so that the cached diagnostics are read
 * again, and does nothing once the project is disposed. If the path resolves to no file, it
 * restarts analysis for the whole project.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager

internal class FlowJSHighlightingCachePublishDiagnosticsClosure2x1(private val task: FlowJSHighlightingCachePublishDiagnosticsClosure2) : Runnable {
    override fun run() {
        if (task.cache.project.isDisposed) return
        val project = task.cache.project
        val vFile = LocalFileSystem.getInstance().findFileByPath(task.filePath)
        val psiFile = vFile?.let { PsiManager.getInstance(project).findFile(it) }
        if (psiFile != null) {
            DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
        }
        else {
            DaemonCodeAnalyzer.getInstance(project).restart()
        }
    }
}

/*
 * Declares a Python line breakpoint type bound to the Jupyter file type and language, with a
 * Python debugger editors provider for its expression editors. Through document delegation,
 * highlighting is moved from the breakpoint's document to the one getDocumentByOriginalVirtualFile
 * finds for its file.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.breakpoints.XBreakpointTypeWithDocumentDelegation
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyLineBreakpointType
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.editor.getDocumentByOriginalVirtualFile

/**
 * Represents the Jupyter line breakpoint type.
 */
@Suppress("removal")
class JupyterLineBreakpointType : PyLineBreakpointType(ID, "Jupyter Line Breakpoint", PyDebuggerEditorsProvider() as XDebuggerEditorsProvider), XBreakpointTypeWithDocumentDelegation {
  companion object {
    /**
     * Identifier passed to the superclass constructor for this breakpoint type.
     */
    const val ID = "jupyter-line"
  }

  override fun getFileType() = JupyterFileType

  override fun getFileLanguage() = JupyterLanguage

  override fun getDocumentForHighlighting(document: Document): Document {
    // A document with no backing file, or a file with no mapped document, is highlighted as it is.
    val file: VirtualFile = FileDocumentManager.getInstance().getFile(document) ?: return document
    return getDocumentByOriginalVirtualFile(file) ?: document
  }

  override fun getBreakpointsDialogHelpTopic(): String? = "reference.dialogs.breakpoints"
}

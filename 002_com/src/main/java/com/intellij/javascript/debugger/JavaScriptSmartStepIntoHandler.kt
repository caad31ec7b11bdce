/*
 * Checks, under a read action, whether the paused top frame lies inside the function a step-into
 * variant targets and whether the frame's script maps to that function's file.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script

/**
 * Returns false for an invalid element, a file without a virtual file or document, or a frame line
 * past the document's end. The frame's line and column become a document offset, and the innermost
 * enclosing element of the expected element's class there must be that element itself. Only then
 * are the script's file and the element's start line compared.
 */
fun JavaScriptDebugProcess<*>.compareFunctions(expectedFunction: FunctionStepIntoVariant, topFrame: CallFrame, script: Script): Boolean {
  return ReadAction.compute<Boolean, RuntimeException> {
    val element = expectedFunction.element as JSQualifiedNamedElement
    if (!element.isValid) {
      return@compute false
    }

    val elementFile = element.containingFile
    val elementVirtualFile = elementFile.virtualFile ?: return@compute false

    val document = PsiDocumentManager.getInstance(elementFile.project).getDocument(elementFile)
    if (document == null || document.lineCount <= topFrame.line) {
      return@compute false
    }

    val frameOffset = document.getLineStartOffset(topFrame.line) + topFrame.column
    val topFrameElementAtIndex = elementFile.findElementAt(frameOffset)
    if (element != PsiTreeUtil.getParentOfType(topFrameElementAtIndex, element.javaClass, false)) {
      return@compute false
    }
    val scriptFile = findFile(script) ?: return@compute false
    isScriptFileEquals(script, scriptFile, elementVirtualFile, document.getLineNumber(element.node.startOffset))
  }
}

/*
 * Visits the PSI elements that start on a source position's line at or after a given offset. visit
 * stores the document and position for subclasses, then climbs from the start element to the
 * lowest ancestor that starts before the offset and ends past the line end. It walks that
 * ancestor's children with a collector that hands each in-range element to this visitor.
 * Subclasses can set isStopped to end the walk early and can report a found element through
 * createSourcePosition.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.xdebugger.XSourcePosition
import kotlin.jvm.JvmField
import kotlin.properties.Delegates
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.SourceInfo

internal abstract class LineVisitor : JSElementVisitor(), PsiVisitors.Visitor<Any> {
  /**
   * The notNull delegates throw if read before visit assigns them, so createSourcePosition only
   * works during or after visit.
   */
  protected var document: Document by Delegates.notNull()
    private set
  protected var position: XSourcePosition by Delegates.notNull()
    private set
  @JvmField
  protected var isStopped: Boolean = false

  /**
   * Column is the element's text offset minus the line start; offset 57 on a line starting at 50
   * gives column 7.
   */
  protected fun createSourcePosition(element: PsiElement): SourceInfo {
    val linePosition = position
    val offset = element.textOffset
    return SourceInfo(linePosition.file, linePosition.line,
                      offset - document.getLineStartOffset(linePosition.line), offset)
  }

  override fun visit(position: XSourcePosition, elementAtStart: PsiElement, positionOffset: Int, document: Document): Any? {
    this.document = document
    this.position = position

    val end = document.getLineEndOffset(position.line)
    var topmostPossibleParent: PsiElement? = elementAtStart
    // Stops at the first ancestor that both starts before the offset and ends past the line end.
    // If none qualifies, the loop stops at the file, whose children are then walked.
    while (topmostPossibleParent != null && topmostPossibleParent !is PsiFile) {
      if (topmostPossibleParent.node.startOffset < positionOffset && topmostPossibleParent.node.textRange.endOffset > end) {
        break
      }
      topmostPossibleParent = topmostPossibleParent.parent
    }

    if (topmostPossibleParent != null) {
      topmostPossibleParent.acceptChildren(object : BaseCollector() {
        private fun process(element: PsiElement): Boolean {
          if (isStopped) {
            return false
          }

          val range = element.node.textRange
          // Elements ending at or before the offset, or starting at or after the line end, are
          // skipped together with their subtrees.
          if (range.endOffset <= positionOffset || range.startOffset >= end) {
            return false
          }

          // Elements that straddle the offset are not handed to LineVisitor, but their children
          // are still walked.
          if (range.startOffset >= positionOffset) {
            element.accept(this@LineVisitor)
          }
          return true
        }

        override fun visitJSReturnStatement(element: JSReturnStatement) {
          // Only the returned expression is descended into, through the collector's base
          // visitElement.
          if (process(element)) {
            val expression = element.expression
            expression?.let {
              super.visitElement(it)
            }
          }
        }

        override fun visitElement(element: PsiElement) {
          // Leaf tokens are never processed or handed to LineVisitor.
          if (element !is LeafPsiElement && process(element)) {
            super.visitElement(element)
          }
        }
      })
    }
    return null
  }
}

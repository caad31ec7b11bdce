package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlElementTypes

/**
 * The block of the file: its statements, each on lines of its own.
 */
class SqlRootBlock : SqlFlowBlock() {
  private lateinit var myNode: ASTNode

  fun setup(context: SqlFormattingContext, fileNode: ASTNode) {
    // The root has no parent to take the context from, so it is set directly.
    this.context = context
    myNode = fileNode
    range = fileNode.textRange
    produceNestedBlocks(listChildren(fileNode))
  }

  override fun getNode(): ASTNode = myNode

  override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    // data lines (COPY ... FROM STDIN) end with their line break
    if (context.textContains(block1.range.endOffset - 1, block1.range.endOffset, '\n')) return null
    val t2 = primaryElementType(block2)
    // A statement's semicolon stays on the statement's line.
    if (t2 === SqlElementTypes.SQL_SEMICOLON) return context.makeNoSpace()
    // A comment after code on the same line stays there with one space; every other pair starts a
    // new line.
    if (block2 is SqlCommentBlock && block1 !is SqlCommentBlock && !context.textContains(block1.range.endOffset, block2.range.startOffset, '\n')) {
      return context.makeSpace()
    }
    return context.makeLineFeed()
  }
}

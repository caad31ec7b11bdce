package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode

/**
 * The block of a token (or of a node the formatter does not enter): no nested blocks.
 */
open class SqlLeafBlock : SqlBlock() {
  private lateinit var myNode: ASTNode

  fun setup(parent: SqlBlock, node: ASTNode) {
    setupParent(parent)
    myNode = node
    // The range is the node's own text; a leaf block never has nested blocks.
    range = node.textRange
  }

  override fun getNode(): ASTNode = myNode

  override fun getDebugNameSuffix(): String? = myNode.elementType.toString()
}

package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange

/**
 * A block of several adjacent nodes (a part of a node's children), the nodes making the flow.
 */
open class SqlRangeBlock : SqlFlowBlock() {
  var nodes: List<ASTNode> = emptyList()

  fun setup(parent: SqlBlock, nodes: List<ASTNode>) {
    // The range spans from the first node's start to the last node's end. An empty list throws in
    // first().
    setup(parent, TextRange(nodes.first().startOffset, nodes.last().textRange.endOffset), nodes)
  }

  fun setup(parent: SqlBlock, range: TextRange, nodes: List<ASTNode?>) {
    setupParent(parent)
    this.range = range
    // Null nodes are dropped, but the range given is kept as it is.
    this.nodes = nodes.filterNotNull()
    produceNestedBlocks(this.nodes)
  }

  override fun getNode(): ASTNode? = nodes.firstOrNull()
}

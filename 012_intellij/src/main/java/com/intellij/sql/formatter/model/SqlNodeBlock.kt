package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode

/**
 * The block of one node of the tree, its children making the flow.
 */
open class SqlNodeBlock : SqlFlowBlock() {
  lateinit var blockNode: ASTNode

  open fun setup(parent: SqlBlock, mainNode: ASTNode) {
    setupParent(parent)
    blockNode = mainNode
    range = mainNode.textRange
    // Parent, node and range are set first, because the nested blocks are made with this block as
    // their parent.
    produceNestedBlocks(listChildren(mainNode))
  }

  override fun getNode(): ASTNode = blockNode

  override fun getDebugNameSuffix(): String? = blockNode.elementType.toString()
}

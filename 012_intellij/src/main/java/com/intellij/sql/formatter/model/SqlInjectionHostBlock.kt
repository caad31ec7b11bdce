package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode

/**
 * The block of a text that holds code of its own (a routine's body): kept as it is.
 */
class SqlInjectionHostBlock : SqlBlock() {
  private lateinit var myNode: ASTNode

  /**
   * Makes no nested blocks, so nothing inside its text is reformatted.
   */
  fun setup(parent: SqlBlock, node: ASTNode) {
    setupParent(parent)
    myNode = node
    range = node.textRange
  }

  override fun getNode(): ASTNode = myNode
}

package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange

fun <B : SqlNodeBlock> B.withSetup(parent: SqlBlock, mainNode: ASTNode): B {
  this.setup(parent, mainNode)
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, nodes: List<ASTNode>): B {
  this.setup(parent, nodes)
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, outerNode: ASTNode): B {
  // The range covers the whole outer node, and its children become the nodes of the block.
  this.setup(parent, outerNode.textRange, listChildren(outerNode))
  return this
}

fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, range: TextRange, nodes: List<ASTNode?>): B {
  this.setup(parent, range, nodes)
  return this
}

fun <B : SqlLeafBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B {
  this.setup(parent, node)
  return this
}

fun <B : SqlBlock> B.withRole(role: BlockRole): B {
  this.role = role
  return this
}

fun <B : SqlInjectionHostBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B {
  this.setup(parent, node)
  return this
}

/**
 * Gives a short label for a node run: one text, two adjacent texts, or first and last texts joined
 * by an ellipsis.
 */
internal fun rangeRepresentation(firstNode: ASTNode, lastNode: ASTNode): String {
  if (firstNode === lastNode) return firstNode.text
  else if (firstNode.treeNext === lastNode) return firstNode.text + ' ' + lastNode.text
  else return firstNode.text + " … " + lastNode.text
}

package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.util.containers.JBIterable

val NONE_INDENT: Indent = Indent.getNoneIndent()
val NORMAL_INDENT: Indent = Indent.getNormalIndent()

/** An alignment of block starts. */
fun makeLeftAlignment(): Alignment = Alignment.createAlignment(false)

/** An alignment of block starts that may shift backwards. */
fun makeLeftAlignmentBS(): Alignment = Alignment.createAlignment(true)

/** The children of the node. */
fun listChildren(node: ASTNode): List<ASTNode> {
  // White space and comments are included; the flow drops what it does not need.
  val result = ArrayList<ASTNode>()
  var child = node.firstChildNode
  while (child != null) {
    result.add(child)
    child = child.treeNext
  }
  return result
}

/** The element type of the block's (first) node. */
fun primaryElementType(block: SqlBlock): IElementType? = block.node?.elementType

/** The blocks of the role. */
fun filter(blocks: Iterable<SqlBlock>, role: BlockRole): JBIterable<SqlBlock> = JBIterable.from(blocks).filter { it.role == role }

/**
 * The extension compiles to the same static signature as filter(Iterable, BlockRole) above, so it
 * needs another JVM name.
 */
@JvmName("filterByRole")
fun Iterable<SqlBlock>.filter(role: BlockRole): JBIterable<SqlBlock> = filter(this, role)

/** The first block of the role, or null. */
fun find(blocks: Iterable<SqlBlock>, role: BlockRole): SqlBlock? = blocks.firstOrNull { it.role == role }

/** Between the parts of CREATE SCHEMA, and between the statements in it: each on a new line. */
fun decideSpacingInsideCreateSchema(context: SqlFormattingContext): Spacing = context.makeLineFeed()

/** The block, given the role. */
fun <B : SqlBlock> withRole(block: B, role: BlockRole): B = block.withRole(role)

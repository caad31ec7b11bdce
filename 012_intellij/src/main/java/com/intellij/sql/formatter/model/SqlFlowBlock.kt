package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.formatter.settings.SqlCodeStyleConst

/**
 * A block made of a flow of nested blocks, one per meaningful node (or comment) it is given; a node that the block
 * flattens gives its children instead. Each nested block gets the role the block determines for its node.
 */
abstract class SqlFlowBlock : SqlBlock() {
  /** Makes the nested blocks of the nodes. */
  open fun produceNestedBlocks(nodes: List<ASTNode>) {
    for (node in nodes) addNestedBlockFor(node)
  }

  protected fun addNestedBlockFor(node: ASTNode) {
    // A node of zero length never gets a block.
    if (node.textLength == 0) return
    // White space is left to the spacing between blocks. A node that is not meaningful but not
    // white space, such as a comment, still gets a block.
    if (!SqlUtilFun.isMeaningful(node) && context.maker.isWhiteSpace(node)) return
    // Flattening recurses, so the children of a flattened node may be flattened in turn and lose
    // their white space the same way.
    if (SqlUtilFun.isMeaningful(node) && whetherToFlatten(node)) {
      for (child in listChildren(node)) addNestedBlockFor(child)
      return
    }
    val block = context.maker.makeBlock(this, node)
    // The role is set and counted before the block joins the flow, so the counts always match the
    // nested blocks.
    val r = determineRole(node)
    block.role = r
    countRole(r)
    nestedBlocks.add(block)
  }

  /** Whether the children of the node are taken into this block's flow instead of a block of the node. */
  open fun whetherToFlatten(node: ASTNode): Boolean = false

  /** The role of the block made for the node. */
  open fun determineRole(node: ASTNode): BlockRole = BlockRole.NOTHING

  /** Counts a nested block of the role (for the configuration). */
  open fun countRole(role: BlockRole) {
  }

  /** Where the commas of the flow go (the settings' magic values): as the text has them. */
  @SqlCodeStyleConst.CommaMagicValues
  open fun userDelimiterSetting(): Int = autodetectDelimiter(context, nestedBlocks)
}

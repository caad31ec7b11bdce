/*
 * Formats a chain of binary operations that use one operator. The operator is read lazily from the
 * second meaningful child of the block's node and cached. Nested binary expressions with that same
 * operator are flattened, so a - b - c becomes one block whose children alternate ELEMENT and
 * DELIMITER. Configuration then either aligns the operands or wraps the operators. Spacing and
 * new-line indents are chosen from the roles of the two adjacent blocks.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlExpression

class SqlBinaryExpressionBlock : SqlNodeBlock(), SqlExpressionBlock {
  private var operationType: IElementType? = null
  private var operationText: String? = null

  override fun whetherToFlatten(node: ASTNode): Boolean {
    // Flattening can be asked before any role is decided, so the operator is found here first;
    // determineRole then compares against it.
    if (this.operationType == null) {
      determineOperation()
    }
    // For (a - b) - c, the inner expression also has "-", so its children join this block; for a +
    // b * c the product stays a block of its own.
    return node.elementType === SqlElementTypes.SQL_BINARY_EXPRESSION && SqlUtilFun.getMeaningfulChildType(node, 1) === this.operationType
  }

  private fun determineOperation() {
    val operationNode = SqlUtilFun.getMeaningfulChild(this.blockNode, 1)
    if (operationNode != null) {
      this.operationType = operationNode.elementType
      this.operationText = operationNode.text
    } else {
      // With no operator node, only nested expressions whose operator is also a comma are
      // flattened.
      this.operationType = SqlElementTypes.SQL_COMMA
    }
  }

  override fun determineRole(node: ASTNode): BlockRole {
    if (node.elementType === this.operationType) {
      return BlockRole.DELIMITER
    } else if (node is SqlExpression) {
      return BlockRole.ELEMENT
    } else {
      return super.determineRole(node)
    }
  }

  override fun configureFormattingAttributes() {
    // set properties of formatting model's blocks
    if (context.sql.EXPR_BINARY_OP_ALIGN) {
      // Operands share one wrap that leaves the first operand in place and one left alignment, so
      // wrapped operands start in the same column.
      val w = makeWrap(WrapType.NORMAL, false)
      val a = makeLeftAlignment()
      this.nestedBlocks.filter(BlockRole.ELEMENT).forEach {
        it.myWrap = w
        it.myIndent = NORMAL_INDENT
        it.myAlign = a
      }
    } else {
      // Without alignment, operators carry the wrap and a continuation indent, so a broken line
      // starts with the operator.
      val w = makeWrap(WrapType.NORMAL)
      val i = Indent.getContinuationIndent()
      this.nestedBlocks.filter(BlockRole.DELIMITER).forEach {
        it.myWrap = w
        it.myIndent = i
      }
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val toSpace = context.sql.EXPR_SPACE_AROUND_OPERATOR
    val r1 = block1.role
    val r2 = block2.role
    if (r1 === BlockRole.DELIMITER && r2 === BlockRole.ELEMENT) {
      // Setting 1 always gives a space; 0, or a word operator such as AND, gets the context's safe
      // spacing; a symbol operator otherwise gets none, as in a+b.
      if (toSpace == 1) {
        return context.makeSpace()
      }
      if (toSpace == 0 || !whetherBlockIsSymbol(block1)) {
        return context.makeSafeSpacing()
      }
      return context.makeNoSpace()
    }
    if (r1 === BlockRole.ELEMENT && r2 === BlockRole.DELIMITER) {
      if (toSpace == 1) {
        return context.makeSpace()
      }
      if (toSpace == 0 || !whetherBlockIsSymbol(block2)) {
        return context.makeSafeSpacing()
      }
      return context.makeNoSpace()
    }
    return super.decideSpacing(block1, block2)
  }

  private fun whetherBlockIsSymbol(block: SqlBlock): Boolean {
    return block is SqlLeafBlock && SqlUtilFun.isSymbol(block.node)
  }

  override fun getDebugNameSuffix(): String? {
    return this.operationText
  }

  override fun getNewLineIdent(blocks: AdjacentBlocks): String? {
    val align = context.sql.EXPR_BINARY_OP_ALIGN
    val r1 = blocks.role1
    val r2 = blocks.role2
    // A line break after an operator takes this block's current indent; one before an operator
    // passes true as a third argument; a neighbour with no role counts the same way.
    if (r1 === BlockRole.DELIMITER && (r2 === BlockRole.ELEMENT || r2 === BlockRole.NOTHING)) {
      return context.currIndentOf(this, align)
    }
    if (r1 === BlockRole.ELEMENT && (r2 === BlockRole.DELIMITER || r2 === BlockRole.NOTHING)) {
      return context.currIndentOf(this, align, true)
    }
    return null
  }
}

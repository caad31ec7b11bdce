package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.psi.SqlElementTypes

/**
 * The role of a node in a parenthesized list: the parentheses, the commas, the elements.
 */
internal fun cortegeRole(node: ASTNode): BlockRole = when {
  // Nodes that are not meaningful get NOTHING before any type test, so they never count as
  // elements or delimiters.
  !SqlUtilFun.isMeaningful(node) -> BlockRole.NOTHING
  node.elementType === SqlElementTypes.SQL_LEFT_PAREN -> BlockRole.PREFIX
  node.elementType === SqlElementTypes.SQL_RIGHT_PAREN -> BlockRole.SUFFIX
  node.elementType === SqlElementTypes.SQL_COMMA -> BlockRole.DELIMITER
  else -> BlockRole.ELEMENT
}

/**
 * The block of a parenthesized list node (a call's arguments, a column list): laid out as the cortege settings say.
 */
class SqlCortegeBlock : SqlNodeBlock() {
  override fun determineRole(node: ASTNode): BlockRole = cortegeRole(node)

  override fun configureFormattingAttributes() {
    configureAttributesForCortege(this)
    configureLineComments(this)
  }

  /**
   * Children get no indent relative to the list.
   */
  override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT

  /**
   * The cortege rules come first; the generic spacing applies only where they return null.
   */
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    decideSpacingForCortege(this, block1, block2) ?: super.decideSpacing(block1, block2)
}

/**
 * The parenthesized part of a statement's children (a table's columns and constraints), laid out as a cortege.
 */
class SqlCortegeRangeBlock : SqlRangeBlock() {
  override fun determineRole(node: ASTNode): BlockRole = cortegeRole(node)

  override fun configureFormattingAttributes() {
    configureAttributesForCortege(this)
    configureLineComments(this)
  }

  override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT

  /**
   * The parenthesized part of a definition always asks to be expanded, whatever the layout of the
   * text.
   */
  override fun userRequiresExpand() = true

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    decideSpacingForCortege(this, block1, block2) ?: super.decideSpacing(block1, block2)
}

package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlElementTypes

/**
 * The block of a definition statement (CREATE, ALTER): its parenthesized part (a table's columns and constraints) is one
 * cortege; the options after it are postfix clauses.
 */
open class SqlDdlStatementBlock : SqlNodeBlock() {
  override fun produceNestedBlocks(nodes: List<ASTNode>) {
    val open = nodes.indexOfFirst { it.elementType === SqlElementTypes.SQL_LEFT_PAREN }
    // Both parentheses are searched among the direct children only. A ')' before the first '('
    // makes the children be taken one by one.
    val close = if (open < 0) -1 else nodes.indexOfFirst { it.elementType === SqlElementTypes.SQL_RIGHT_PAREN }
    if (open < 0 || close < open) {
      super.produceNestedBlocks(nodes)
      return
    }
    for (node in nodes.subList(0, open)) addNestedBlockFor(node)
    // Both parentheses and everything between them become one range. For example, the children
    // CREATE TABLE t ( a int , b int ) give blocks for CREATE, TABLE and t, then a single cortege.
    nestedBlocks.add(SqlCortegeRangeBlock().withSetup(this, nodes.subList(open, close + 1)))
    for (node in nodes.subList(close + 1, nodes.size)) addNestedBlockFor(node)
  }

  override fun configureFormattingAttributes() {
    configureAttributesForPostfixOptions(this, nestedBlocks)
  }
}

/**
 * The block of an instruction of ALTER TABLE.
 */
class SqlAlterInstructionBlock : SqlNodeBlock()

/**
 * The block of a column's definition: its type is its essence; its constraints wrap as the settings say.
 */
class SqlColumnBlock : SqlNodeBlock() {
  /**
   * The column's type gets ESSENCE; every other child keeps the flow's role.
   */
  override fun determineRole(node: ASTNode): BlockRole =
    if (node.elementType === SqlElementTypes.SQL_TYPE_ELEMENT) BlockRole.ESSENCE else super.determineRole(node)

  override fun configureFormattingAttributes() {
    configureConstraintsWraps(this)
  }
}

/**
 * The block of a constraint: of a column (level 1), of a table (2), a named one (3), a foreign key (4).
 */
class SqlConstraintElementBlock : SqlNodeBlock() {
  val constraintLevel: Int
    get() = when {
      // The order decides: a constraint inside a column is level 1 even when named or a foreign
      // key, and a named foreign key is 4.
      parent is SqlColumnBlock -> 1
      blockNode.elementType === SqlElementTypes.SQL_FOREIGN_KEY_DEFINITION -> 4
      blockNode.findChildByType(SqlElementTypes.SQL_CONSTRAINT_NAME_CLAUSE) != null -> 3
      else -> 2
    }
}

/**
 * The block of options that follow a definition (WITH (...), storage settings).
 */
class SqlPostfixClauseBlock : SqlNodeBlock()

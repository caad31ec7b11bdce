/*
 * Formats an ALTER TABLE statement. Each alter-instruction node gets the ELEMENT role and is
 * counted as it arrives. After the nested blocks exist, configureFormattingAttributes uses that
 * count and the SQL settings to give every instruction block one shared wrap and alignment. It
 * also gives the column types inside them one shared alignment. A wrap setting of 0 or 1 forces
 * the statement onto several rows.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.util.containers.JBIterable

class SqlAlterTableBlock : SqlDdlStatementBlock() {
  var countOfElements = 0

  override fun determineRole(node: ASTNode): BlockRole {
    return if (node.elementType == SqlCompositeElementTypes.SQL_ALTER_INSTRUCTION)
      BlockRole.ELEMENT
    else super.determineRole(node)
  }

  override fun countRole(role: BlockRole) {
    super.countRole(role)
    if (role === BlockRole.ELEMENT) {
      countOfElements++
    }
  }

  override fun configureFormattingAttributes() {
    val toWrap = context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 1
    // Alignment needs at least two instructions, so with countOfElements = 1 there is nothing to
    // line up and it is skipped.
    val toAlign = context.sql.TABLE_ALTER_INSTRUCTION_ALIGN && countOfElements >= 2

    if (toWrap || toAlign) {
      val w = if (toWrap) makeWrap(WrapType.ALWAYS) else null
      val a = if (toAlign) makeLeftAlignment() else null

      // Every instruction block gets the same Wrap and Alignment objects, which is how they wrap
      // and align together; an option that is off sets that field to null.
      JBIterable.from(this.nestedBlocks)
        .filter(SqlAlterInstructionBlock::class.java)
        .forEach {
          it.myWrap = w
          it.myAlign = a
        }
    }

    if (context.sql.TABLE_TYPES_ALIGN) {
      // One alignment is shared by the ESSENCE blocks of every column block in any instruction, so
      // column types line up across instructions.
      val columnTypeAlignment = makeLeftAlignmentBS()

      JBIterable.from(this.nestedBlocks)
        .filter(SqlAlterInstructionBlock::class.java)
        .flatten({ it.nestedBlocks })
        .filter(SqlColumnBlock::class.java)
        .flatten({ it.nestedBlocks })
        .filter(BlockRole.ESSENCE)
        .forEach { it.myAlign = columnTypeAlignment }
    }
  }

  /**
   * Under these two values, configureAll lays the statement out over rows even when it was written
   * on one line.
   */
  override fun userRequiresExpand(): Boolean {
    return context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 1 ||
           context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 0
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    // With value 0, each instruction gets the context's auto spacing instead of the default.
    if (block2 is SqlAlterInstructionBlock && context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 0) {
      return context.makeAutoSpacing(true)
    }
    return super.decideSpacing(block1, block2)
  }
}

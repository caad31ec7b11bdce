package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.Condition
import com.intellij.sql.psi.SqlStatement
import com.intellij.util.Function

/** The nested blocks of a block (the tree the line comments are looked for in). */
object SqlCommonHandlersConfigureLineCommentsTraversableClosure : Function<SqlBlock, Iterable<SqlBlock>> {
  override fun `fun`(block: SqlBlock): Iterable<SqlBlock> = block.nestedBlocks
}

/** A line comment after code on its line (one that ends a line of code, not one on a line of its own). */
object SqlCommonHandlersConfigureLineCommentsTraversableClosure2 : Condition<SqlBlock> {
  override fun value(block: SqlBlock): Boolean {
    val text = block.context.text
    // Steps back over spaces and tabs only. Any other character before the comment on its line
    // means code precedes it; the start of the text counts as a line start.
    var p = block.range.startOffset - 1
    while (p >= 0 && (text[p] == ' ' || text[p] == '\t')) p--
    return p >= 0 && text[p] != '\n'
  }
}

/** The first statement in CREATE SCHEMA (its content starts there). */
object SqlCreateSchemaBlockProduceNestedBlocksPClosure : (ASTNode) -> Boolean {
  /**
   * True for the first statement met when scanning the children of CREATE SCHEMA.
   */
  override fun invoke(node: ASTNode): Boolean = node.psi is SqlStatement
}

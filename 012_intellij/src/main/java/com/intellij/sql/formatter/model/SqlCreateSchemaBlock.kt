/*
 * Splits a CREATE SCHEMA statement's nodes into a header block and a content block at the index
 * that SqlUtilFun.indexOf finds. The content gets the ESSENCE role and, by setting, a normal
 * indent. The statement and its content use the same spacing function and always ask to be
 * expanded.
 */
package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.SqlUtilFun

class SqlCreateSchemaBlock: SqlDdlStatementBlock() {
  override fun produceNestedBlocks(nodes: List<ASTNode>) {
    val n = nodes.size
    if (n == 0) return

    val p1 = SqlUtilFun.indexOf(nodes, 1, 0, n, SqlCreateSchemaBlockProduceNestedBlocksPClosure)

    // A p1 of 0 adds only the content block, and a p1 equal to n adds only the header.
    if (p1 > 0)
      nestedBlocks.add(SchemaHeaderBlock().withSetup(this, nodes.subList(0, p1)))

    if (p1 < n)
      nestedBlocks.add(withRole(SchemaContentBlock().withSetup(this, nodes.subList(p1, n)), BlockRole.ESSENCE))
  }

  override fun configureFormattingAttributes() {
    filter(nestedBlocks, BlockRole.ESSENCE).forEach { it.myIndent = if(context.sql.CREATE_SCHEMA_CONTENT_INDENT) NORMAL_INDENT else NONE_INDENT }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock) = decideSpacingInsideCreateSchema(context)
  override fun userRequiresExpand() = true

  class SchemaHeaderBlock(): SqlRangeBlock()
  class SchemaContentBlock(): SqlRangeBlock() {
    override fun configureFormattingAttributes() {}
    /**
     * Children of the content get no indent, so any indent comes only from
     * CREATE_SCHEMA_CONTENT_INDENT on the content block itself.
     */
    override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock) = decideSpacingInsideCreateSchema(context)
    override fun userRequiresExpand() = true
  }
}

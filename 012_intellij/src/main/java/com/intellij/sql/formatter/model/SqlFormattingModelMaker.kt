package com.intellij.sql.formatter.model

import com.intellij.formatting.FormattingMode
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.psi.SqlConstraintDefinition
import com.intellij.sql.psi.SqlElementTypes

/**
 * Makes the formatting model of an SQL tree: a block per node, of the kind the node's element type asks for (an element
 * access, a[i], is read by the grammar as a binary expression with "[").
 */
class SqlFormattingModelMaker(text: CharSequence, file: PsiFile, settings: CodeStyleSettings, mode: FormattingMode) {
  val context = SqlFormattingContext(text, file, settings, mode)

  init {
    // Must run before any block is made, because blocks reach makeBlock through context.maker
    // while they set up.
    context.maker = this
  }

  fun makeModel(fileNode: ASTNode): SqlRootBlock {
    val root = SqlRootBlock()
    root.setup(context, fileNode)
    root.configureAll()
    return root
  }

  fun isWhiteSpace(node: ASTNode): Boolean =
    node.elementType === TokenType.WHITE_SPACE || node.psi is PsiWhiteSpace

  /** The block of the node in the parent. */
  fun makeBlock(parent: SqlBlock, node: ASTNode): SqlBlock {
    val type = node.elementType
    return when {
      // Order matters: comments, injection hosts and leaves are caught before any composite type,
      // so a leaf never gets a node block.
      type === SqlElementTypes.SQL_LINE_COMMENT -> SqlLineCommentBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_BLOCK_COMMENT -> SqlBlockCommentBlock().withSetup(parent, node)
      node is LazyParseablePsiElement -> SqlInjectionHostBlock().withSetup(parent, node)
      node.firstChildNode == null -> SqlLeafBlock().withSetup(parent, node)
      // A binary expression whose meaningful child at index 1 is '[' becomes an array access
      // block. This must stay above the plain binary case.
      type === SqlElementTypes.SQL_ARRAY_ACCESS_EXPRESSION ||
      type === SqlElementTypes.SQL_BINARY_EXPRESSION && SqlUtilFun.getMeaningfulChildType(node, 1) === SqlElementTypes.SQL_LEFT_BRACKET ->
        SqlArrayAccessBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_BINARY_EXPRESSION -> SqlBinaryExpressionBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_ALTER_TABLE_STATEMENT -> SqlAlterTableBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_ALTER_INSTRUCTION -> SqlAlterInstructionBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_CREATE_SCHEMA_STATEMENT -> SqlCreateSchemaBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_CREATE_TABLE_STATEMENT -> SqlDdlStatementBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_COLUMN_DEFINITION -> SqlColumnBlock().withSetup(parent, node)
      type === SqlElementTypes.SQL_GENERIC_SETTINGS_CLAUSE -> SqlPostfixClauseBlock().withSetup(parent, node)
      node.psi is SqlConstraintDefinition -> SqlConstraintElementBlock().withSetup(parent, node)
      // Only a list starting with '(' is a cortege. firstChildNode is not null here because leaves
      // were caught above.
      type in CORTEGES && node.firstChildNode.elementType === SqlElementTypes.SQL_LEFT_PAREN -> SqlCortegeBlock().withSetup(parent, node)
      else -> SqlNodeBlock().withSetup(parent, node)
    }
  }

  private companion object {
    val CORTEGES = setOf(SqlElementTypes.SQL_EXPRESSION_LIST, SqlElementTypes.SQL_PARAMETER_LIST, SqlElementTypes.SQL_TABLE_COLUMN_LIST,
                         SqlElementTypes.SQL_COLUMN_ALIAS_LIST, SqlElementTypes.SQL_TYPED_COLUMN_ALIAS_LIST,
                         SqlElementTypes.SQL_REFERENCE_LIST, SqlElementTypes.SQL_TYPE_PARAMETER_LIST)
  }
}

/*
 * Formats an array subscript expression. A callable reference becomes the ESSENCE, and any other
 * node the parent gives no role becomes an ELEMENT. Binary expressions whose operator is a colon
 * are flattened into this block. Spacing removes blanks at brackets and colons, and the comma
 * settings decide the spaces beside commas.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.psi.SqlElementTypes

class SqlArrayAccessBlock : SqlNodeBlock(), SqlExpressionBlock {
  private var countOfElements = 0

  override fun whetherToFlatten(node: ASTNode): Boolean {
    if (node.elementType === SqlElementTypes.SQL_BINARY_EXPRESSION) {
      val meaningfulChild = SqlUtilFun.getMeaningfulChild(node, 1)
      // The meaningful child at index 1 is the operator; a colon marks a slice, as in a[1:3],
      // whose 1, : and 3 become siblings here so the colon rule below applies.
      if (meaningfulChild != null && meaningfulChild.elementType === SqlElementTypes.SQL_COLON) {
        return true
      }
    }
    return false
  }

  override fun determineRole(node: ASTNode): BlockRole {
    if (node.elementType === SqlElementTypes.SQL_ANY_CALLABLE_REFERENCE) {
      return BlockRole.ESSENCE
    }
    val role = super.determineRole(node)
    // A node the parent gives no role is treated as an operand of the subscript.
    return if (role === BlockRole.NOTHING) BlockRole.ELEMENT else role
  }

  override fun countRole(role: BlockRole) {
    if (role === BlockRole.ELEMENT) {
      countOfElements++
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val t1 = primaryElementType(block1)
    val t2 = primaryElementType(block2)

    if (t1 === SqlElementTypes.SQL_LEFT_BRACKET || t2 === SqlElementTypes.SQL_RIGHT_BRACKET) {
      return context.makeNoSpace()
    }

    if (t1 === SqlElementTypes.SQL_COLON || t2 === SqlElementTypes.SQL_COLON) {
      return context.makeNoSpace()
    }

    // This removes the space before the opening bracket, so "a [1]" becomes "a[1]".
    if (t2 === SqlElementTypes.SQL_LEFT_BRACKET) {
      return context.makeNoSpace()
    }

    if (t1 === SqlElementTypes.SQL_COMMA) {
      return context.makeSpace(context.sql.EXPR_CALL_SPACE_AFTER_COMMA)
    }

    if (t2 === SqlElementTypes.SQL_COMMA) {
      return context.makeSpace(context.sql.EXPR_CALL_SPACE_BEFORE_COMMA)
    }

    return super.decideSpacing(block1, block2)
  }
}

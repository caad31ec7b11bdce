package com.intellij.sql

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlTokens

/**
 * Small helpers over the SQL tree: element types, the meaningful children of a node (neither white space nor comments).
 */
object SqlUtilFun {
  @JvmStatic
  fun getType(element: PsiElement?): IElementType? = element?.node?.elementType

  @JvmStatic
  fun isMeaningful(node: ASTNode): Boolean {
    val type = node.elementType
    // Both the token type and the PSI class are checked, so white space and comments are skipped
    // however the dialect marks them.
    return type != TokenType.WHITE_SPACE && !SqlTokens.WS_TOKENS.contains(type) && !SqlTokens.COMMENT_TOKENS.contains(type) &&
           node.psi !is PsiWhiteSpace && node.psi !is PsiComment
  }

  /**
   * The meaningful child of the node at the index (0: the first), or null.
   */
  @JvmStatic
  fun getMeaningfulChild(node: ASTNode, index: Int): ASTNode? {
    // i counts only meaningful children, so index 1 passes over any white space or comments in
    // between; an index past the last one gives null.
    var i = 0
    var child = node.firstChildNode
    while (child != null) {
      if (isMeaningful(child)) {
        if (i == index) return child
        i++
      }
      child = child.treeNext
    }
    return null
  }

  @JvmStatic
  fun getMeaningfulChildType(node: ASTNode, index: Int): IElementType? = getMeaningfulChild(node, index)?.elementType

  /**
   * Whether the node is an operator written with symbols (+, ||, =), not a word (AND).
   */
  @JvmStatic
  fun isSymbol(node: ASTNode): Boolean {
    if (node.elementType is SqlKeywordTokenType) return false
    val text = node.text
    // Empty text is no symbol, and neither is text with a letter, digit or underscore: || and <=
    // are symbols, AND is not.
    return text.isNotEmpty() && text.none { it.isLetterOrDigit() || it == '_' }
  }

  /**
   * The index of the first item from `from` (walking by `step`, 1 forwards, -1 backwards) up to `to` (not included)
   * that the predicate accepts; `to` when none does.
   */
  @JvmStatic
  fun <T> indexOf(items: List<T>, step: Int, from: Int, to: Int, predicate: (T) -> Boolean): Int {
    var i = from
    // With step 1 the walk goes up while i < to, otherwise down while i > to: for [a, b, c] with
    // step -1, from 2 and to -1, it visits 2, 1 and 0 and gives -1 when none matches.
    while (if (step > 0) i < to else i > to) {
      if (predicate(items[i])) return i
      i += step
    }
    return to
  }
}

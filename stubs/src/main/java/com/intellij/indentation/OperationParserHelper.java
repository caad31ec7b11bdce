// Stand-in for the host IDE: what a parser of expressions with binary operators by priority, prefix and postfix operators tells the
// host's operation parsing: its operators (by priority), the element types it makes, and how it reads an operand and an operator.
package com.intellij.indentation;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class OperationParserHelper {
  private OperationParserHelper() { }

  /** A parser of binary expressions: operands, operators by priority and the element types of its expressions. */
  public interface BinaryOperationParser {
    /** Reads an operand; false when there is none. */
    boolean parseSimpleExpression();

    /** The operators of each priority, indexed as getOperationElementTypes. */
    TokenSet[] getOperatorsByPriority();

    /** The element type of an expression of each priority. */
    IElementType[] getOperationElementTypes();

    /** The whitespace between an operand and an operator. */
    TokenSet getWhitespaceTokenSet();

    TokenSet getPrefixOperators();

    TokenSet getPostfixOperators();

    /** The element types of prefix and postfix expressions (null: none). */
    IElementType getPrefixExpressionElementType();

    IElementType getPostfixExpressionElementType();
  }

  /** A parser that tells itself whether the current token is an operator of a priority and reads it (operators of several tokens). */
  public interface CustomBinaryOperationParser {
    boolean isBinaryOperator(int priority);

    void parseBinaryOperator();
  }
}

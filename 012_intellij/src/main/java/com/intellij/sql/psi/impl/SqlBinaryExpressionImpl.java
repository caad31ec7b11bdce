package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlBinaryExpression;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTypeFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two operands and an operator: a comparison or a logical operator gives a boolean, a string
 * concatenation a string, an arithmetic operator the type of its first operand.
 */
public class SqlBinaryExpressionImpl extends SqlExpressionImpl implements SqlBinaryExpression {
  /**
   * Operators whose result is a boolean whatever the types of their operands.
   */
  private static final TokenSet BOOLEAN_OPS = TokenSet.create(
    SqlTokens.SQL_OP_EQ, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GE,
    SqlTokens.SQL_AND, SqlTokens.SQL_OR, SqlTokens.SQL_LIKE, SqlTokens.SQL_IN, SqlTokens.SQL_IS, SqlTokens.SQL_BETWEEN, SqlTokens.SQL_NOT,
    SqlTokens.SQL_EXISTS, SqlTokens.SQL_ILIKE, SqlTokens.SQL_SIMILAR, SqlTokens.SQL_ISNULL, SqlTokens.SQL_NOTNULL, SqlTokens.SQL_OP_NEQ2,
    SqlTokens.SQL_OP_NULLSAFE_EQ);

  public SqlBinaryExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  private @NotNull List<SqlExpression> operands() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  public @Nullable SqlExpression getLOperand() {
    List<SqlExpression> operands = operands();
    return operands.isEmpty() ? null : operands.get(0);
  }

  @Override
  public @Nullable SqlExpression getROperand() {
    List<SqlExpression> operands = operands();
    // The last expression child, so with three or more operands the middle ones are never
    // returned; fewer than two gives null.
    return operands.size() < 2 ? null : operands.get(operands.size() - 1);
  }

  @Override
  public @Nullable PsiElement getOpSignElement() {
    SqlExpression left = getLOperand();
    // Starts after the left operand, or at the first child when there is none, as with a prefix
    // operator; stops at the next expression so a token after the right operand is never taken.
    for (PsiElement e = left == null ? getFirstChild() : left.getNextSibling(); e != null; e = e.getNextSibling()) {
      IElementType type = PsiUtilCore.getElementType(e);
      if (e instanceof SqlExpression) break;
      // Whitespace and comments are skipped; the first other token is the operator.
      if (type != null && !SqlTokens.WS_TOKENS.contains(type) && !SqlTokens.COMMENT_TOKENS.contains(type)) return e;
    }
    return null;
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    IElementType op = PsiUtilCore.getElementType(getOpSignElement());
    // The boolean operators are checked before concatenation; both results are the dialect's
    // default type of the category.
    if (op != null && BOOLEAN_OPS.contains(op)) return SqlTypeFactory.defaultType(SqlType.Category.BOOLEAN, SqlImplUtil.getSqlDialectSafe(this));
    if (op == SqlTokens.SQL_OP_CONCAT) return SqlTypeFactory.defaultType(SqlType.Category.STRING, SqlImplUtil.getSqlDialectSafe(this));
    SqlExpression left = getLOperand();
    // Any other operator takes the left operand's type: in "a + b" the result is typed as a,
    // whatever b is.
    return left == null ? SqlType.UNKNOWN : left.getSqlType();
  }
}

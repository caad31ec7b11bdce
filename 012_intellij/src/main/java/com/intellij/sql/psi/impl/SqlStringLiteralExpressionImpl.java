package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlStringLiteralExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A string literal (one or several adjacent string tokens): its value is the text without quotes,
 * doubled quotes made single. Code of another language may be injected into it (a routine's body).
 */
public class SqlStringLiteralExpressionImpl extends SqlExpressionImpl implements SqlStringLiteralExpression, PsiLanguageInjectionHost {
  public SqlStringLiteralExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable String getValue() {
    StringBuilder sb = new StringBuilder();
    boolean found = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = PsiUtilCore.getElementType(child);
      // Adjacent string tokens are concatenated; other children, such as whitespace between them,
      // are skipped.
      if (type != SqlTokens.SQL_STRING_TOKEN && type != SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) continue;
      found = true;
      sb.append(unquote(child.getText()));
    }
    // The result is null, not an empty string, when the literal holds no string token.
    return found ? sb.toString() : null;
  }

  private static @NotNull String unquote(@NotNull String text) {
    int start = text.indexOf('\'');
    // The text is returned whole when it has no quote, does not end in one, or is a lone quote.
    if (start < 0 || !text.endsWith("'") || text.length() - 1 <= start) return text;
    // Any prefix before the first quote is dropped: N'it''s' gives it's.
    return text.substring(start + 1, text.length() - 1).replace("''", "'");
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    return SqlTypeFactory.defaultType(SqlType.Category.STRING, SqlImplUtil.getSqlDialectSafe(this));
  }
}

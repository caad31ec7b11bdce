package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.util.Case;
import com.intellij.database.util.DdlBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.formatter.SqlFormatUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlStatement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers about names in SQL text.
 */
public final class SqlPsiMiscUtil {
  private SqlPsiMiscUtil() {
  }

  /**
   * The name a (qualified) name as written stands for: its last part without quotes ("s"."Tbl" gives
   * Tbl, [a]]b] gives a]b).
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable String unquoteName(@Nullable String text) {
    if (text == null) return null;
    String last = text;
    // While inside quotes, quote holds the closing character expected, so dots there are not
    // separators: "a"."b.c" gives b.c.
    char quote = 0;
    int lastDot = -1;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        // A doubled quote closes and at once reopens, so an escaped quote stays inside the quoted
        // part: "a""b" is one part.
        if (c == quote) quote = 0;
      }
      else if (c == '"' || c == '`') quote = c;
      else if (c == '[') quote = ']';
      else if (c == '.') lastDot = i;
    }
    if (lastDot >= 0) last = text.substring(lastDot + 1);
    // Trimmed so that spaces around the dot, as in "s". "t", do not hide the quotes.
    last = last.trim();
    if (last.length() >= 2) {
      char open = last.charAt(0);
      char close = open == '[' ? ']' : open;
      if ((open == '"' || open == '`' || open == '[') && last.charAt(last.length() - 1) == close) {
        // Quotes are only stripped when both ends match, and a doubled closing character inside
        // becomes one: "a""b" gives a"b. Text with one quote only, like "abc, is returned as
        // written.
        return last.substring(1, last.length() - 1).replace(String.valueOf(close) + close, String.valueOf(close));
      }
    }
    return last;
  }

  /**
   * Whether the name may be written without quotes (a letter or _ first, then letters, digits, _
   * and $).
   */
  public static boolean isPlainName(@NotNull String name) {
    // An empty name is never plain. Character.isLetter accepts any Unicode letter, so a name
    // starting with é passes.
    if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') return false;
    }
    return true;
  }

  /**
   * The letter case identifiers are written in (the SQL code style's identifier case: upper, lower, or as written).
   */
  public static @NotNull Case getIdentifierCase(@Nullable PsiFile file) {
    return caseOf(SqlFormatUtil.getSqlSettings(file == null ? null : file.getProject()).IDENTIFIER_CASE);
  }

  /**
   * The letter case aliases are written in: that of identifiers.
   */
  public static @NotNull Case getAliasCase(@Nullable PsiFile file) {
    return getIdentifierCase(file);
  }

  /**
   * The letter case quoted identifiers are written in: exactly as their names are.
   */
  public static @NotNull Case getQuotedIdentifierCase(@Nullable PsiFile file) {
    // Always EXACT, whatever the file.
    return Case.EXACT;
  }

  /**
   * The letter case keywords are written in (the SQL code style's keyword case).
   */
  public static @NotNull Case getKeywordCase(@Nullable PsiFile file) {
    return caseOf(SqlFormatUtil.getSqlSettings(file == null ? null : file.getProject()).KEYWORD_CASE);
  }

  private static @NotNull Case caseOf(int setting) {
    // Setting 0 gives upper case, 1 lower case, and any other value mixed case.
    return setting == 0 ? Case.UPPER : setting == 1 ? Case.LOWER : Case.MIXED;
  }

  /**
   * Whether the element is (in) the name of what a DROP statement drops.
   */
  public static boolean isDropTarget(@Nullable PsiElement element) {
    // A null element, or one in no reference, finds no statement, so the result is false.
    SqlReferenceExpression reference = PsiTreeUtil.getParentOfType(element, SqlReferenceExpression.class, false);
    SqlStatement statement = PsiTreeUtil.getParentOfType(reference, SqlStatement.class);
    PsiElement first = statement == null ? null : PsiTreeUtil.firstChild(statement);
    // The reference's nearest statement or query must be the DROP statement itself. A reference
    // inside a subquery of the DROP does not count.
    return first != null && "drop".equalsIgnoreCase(first.getText()) &&
           PsiTreeUtil.getParentOfType(reference, SqlStatement.class, com.intellij.sql.psi.SqlQueryExpression.class) == statement;
  }

  /**
   * Writes the type of the routine's result, when it has one.
   */
  public static @NotNull DdlBuilder addReturnTypeText(@NotNull DdlBuilder builder, @Nullable DasArgument returnArgument) {
    return returnArgument == null ? builder : builder.type(returnArgument);
  }
}

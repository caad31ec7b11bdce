package com.intellij.sql;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlStatement;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Names the IDE makes up in SQL text.
 */
public final class SqlNamesGenerator {
  private SqlNamesGenerator() {
  }

  /**
   * An alias for the table of the name at the place: the first letters of the name's words (order_items and OrderItems give
   * oi), with a number added while the statement there already uses the name.
   */
  public static @NotNull String suggestAliasName(@NotNull String tableName, @NotNull PsiElement place) {
    StringBuilder initials = new StringBuilder();
    for (int i = 0; i < tableName.length(); i++) {
      char c = tableName.charAt(i);
      if (!Character.isLetter(c)) continue;
      char prev = i == 0 ? ' ' : tableName.charAt(i - 1);
      // A letter starts a word when it opens the name, follows a non-letter, or is upper case
      // after a lower-case letter: order_items and OrderItems both give oi, and SQL gives s.
      if (!Character.isLetter(prev) || Character.isUpperCase(c) && Character.isLowerCase(prev)) initials.append(Character.toLowerCase(c));
    }
    // A name with no letters at all, such as 123, falls back to t.
    String base = initials.length() == 0 ? "t" : initials.toString();
    Set<String> used = new HashSet<>();
    // Names used are taken from the enclosing statement, or from the whole file when the place is
    // in none, and compared in lower case.
    PsiElement scope = PsiTreeUtil.getParentOfType(place, SqlStatement.class);
    for (SqlIdentifier identifier : PsiTreeUtil.findChildrenOfType(scope != null ? scope : place.getContainingFile(), SqlIdentifier.class)) {
      String name = identifier.getName();
      if (name != null) used.add(name.toLowerCase(Locale.ENGLISH));
    }
    String alias = base;
    // For example, with oi and oi1 already used, the alias is oi2.
    for (int i = 1; used.contains(alias); i++) alias = base + i;
    return alias;
  }
}

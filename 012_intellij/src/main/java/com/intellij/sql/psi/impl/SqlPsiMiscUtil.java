package com.intellij.sql.psi.impl;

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
    char quote = 0;
    int lastDot = -1;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        if (c == quote) quote = 0;
      }
      else if (c == '"' || c == '`') quote = c;
      else if (c == '[') quote = ']';
      else if (c == '.') lastDot = i;
    }
    if (lastDot >= 0) last = text.substring(lastDot + 1);
    last = last.trim();
    if (last.length() >= 2) {
      char open = last.charAt(0);
      char close = open == '[' ? ']' : open;
      if ((open == '"' || open == '`' || open == '[') && last.charAt(last.length() - 1) == close) {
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
    if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') return false;
    }
    return true;
  }
}

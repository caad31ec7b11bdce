package com.intellij.lang.javascript.settings;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How names and literals are shown in type texts.
 */
public final class JSSymbolPresentationProvider {
  private JSSymbolPresentationProvider() { }

  /** What stands between a name and its type ("a: number", "f(): string"). */
  @NotNull
  public static String getDefaultTypeSeparator(@Nullable PsiElement context) {
    // The same separator is used whatever the context.
    return ": ";
  }

  /**
   * The quote of string literals shown in types: the one the context's file writes its strings with (the first
   * string literal's), double quotes when it has none.
   */
  @NotNull
  public static String getDefaultQuote(@Nullable PsiElement context) {
    String text = context != null && context.getContainingFile() != null ? context.getContainingFile().getText() : null;
    if (text != null) {
      // Takes the first quote character anywhere in the file's text, comments included. For a file
      // holding // it's\nx = "a", the result is '.
      int singleQuote = text.indexOf('\'');
      int doubleQuote = text.indexOf('"');
      if (singleQuote >= 0 && (doubleQuote < 0 || singleQuote < doubleQuote)) return "'";
    }
    return "\"";
  }
}

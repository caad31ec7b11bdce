package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart;

import org.jetbrains.annotations.NotNull;

/**
 * Reading the parts of the text the service shows for a symbol ("(method) A.f(x: number): string" as keyword, punctuation, name,
 * ... parts): a place in the parts is an index, -1 where there is none.
 */
public final class TypeScriptLanguageServiceResponseParser {
  private TypeScriptLanguageServiceResponseParser() {
  }

  /** Whether the index is no place in the parts (before them or past their end). */
  public static boolean isInvalidPlace(TypeScriptSymbolDisplayPart @NotNull [] parts, int index) {
    return index < 0 || index >= parts.length;
  }

  /** The place after the first part from the start that is the symbol outside any parentheses, or -1. */
  public static int waitSymbolWithoutBrace(TypeScriptSymbolDisplayPart @NotNull [] parts, int startIndex, char symbol) {
    int depth = 0;
    for (int i = Math.max(startIndex, 0); i < parts.length; i++) {
      TypeScriptSymbolDisplayPart part = parts[i];
      String text = part.text;
      if (depth == 0 && String.valueOf(symbol).equals(text)) return i + 1;
      if ("punctuation".equals(part.kind)) {
        if ("(".equals(text)) depth++;
        if (")".equals(text)) depth--;
      }
    }
    return -1;
  }

  /** The text of the parts from the place to their end. */
  @NotNull
  public static String readRestText(TypeScriptSymbolDisplayPart @NotNull [] parts, int index) {
    StringBuilder text = new StringBuilder();
    for (int i = Math.max(index, 0); i < parts.length; i++) {
      appendText(text, parts[i]);
    }
    return text.toString().trim();
  }

  public static void appendText(@NotNull StringBuilder builder, @NotNull TypeScriptSymbolDisplayPart part) {
    if (part.text != null) builder.append(part.text);
  }
}

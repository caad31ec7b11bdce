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
    // A negative start is read as 0.
    for (int i = Math.max(startIndex, 0); i < parts.length; i++) {
      TypeScriptSymbolDisplayPart part = parts[i];
      String text = part.text;
      // The match is checked before the depth changes, so "(" itself can be the symbol sought at
      // depth 0. For parts "f", "(", "x", ")", ":" with ':' from 0, the answer is 5.
      if (depth == 0 && String.valueOf(symbol).equals(text)) return i + 1;
      if ("punctuation".equals(part.kind)) {
        if ("(".equals(text)) depth++;
        // An unmatched ")" makes the depth negative, and then nothing after it matches.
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
    // Surrounding whitespace of the joined text is dropped.
    return text.toString().trim();
  }

  public static void appendText(@NotNull StringBuilder builder, @NotNull TypeScriptSymbolDisplayPart part) {
    if (part.text != null) builder.append(part.text);
  }

  /**
   * The service's signatures as TypeScript functions ("function add(a: number, b?: string): number;" read by the TypeScript parser),
   * in the service's order; a signature whose text does not read as one is left out.
   */
  @NotNull
  public static java.util.List<com.intellij.lang.javascript.psi.JSFunctionItem> parseFunctions(
    @NotNull com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse response) {
    java.util.List<com.intellij.lang.javascript.psi.JSFunctionItem> result = new java.util.ArrayList<>();
    if (response.items == null) return result;
    // The text is parsed in the default project, so the parsed files belong to no open project.
    com.intellij.openapi.project.Project project = com.intellij.openapi.project.ProjectManager.getInstance().getDefaultProject();
    for (com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse.SignatureHelpItem item
      : response.items) {
      StringBuilder prefix = new StringBuilder();
      for (TypeScriptSymbolDisplayPart part : item.prefixDisplayParts) appendText(prefix, part);
      String head = prefix.toString().trim();
      // The prefix ends with the opening parenthesis, as in "add(", which is added back below.
      if (head.endsWith("(")) head = head.substring(0, head.length() - 1);
      // The name is the run of identifier characters just before it: "(method) A.f" gives "f".
      // With no such run the name becomes "f".
      int nameStart = head.length();
      while (nameStart > 0 && (Character.isJavaIdentifierPart(head.charAt(nameStart - 1)))) nameStart--;
      StringBuilder text = new StringBuilder("function ").append(nameStart < head.length() ? head.substring(nameStart) : "f").append("(");
      for (int i = 0; i < item.parameters.length; i++) {
        if (i > 0) text.append(", ");
        for (TypeScriptSymbolDisplayPart part : item.parameters[i].displayParts) appendText(text, part);
      }
      for (TypeScriptSymbolDisplayPart part : item.suffixDisplayParts) appendText(text, part);
      // The closing ";" makes it a declaration without a body, so the parser reads it as a
      // function.
      com.intellij.psi.PsiFile file = com.intellij.psi.PsiFileFactory.getInstance(project)
        .createFileFromText("signature.ts", com.intellij.lang.javascript.JavaScriptSupportLoader.TYPESCRIPT, text.append(";"));
      com.intellij.lang.javascript.psi.JSFunction function =
        com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, com.intellij.lang.javascript.psi.JSFunction.class);
      // A signature is kept only when the parser found as many parameters as the service gave, so
      // one that did not read cleanly is dropped.
      if (function != null && function.getParameters().length == item.parameters.length) result.add(function);
    }
    return result;
  }
}

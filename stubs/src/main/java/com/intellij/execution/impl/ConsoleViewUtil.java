// Stand-in for the host IDE's platform: helpers of consoles.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() { }

  /** The scheme consoles use (the given one's colours, its own font size). */
  public static DelegateColorScheme updateConsoleColorScheme(EditorColorsScheme scheme) {
    return new DelegateColorScheme(scheme);
  }

  /** Prints the text token by token as the syntax highlighter's lexer splits it (as the user's input). */
  public static void printWithHighlighting(ConsoleView console, String text, SyntaxHighlighter highlighter) {
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      // All tokens print as user input; the platform colours each.
      console.print(lexer.getTokenText(), ConsoleViewContentType.USER_INPUT);
      lexer.advance();
    }
  }
}

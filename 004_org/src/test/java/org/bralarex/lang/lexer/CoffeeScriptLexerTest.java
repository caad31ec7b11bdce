package org.bralarex.lang.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The lexer's rules: interpolations in strings and here-documents, "/" dividing or starting a regular expression, words as names. */
class CoffeeScriptLexerTest {
  private static String tokens(String text) throws Exception {
    // No reader is needed, because reset supplies the text.
    _CoffeeScriptLexer lexer = new _CoffeeScriptLexer((java.io.Reader)null);
    lexer.reset(text, 0, text.length(), 0);
    List<String> tokens = new ArrayList<>();
    int start = 0;
    // advance returns null once the text is used up.
    for (IElementType type = lexer.advance(); type != null; type = lexer.advance()) {
      // Whitespace is left out of the list, but start still moves past it, so each token's text
      // begins at its own first character.
      if (type != TokenType.WHITE_SPACE) tokens.add(type + " " + text.substring(start, lexer.getTokenEnd()));
      start = lexer.getTokenEnd();
    }
    return String.join(" | ", tokens);
  }

  @Test
  void interpolationsEndAtTheirOwnBrace() throws Exception {
    // The inner "{b}" is an object's braces. The interpolation ends only at its own "}", and a "/"
    // after the closing quote divides.
    assertEquals("STRING_LITERAL \"a | INTERPOLATION_START #{ | BRACE_START { | IDENTIFIER b | BRACE_END } | INTERPOLATION_END } | " +
                 "STRING_LITERAL \" | DIV / | NUMBER 2", tokens("\"a#{{b}}\" / 2"));
    assertEquals("HEREDOC_START \"\"\" | HEREDOC SELECT  | INTERPOLATION_START #{ | IDENTIFIER id | INTERPOLATION_END } | " +
                 "HEREDOC_END \"\"\"", tokens("\"\"\"SELECT #{id}\"\"\""));
  }

  @Test
  void slashStartsARegexOnlyWhereNoOperandEnds() throws Exception {
    assertEquals("IDENTIFIER a | DIV / | IDENTIFIER b | DIV / | IDENTIFIER c", tokens("a / b / c"));
    assertEquals("IDENTIFIER r | EQ = | REGEX_START / | REGEX a+b | REGEX_END /g", tokens("r = /a+b/g"));
  }

  @Test
  void wordsAfterADotOrAnAtAreNames() throws Exception {
    // After "@" or ".", a keyword like "for" or "if" becomes a name. Elsewhere "is" becomes "===",
    // "yes" a boolean and "and" "&&".
    assertEquals("THIS @ | IDENTIFIER for | DOT . | IDENTIFIER if | EQ_EQ_EQ is | BOOL yes | ANDAND and", tokens("@for.if is yes and"));
  }
}

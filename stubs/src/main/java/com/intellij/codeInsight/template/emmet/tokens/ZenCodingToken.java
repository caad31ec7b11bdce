// Stand-in for the host IDE's Emmet support: a token of an abbreviation: a name, an operation sign (. # > + * [ ] =), a number
// or a quoted text.
package com.intellij.codeInsight.template.emmet.tokens;

import java.util.ArrayList;
import java.util.List;

public class ZenCodingToken {
  public enum Kind { IDENTIFIER, OPERATION, NUMBER, STRING }

  private final Kind myKind;
  private final String myText;

  public ZenCodingToken(Kind kind, String text) {
    myKind = kind;
    myText = text;
  }

  public Kind getKind() { return myKind; }

  public String getText() { return myText; }

  public boolean isOperation(char sign) { return myKind == Kind.OPERATION && myText.equals(String.valueOf(sign)); }

  /** The tokens of the abbreviation, null when it holds a character no token takes (a space, an unclosed quote). */
  public static List<ZenCodingToken> lex(String text) {
    List<ZenCodingToken> tokens = new ArrayList<>();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int start = i;
      if (Character.isLetter(c) || c == '_') {
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "-_:".indexOf(text.charAt(i)) >= 0)) i++;
        tokens.add(new ZenCodingToken(Kind.IDENTIFIER, text.substring(start, i)));
      }
      else if (Character.isDigit(c)) {
        while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
        tokens.add(new ZenCodingToken(Kind.NUMBER, text.substring(start, i)));
      }
      else if (c == '"' || c == '\'') {
        int end = text.indexOf(c, i + 1);
        if (end < 0) return null;
        tokens.add(new ZenCodingToken(Kind.STRING, text.substring(i + 1, end)));
        i = end + 1;
      }
      else if (".#>+*[]=".indexOf(c) >= 0) {
        tokens.add(new ZenCodingToken(Kind.OPERATION, String.valueOf(c)));
        i++;
      }
      else {
        return null;
      }
    }
    return tokens;
  }

  @Override
  public String toString() { return myText; }
}

// Stand-in for the IDE's Python plug-in: the Python lexer. A line break that ends a logical line (outside brackets, after code) is a
// STATEMENT_BREAK token; other line breaks, spaces and continuation backslashes are white space. Indentation is not a token: the
// parser reads it from the columns where statements start.
package com.jetbrains.python.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.List;

public class PythonLexer extends LexerBase {
  private static final String[] OPERATORS = {
    "**=", "//=", ">>=", "<<=", "...", "->", ":=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "@=", "**", "//", "<<", ">>", "<=", ">=",
    "==", "!=", "<>", "+", "-", "*", "/", "%", "&", "|", "^", "~", "<", ">", "(", ")", "[", "]", "{", "}", ",", ":", ";", ".", "@", "="};

  private CharSequence myBuffer;
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    // initialState is ignored, so lexing starts as at a line start outside brackets, unlike the
    // plug-in's lexer, which resumes from the given state.
    tokenize(startOffset);
  }

  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }
  @Override public int getTokenStart() { return myIndex < myStarts.size() ? myStarts.get(myIndex) : myEnd; }
  @Override public int getTokenEnd() { return myIndex + 1 < myStarts.size() ? myStarts.get(myIndex + 1) : myEnd; }
  @Override public void advance() { myIndex++; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private char at(int i) { return i < myEnd ? myBuffer.charAt(i) : '\0'; }

  private void tokenize(int pos) {
    int depth = 0;
    boolean lineHasCode = false;
    while (pos < myEnd) {
      char c = myBuffer.charAt(pos);
      int start = pos;
      if (c == '\n' || c == '\r') {
        pos += c == '\r' && at(pos + 1) == '\n' ? 2 : 1;
        add(depth == 0 && lineHasCode ? PyTokenTypes.STATEMENT_BREAK : PyTokenTypes.LINE_BREAK, start);
        if (depth == 0) lineHasCode = false;
        continue;
      }
      if (c == ' ' || c == '\t' || c == '\f') {
        while (pos < myEnd && (at(pos) == ' ' || at(pos) == '\t' || at(pos) == '\f')) pos++;
        add(PyTokenTypes.SPACE, start);
        continue;
      }
      if (c == '\\' && (at(pos + 1) == '\n' || at(pos + 1) == '\r')) {
        pos += at(pos + 1) == '\r' && at(pos + 2) == '\n' ? 3 : 2;
        add(PyTokenTypes.BACKSLASH, start);
        continue;
      }
      if (c == '#') {
        while (pos < myEnd && at(pos) != '\n' && at(pos) != '\r') pos++;
        add(PyTokenTypes.END_OF_LINE_COMMENT, start);
        continue;
      }
      lineHasCode = true;
      int stringEnd = stringEnd(pos);
      if (stringEnd > 0) {
        add(isTriple(pos) ? PyTokenTypes.TRIPLE_QUOTED_STRING : PyTokenTypes.SINGLE_QUOTED_STRING, start);
        pos = stringEnd;
        continue;
      }
      if (Character.isLetter(c) || c == '_' || c > 127 && Character.isUnicodeIdentifierStart(c)) {
        while (pos < myEnd && (Character.isLetterOrDigit(at(pos)) || at(pos) == '_' || at(pos) > 127 && Character.isUnicodeIdentifierPart(at(pos)))) pos++;
        IElementType keyword = PyTokenTypes.KEYWORDS.get(myBuffer.subSequence(start, pos).toString());
        add(keyword != null ? keyword : PyTokenTypes.IDENTIFIER, start);
        continue;
      }
      if (Character.isDigit(c) || c == '.' && Character.isDigit(at(pos + 1))) {
        pos = number(pos);
        continue;
      }
      String op = null;
      for (String candidate : OPERATORS) {
        if (pos + candidate.length() <= myEnd && myBuffer.subSequence(pos, pos + candidate.length()).toString().equals(candidate)) {
          op = candidate;
          break;
        }
      }
      if (op == null) {
        add(PyTokenTypes.BAD_CHARACTER, start);
        pos++;
        continue;
      }
      if (op.equals("(") || op.equals("[") || op.equals("{")) depth++;
      if ((op.equals(")") || op.equals("]") || op.equals("}")) && depth > 0) depth--;
      add(operatorType(op), start);
      pos += op.length();
    }
  }

  private static IElementType operatorType(String op) {
    switch (op) {
      case "(": return PyTokenTypes.LPAR;
      case ")": return PyTokenTypes.RPAR;
      case "[": return PyTokenTypes.LBRACKET;
      case "]": return PyTokenTypes.RBRACKET;
      case "{": return PyTokenTypes.LBRACE;
      case "}": return PyTokenTypes.RBRACE;
      case ",": return PyTokenTypes.COMMA;
      case ":": return PyTokenTypes.COLON;
      case ";": return PyTokenTypes.SEMICOLON;
      case ".": return PyTokenTypes.DOT;
      case "...": return PyTokenTypes.ELLIPSIS;
      case "@": return PyTokenTypes.AT;
      case "=": return PyTokenTypes.EQ;
      case ":=": return PyTokenTypes.COLONEQ;
      case "->": return PyTokenTypes.RARROW;
      case "*": return PyTokenTypes.MULT;
      case "**": return PyTokenTypes.EXP;
      // Other operators share OPERATOR and every augmented assignment shares AUG_ASSIGN, unlike
      // the plug-in's lexer, which gives each operator its own token type.
      default: return op.length() >= 2 && op.endsWith("=") && !op.equals("==") && !op.equals("<=") && !op.equals(">=") && !op.equals("!=")
                      ? PyTokenTypes.AUG_ASSIGN : PyTokenTypes.OPERATOR;
    }
  }

  private int number(int pos) {
    int start = pos;
    IElementType type = PyTokenTypes.INTEGER_LITERAL;
    if (at(pos) == '0' && "xXoObB".indexOf(at(pos + 1)) >= 0) {
      pos += 2;
      while (Character.isLetterOrDigit(at(pos)) || at(pos) == '_') pos++;
    }
    else {
      while (Character.isDigit(at(pos)) || at(pos) == '_') pos++;
      if (at(pos) == '.' && !(at(pos + 1) == '.' && at(pos + 2) == '.')) {
        type = PyTokenTypes.FLOAT_LITERAL;
        pos++;
        while (Character.isDigit(at(pos)) || at(pos) == '_') pos++;
      }
      if ((at(pos) == 'e' || at(pos) == 'E') && (Character.isDigit(at(pos + 1)) || (at(pos + 1) == '+' || at(pos + 1) == '-') && Character.isDigit(at(pos + 2)))) {
        type = PyTokenTypes.FLOAT_LITERAL;
        pos += 2;
        while (Character.isDigit(at(pos)) || at(pos) == '_') pos++;
      }
      if (at(pos) == 'j' || at(pos) == 'J') {
        type = PyTokenTypes.IMAGINARY_LITERAL;
        pos++;
      }
      else if (at(pos) == 'l' || at(pos) == 'L') pos++;
    }
    add(type, start);
    return pos;
  }

  /** The length of a string prefix (r, b, u, f and their pairs) before a quote at pos, or -1. */
  private int prefixLength(int pos) {
    int n = 0;
    while (n < 2 && "rRbBuUfF".indexOf(at(pos + n)) >= 0) n++;
    for (int k = n; k >= 0; k--) if (at(pos + k) == '\'' || at(pos + k) == '"') return k;
    return -1;
  }

  private boolean isTriple(int pos) {
    int q = pos + prefixLength(pos);
    return at(q) == at(q + 1) && at(q) == at(q + 2);
  }

  /** The end of the string literal starting at pos (prefix included), or -1 when none starts there. */
  private int stringEnd(int pos) {
    int prefix = prefixLength(pos);
    if (prefix < 0) return -1;
    int q = pos + prefix;
    char quote = at(q);
    if (isTriple(pos)) {
      int i = q + 3;
      while (i < myEnd) {
        if (at(i) == '\\') { i += 2; continue; }
        if (at(i) == quote && at(i + 1) == quote && at(i + 2) == quote) return i + 3;
        i++;
      }
      return myEnd;
    }
    int i = q + 1;
    while (i < myEnd) {
      char c = at(i);
      if (c == '\\') { i += at(i + 1) == '\r' && at(i + 2) == '\n' ? 3 : 2; continue; }
      if (c == quote) return i + 1;
      if (c == '\n' || c == '\r') return i;
      i++;
    }
    return myEnd;
  }
}

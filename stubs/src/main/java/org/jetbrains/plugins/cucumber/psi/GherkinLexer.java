// Stand-in for the IDE's Cucumber plug-in: the Gherkin lexer (English keywords), line by line: comments, tags, keyword lines
// (Feature:, Rule:, Background:, Scenario:, Scenario Outline:, Examples:), steps (Given, When, Then, And, But, *) whose text splits
// around <parameters>, table rows, doc strings (""" or ```), other lines as text.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import static org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes.*;

public class GherkinLexer extends LexerBase {
  /**
   * A "# language:" line is lexed as a plain comment here, so keywords stay English; the plug-in's
   * lexer switches to that language's keywords.
   */
  private static final String[][] KEYWORDS = {
    {"Scenario Outline", "SCENARIO_OUTLINE"}, {"Scenario Template", "SCENARIO_OUTLINE"}, {"Feature", "FEATURE"}, {"Rule", "RULE"},
    {"Background", "BACKGROUND"}, {"Scenario", "SCENARIO"}, {"Example", "SCENARIO"}, {"Examples", "EXAMPLES"}, {"Scenarios", "EXAMPLES"}};
  private static final String[] STEP_KEYWORDS = {"Given", "When", "Then", "And", "But", "*"};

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
    int pos = startOffset;
    while (pos < myEnd) pos = line(pos);
  }

  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }
  @Override public int getTokenStart() { return myStarts.get(myIndex); }
  @Override public int getTokenEnd() { return myIndex + 1 < myStarts.size() ? myStarts.get(myIndex + 1) : myEnd; }
  @Override public void advance() { myIndex++; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  private void add(IElementType type, int start, int end) {
    if (end <= start) return;
    if (!myTypes.isEmpty() && type == TokenType.WHITE_SPACE && myTypes.get(myTypes.size() - 1) == TokenType.WHITE_SPACE) return;
    myTypes.add(type);
    myStarts.add(start);
  }

  private int lineEnd(int pos) {
    while (pos < myEnd && myBuffer.charAt(pos) != '\n' && myBuffer.charAt(pos) != '\r') pos++;
    return pos;
  }

  private int skipSpaces(int pos, int end) {
    while (pos < end && (myBuffer.charAt(pos) == ' ' || myBuffer.charAt(pos) == '\t')) pos++;
    return pos;
  }

  /** Lexes the line starting at pos (its line break too); the position after it. */
  private int line(int pos) {
    int end = lineEnd(pos);
    int start = skipSpaces(pos, end);
    add(TokenType.WHITE_SPACE, pos, start);
    String text = myBuffer.subSequence(start, end).toString();
    if (text.startsWith("#")) add(COMMENT, start, end);
    else if (text.startsWith("@")) tags(start, end);
    else if (text.startsWith("|")) tableRow(start, end);
    else if (text.startsWith("\"\"\"") || text.startsWith("```")) return docString(start, end, text.substring(0, 3));
    else if (!keywordLine(start, end, text)) textTo(start, end);
    return lineBreak(end);
  }

  private int lineBreak(int end) {
    int next = end;
    if (next < myEnd && myBuffer.charAt(next) == '\r') next++;
    if (next < myEnd && myBuffer.charAt(next) == '\n') next++;
    add(TokenType.WHITE_SPACE, end, next);
    return next;
  }

  /** Text up to the end, its trailing spaces as white space. */
  private void textTo(int start, int end) {
    int textEnd = end;
    while (textEnd > start && Character.isWhitespace(myBuffer.charAt(textEnd - 1))) textEnd--;
    add(TEXT, start, textEnd);
    add(TokenType.WHITE_SPACE, textEnd, end);
  }

  private void tags(int pos, int end) {
    while (pos < end) {
      if (myBuffer.charAt(pos) != '@') {
        textTo(pos, end);
        return;
      }
      int tagEnd = pos;
      while (tagEnd < end && !Character.isWhitespace(myBuffer.charAt(tagEnd))) tagEnd++;
      add(TAG, pos, tagEnd);
      int next = skipSpaces(tagEnd, end);
      add(TokenType.WHITE_SPACE, tagEnd, next);
      pos = next;
    }
  }

  private void tableRow(int pos, int end) {
    while (pos < end) {
      if (myBuffer.charAt(pos) == '|') {
        add(PIPE, pos, pos + 1);
        pos++;
        continue;
      }
      int cellEnd = pos;
      while (cellEnd < end && myBuffer.charAt(cellEnd) != '|') cellEnd += myBuffer.charAt(cellEnd) == '\\' && cellEnd + 1 < end ? 2 : 1;
      int textStart = skipSpaces(pos, cellEnd), textEnd = cellEnd;
      while (textEnd > textStart && Character.isWhitespace(myBuffer.charAt(textEnd - 1))) textEnd--;
      add(TokenType.WHITE_SPACE, pos, textStart);
      add(cellEnd < end ? TABLE_CELL : TEXT, textStart, textEnd);
      add(TokenType.WHITE_SPACE, textEnd, cellEnd);
      pos = cellEnd;
    }
  }

  /** The opening quotes, the content lines up to the line of the closing quotes, the closing quotes. */
  private int docString(int start, int end, String quotes) {
    add(PYSTRING, start, start + 3);
    textTo(start + 3, end);
    int pos = lineBreak(end), contentStart = pos;
    while (pos < myEnd) {
      int lineEnd = lineEnd(pos), textStart = skipSpaces(pos, lineEnd);
      if (myBuffer.subSequence(textStart, lineEnd).toString().startsWith(quotes)) {
        add(PYSTRING_TEXT, contentStart, pos);
        add(TokenType.WHITE_SPACE, pos, textStart);
        add(PYSTRING, textStart, textStart + 3);
        textTo(textStart + 3, lineEnd);
        return lineBreak(lineEnd);
      }
      pos = lineBreak(lineEnd);
      if (pos == lineEnd) break;
    }
    add(PYSTRING_TEXT, contentStart, myEnd);
    return myEnd;
  }

  private boolean keywordLine(int start, int end, String text) {
    for (String[] keyword : KEYWORDS) {
      String rest = text.substring(Math.min(keyword[0].length(), text.length()));
      if (text.startsWith(keyword[0]) && rest.startsWith(":")) {
        int colon = start + keyword[0].length();
        add(keywordType(keyword[1]), start, colon);
        add(COLON, colon, colon + 1);
        int titleStart = skipSpaces(colon + 1, end);
        add(TokenType.WHITE_SPACE, colon + 1, titleStart);
        textTo(titleStart, end);
        return true;
      }
    }
    for (String keyword : STEP_KEYWORDS) {
      if (text.startsWith(keyword) && (text.length() == keyword.length() || text.charAt(keyword.length()) == ' ')) {
        int keywordEnd = start + keyword.length();
        add(STEP_KEYWORD, start, keywordEnd);
        int textStart = skipSpaces(keywordEnd, end);
        add(TokenType.WHITE_SPACE, keywordEnd, textStart);
        stepText(textStart, end);
        return true;
      }
    }
    return false;
  }

  private static IElementType keywordType(String name) {
    switch (name) {
      case "FEATURE": return FEATURE_KEYWORD;
      case "RULE": return RULE_KEYWORD;
      case "BACKGROUND": return BACKGROUND_KEYWORD;
      case "SCENARIO": return SCENARIO_KEYWORD;
      case "SCENARIO_OUTLINE": return SCENARIO_OUTLINE_KEYWORD;
      default: return EXAMPLES_KEYWORD;
    }
  }

  /** A step's text: <name> as brace, parameter text, brace; the rest as text. */
  private void stepText(int pos, int end) {
    int textEnd = end;
    while (textEnd > pos && Character.isWhitespace(myBuffer.charAt(textEnd - 1))) textEnd--;
    int textStart = pos;
    while (pos < textEnd) {
      int close = myBuffer.charAt(pos) == '<' ? indexOf('>', pos + 1, textEnd) : -1;
      if (close > pos + 1 && indexOf('<', pos + 1, close) < 0) {
        add(TEXT, textStart, pos);
        add(STEP_PARAMETER_BRACE, pos, pos + 1);
        add(STEP_PARAMETER_TEXT, pos + 1, close);
        add(STEP_PARAMETER_BRACE, close, close + 1);
        pos = textStart = close + 1;
      }
      else pos++;
    }
    add(TEXT, textStart, textEnd);
    add(TokenType.WHITE_SPACE, textEnd, end);
  }

  private int indexOf(char c, int from, int to) {
    for (int i = from; i < to; i++) if (myBuffer.charAt(i) == c) return i;
    return -1;
  }
}

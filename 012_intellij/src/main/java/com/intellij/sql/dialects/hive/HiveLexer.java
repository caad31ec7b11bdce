/*
 * Wraps the generated Hive lexer with a statement-level state machine that re-types base tokens
 * for commands whose tail is not SQL. At a statement start it recognises SET, DFS and
 * ADD/DELETE/LIST file commands, and COMPILE is recognised anywhere. It emits their keywords and
 * packs the free-form remainder into one raw-input token. The command state is packed into one int
 * together with the base lexer state, so relexing can resume in the middle of a file.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.lexer._HiveLexer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveLexer extends SqlLexer {
  /**
   * Command state 0 means plain SQL until the statement ends, 1 means no significant token has
   * been seen yet, and 2 means ADD/DELETE/LIST was read; reading the file kind raises it to 3,
   * which matches no case.
   */
  private static final int BEGINNING_OF_STATEMENT_STATE = 1;
  private static final int SHELL_COMMAND_STATE = 2;

  private int myCommandState;

  public HiveLexer() {
    super(HiveDialectBase.LazyData.ourClasses, new _HiveLexer());
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    // Only a fresh lex from offset 0 starts at a statement beginning; any other start decodes the
    // packed state, so initial state 0 elsewhere gives command state 0.
    if (initialState == 0 && startOffset == 0) {
      myCommandState = BEGINNING_OF_STATEMENT_STATE;
      super.start(buffer, startOffset, endOffset, 0);
    }
    else {
      // The unsigned shift yields 0..3; for example 0x80000005 decodes to command state 2 and base
      // state 5, where a signed shift would give -2.
      myCommandState = initialState >>> 30;
      super.start(buffer, startOffset, endOffset, 0x3fffffff & initialState);
    }
  }

  // the two upper bits hold the command state, the rest the base lexer state
  @Override
  public int getState() {
    // Example: command state 1 with base state 5 packs to 0x40000005; masking keeps the base state
    // out of the top two bits.
    return myCommandState << 30 | 0x3fffffff & super.getState();
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    // A semicolon or the end of input closes the statement, so the next significant token is
    // checked as a possible command start.
    if (isStmtEnd(baseLexer)) {
      myCommandState = BEGINNING_OF_STATEMENT_STATE;
      super.lookAhead(baseLexer);
      return;
    }

    // Leading whitespace and comments keep the statement-start state, so a SET after a comment is
    // still recognised.
    if (myCommandState == BEGINNING_OF_STATEMENT_STATE && (isWhitespace(baseLexer) || isComment(baseLexer))) {
      super.lookAhead(baseLexer);
      return;
    }

    // Whitespace between ADD/DELETE/LIST and the file kind keeps state 2.
    if (myCommandState == SHELL_COMMAND_STATE && isWhitespace(baseLexer)) {
      super.lookAhead(baseLexer);
      return;
    }

    if (lookAheadShellCommand(baseLexer) || lookAheadFunctionSourceCode(baseLexer) || lookAheadSetCommand(baseLexer)) return;

    // Any other token makes the rest of the statement plain SQL for the base lookahead.
    myCommandState = 0;
    super.lookAhead(baseLexer);
  }

  /**
   * For SET hive.exec.parallel=true; this emits SET, the identifier and period tokens of the name,
   * the equals sign, and true as one raw-input token.
   */
  private boolean lookAheadSetCommand(Lexer baseLexer) {
    if (myCommandState != BEGINNING_OF_STATEMENT_STATE) return false;

    if (!StringUtil.equalsIgnoreCase(HiveReservedKeywords.HIVE_SET.toString(), baseLexer.getTokenText())) return false;

    advanceAs(baseLexer, HiveReservedKeywords.HIVE_SET);

    skipWhitespaces(baseLexer);

    if (StringUtil.equalsIgnoreCase(HiveOptionalKeywords.HIVE_ROLE.toString(), baseLexer.getTokenText()))
      advanceAs(baseLexer, HiveOptionalKeywords.HIVE_ROLE);
    else if (StringUtil.equalsIgnoreCase(HiveOptionalKeywords.HIVE_AUTOCOMMIT.toString(), baseLexer.getTokenText()))
      advanceAs(baseLexer, HiveOptionalKeywords.HIVE_AUTOCOMMIT);
    else if (StringUtil.equalsIgnoreCase(HiveReservedKeywords.HIVE_TIME.toString(), baseLexer.getTokenText())) {
      advanceAs(baseLexer, HiveReservedKeywords.HIVE_TIME);

      skipWhitespaces(baseLexer);

      if (StringUtil.equalsIgnoreCase(HiveOptionalKeywords.HIVE_ZONE.toString(), baseLexer.getTokenText())) {
        advanceAs(baseLexer, HiveOptionalKeywords.HIVE_ZONE);
        skipWhitespaces(baseLexer);
        advanceUntilStmtEnd(baseLexer, SqlTokens.SQL_RAW_INPUT);
      }
    }
    while (baseLexer.getTokenType() == SqlTokens.SQL_IDENT || baseLexer.getTokenType() == SqlTokens.SQL_PERIOD || baseLexer.getTokenType() == SqlTokens.SQL_COLON || baseLexer.getTokenType() == SqlTokens.SQL_OP_MINUS) advanceLexer(baseLexer);

    skipWhitespaces(baseLexer);

    // Without an equals sign the rest is left to the base tokens, but SET has already been
    // emitted, so the method still returns true.
    if (baseLexer.getTokenType() != SqlTokens.SQL_OP_EQ)
      return true;

    advanceLexer(baseLexer);

    skipWhitespaces(baseLexer);

    advanceUntilStmtEnd(baseLexer, SqlTokens.SQL_RAW_INPUT);
    return true;
  }

  /**
   * COMPILE is accepted in any command state; a backtick-quoted identifier spanning offsets 10 to
   * 15 becomes tokens ending at 11, 14 and 15, which are the opening quote, the body and the
   * closing quote. The result is true even when no quoted body follows.
   */
  private boolean lookAheadFunctionSourceCode(Lexer baseLexer) {
    if (!StringUtil.equalsIgnoreCase(HiveOptionalKeywords.HIVE_COMPILE.toString(), baseLexer.getTokenText()))
      return false;

    advanceAs(baseLexer, HiveOptionalKeywords.HIVE_COMPILE);

    skipWhitespaces(baseLexer);

    if (baseLexer.getTokenType() == SqlTokens.SQL_IDENT_DELIMITED && baseLexer.getTokenText().startsWith("`")) {
      addToken(baseLexer.getTokenStart() + 1, SqlTokens.SQL_CUSTOM_LQUOTE);
      addToken(baseLexer.getTokenEnd() - 1, SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN);
      addToken(baseLexer.getTokenEnd(), SqlTokens.SQL_CUSTOM_RQUOTE);
      baseLexer.advance();

      return true;
    }

    return true;
  }

  /**
   * Starting from ADD JAR lib.jar; the ADD keyword moves the state from 1 to 2, JAR moves it to 3,
   * lib.jar becomes one raw token, and the semicolon resets the state to 1.
   */
  private boolean lookAheadShellCommand(Lexer baseLexer) {
    switch (myCommandState) {
      case BEGINNING_OF_STATEMENT_STATE:
        if (lookAheadDfsCommand(baseLexer)) return true;
        IElementType type = getShellCommandType(baseLexer.getTokenText());
        return possiblyAdvanceAndInc(baseLexer, type);
      case SHELL_COMMAND_STATE:
        type = getFileTypeToken(baseLexer.getTokenText());
        if (!possiblyAdvanceAndInc(baseLexer, type)) return false;
        skipWhitespaces(baseLexer);
        advanceUntilStmtEnd(baseLexer, SqlTokens.SQL_RAW_INPUT);
        return true;
      default:
        return false;
    }
  }

  /**
   * DFS takes all of its arguments as raw input and leaves the command state unchanged.
   */
  private boolean lookAheadDfsCommand(Lexer baseLexer) {
    if (!StringUtil.equalsIgnoreCase("dfs", baseLexer.getTokenText())) return false;
    advanceAs(baseLexer, HiveOptionalKeywords.HIVE_DFS);

    skipWhitespaces(baseLexer);
    advanceUntilStmtEnd(baseLexer, SqlTokens.SQL_RAW_INPUT);
    return true;
  }

  @Nullable
  private static IElementType getFileTypeToken(String tokenText) {
    switch (StringUtil.toUpperCase(tokenText)) {
      case "FILE":
        return HiveOptionalKeywords.HIVE_FILE;
      case "FILES":
        return HiveOptionalKeywords.HIVE_FILES;
      case "ARCHIVE":
        return HiveOptionalKeywords.HIVE_ARCHIVE;
      case "ARCHIVES":
        return HiveOptionalKeywords.HIVE_ARCHIVES;
      case "JAR":
        return HiveOptionalKeywords.HIVE_JAR;
      case "JARS":
        return HiveOptionalKeywords.HIVE_JARS;
      default:
        return null;
    }
  }

  @Nullable
  private static IElementType getShellCommandType(String tokenText) {
    switch (StringUtil.toUpperCase(tokenText)) {
      case "ADD":
        return HiveOptionalKeywords.HIVE_ADD;
      case "DELETE":
        return HiveReservedKeywords.HIVE_DELETE;
      case "LIST":
        return HiveOptionalKeywords.HIVE_LIST;
      default:
        return null;
    }
  }

  private static boolean isComment(Lexer baseLexer) {return SqlTokens.COMMENT_TOKENS.contains(baseLexer.getTokenType());}

  private static boolean isWhitespace(Lexer baseLexer) {return SqlTokens.WS_TOKENS.contains(baseLexer.getTokenType());}

  /**
   * A null type means the word is no command keyword: nothing is consumed and the state stays as
   * it is.
   */
  private boolean possiblyAdvanceAndInc(Lexer baseLexer, IElementType type) {
    if (type != null) {
      advanceAs(baseLexer, type);
      myCommandState++;
      return true;
    }
    return false;
  }

  /**
   * Adds no token if the statement has already ended. A comment holding a semicolon cuts the raw
   * token there: for a comment starting at offset 40 with a semicolon at index 7, the token ends
   * at 47.
   */
  private void advanceUntilStmtEnd(Lexer baseLexer, IElementType type) {
    if (isStmtEnd(baseLexer)) return;

    while (true) {
      int commandEnd = baseLexer.getTokenEnd();
      baseLexer.advance();

      if (SqlTokens.COMMENT_TOKENS.contains(baseLexer.getTokenType())) {
        String commentText = baseLexer.getTokenText();
        int pos = commentText.indexOf(";");
        if (pos != -1) {
          addTokenAndRestartLexer(baseLexer, type, commandEnd + pos);
          return;
        }
      } else if (isStmtEnd(baseLexer)) {
        // The raw token ends where the last token before the semicolon ends, so any whitespace
        // just before the semicolon stays inside it.
        addTokenAndRestartLexer(baseLexer, type, commandEnd);
        return;
      }
    }
  }

  private void skipWhitespaces(Lexer baseLexer) {
    while (SqlTokens.WS_TOKENS.contains(baseLexer.getTokenType()))
      advanceAs(baseLexer, baseLexer.getTokenType());
  }

  private static boolean isStmtEnd(Lexer baseLexer) {
    return baseLexer.getTokenType() == SqlTokens.SQL_SEMICOLON || baseLexer.getTokenType() == null;
  }

  private void addTokenAndRestartLexer(Lexer baseLexer, IElementType type, int commandEnd) {
    addToken(commandEnd, type);
    // The base lexer restarts at the cut with state 0, so the semicolon is lexed as a real
    // statement end.
    baseLexer.start(baseLexer.getBufferSequence(), commandEnd, baseLexer.getBufferEnd(), 0);
  }
}

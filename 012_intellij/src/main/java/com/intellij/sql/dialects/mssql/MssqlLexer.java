/*
 * Lexes T-SQL with the base SQL lexer, but first catches sqlcmd lines: a '!!' shell command or a
 * ':' directive at the buffer start or after whitespace that holds a line break. The rest of such
 * a line becomes one raw-input token, and the inner flex lexer restarts after it. Other input goes
 * to the base look-ahead.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.lexer._MssqlLexer;

public class MssqlLexer extends SqlLexer {
  public MssqlLexer() {
    super(MssqlDialect.LazyData.ourClasses, new _MssqlLexer());
  }

  public MssqlLexer(TokenClasses classes, FlexLexer flexLexer) {
    super(classes, flexLexer);
  }

  @Override
  protected void lookAhead(Lexer _lexer) {
    if (!lookAheadSqlCmd(_lexer))
      super.lookAhead(_lexer);
  }

  // sqlcmd commands: "!!" shell commands and ":" directives at the start of a line
  private boolean lookAheadSqlCmd(Lexer _lexer) {
    IElementType type = _lexer.getTokenType();
    char mark = 0;

    if (SqlTokens.WS_TOKENS.contains(type)) {
      mark = getSqlCmdAt(_lexer, _lexer.getTokenEnd());

      // A marker after whitespace counts only if that whitespace contains a line break: 'GO\n:r x'
      // qualifies but 'a :r' does not. A qualifying whitespace token is consumed before the
      // marker.
      if (mark != 0 && indexOfNLInCurrent(_lexer) == -1) mark = 0;
      if (mark != 0) advanceLexer(_lexer);
    }
    else if (_lexer.getTokenStart() == 0) {
      mark = getSqlCmdAt(_lexer, _lexer.getTokenStart());
    }

    if (mark == '!') {
      advanceLexer(_lexer);
      advanceLexer(_lexer);

      rawTillEOL(_lexer);
      return true;
    }
    else if (mark == ':') {
      advanceLexer(_lexer);
      if (!isFollowedByRaw(_lexer)) {
        // Besides connect, error, out and r, only ':setvar' followed by an identifier gets a raw
        // value. Any other word stops here with true after the ':' has been consumed.
        if (!isToken(_lexer, "setvar")) return true;
        advanceAs(_lexer, getSqlTokenType(_lexer));
        skipWs(_lexer);
        if (_lexer.getTokenType() != SqlTokens.SQL_IDENT) return true;
      }

      advanceAs(_lexer, getSqlTokenType(_lexer));
      rawTillEOL(_lexer);
      return true;
    }

    return false;
  }

  private void rawTillEOL(Lexer _lexer) {
    skipWs(_lexer);
    // The raw token runs to the next CR or LF, or to the buffer end when there is none.
    int index = indexOfNL(_lexer, _lexer.getBufferEnd());
    if (index == -1) index = _lexer.getBufferEnd();
    addToken(index, SqlTokens.SQL_RAW_INPUT);
    // Restarting the flex lexer at that offset in state 0 resumes normal lexing at the line break.
    _lexer.start(_lexer.getBufferSequence(), index, _lexer.getBufferEnd(), 0);
  }

  private boolean isToken(Lexer _lexer, String token) {
    return StringUtil.equalsIgnoreCase(_lexer.getTokenSequence(), token);
  }

  private boolean isFollowedByRaw(Lexer _lexer) {
    IElementType type = getSqlTokenType(_lexer);
    return type == MssqlTokens.MSSQL_CONNECT || type == MssqlTokens.MSSQL_ERROR || type == MssqlTokens.MSSQL_OUT || isToken(_lexer, "r");
  }

  private void skipWs(Lexer _lexer) {
    IElementType type = _lexer.getTokenType();
    if (SqlTokens.WS_TOKENS.contains(type) && indexOfNLInCurrent(_lexer) == -1) {
      advanceLexer(_lexer);
    }
  }

  private int indexOfNLInCurrent(Lexer _lexer) {
    return indexOfNL(_lexer, _lexer.getTokenEnd());
  }

  private int indexOfNL(Lexer _lexer, int end) {
    return StringUtil.indexOfAny(_lexer.getBufferSequence(), "\r\n", _lexer.getTokenStart(), end);
  }

  private char getSqlCmdAt(Lexer _lexer, int pos) {
    final CharSequence seq = _lexer.getBufferSequence();
    // '!!:' is reported as no command, so it is not taken as a shell command.
    if (StringUtil.startsWith(seq, pos, "!!:")) return 0; // ignore escaped
    if (StringUtil.startsWith(seq, pos, ":")) return ':';
    if (StringUtil.startsWith(seq, pos, "!!")) return '!';
    return 0;
  }
}

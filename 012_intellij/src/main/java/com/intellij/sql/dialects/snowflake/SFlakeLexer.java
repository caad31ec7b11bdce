package com.intellij.sql.dialects.snowflake;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.lexer._SFlakeLexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SFlakeLexer extends SqlLexer {
  public SFlakeLexer() {
    super(SFlakeDialect.LazyData.ourClasses, new _SFlakeLexer());
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    // Custom quotation is tried first, then locations. The base lookahead runs only if neither of
    // them consumed input.
    if (lookAheadCustomQuotation(baseLexer) || lookAheadURL(baseLexer)) {
      return;
    }

    super.lookAhead(baseLexer);
  }

  private boolean lookAheadURL(Lexer lexer) {
    IElementType type = lexer.getTokenType();
    if (type != SqlTokens.SQL_IDENT && type != SqlTokens.SQL_AT_SIGN) return false;

    Matcher matcher = URL_PATTERN.matcher(lexer.getBufferSequence());
    matcher.region(lexer.getTokenStart(), lexer.getBufferEnd());

    if (!matcher.lookingAt()) return false;

    addToken(matcher.end(), SqlTokens.SQL_RAW_INPUT);
    // The base lexer restarts in state 0 right after the match, because the raw token has already
    // covered that span.
    lexer.start(lexer.getBufferSequence(), matcher.end(), lexer.getBufferEnd(), 0);
    return true;
  }

  private static final Pattern URL_PATTERN = Pattern.compile(
      "(?:\\w+://|@)(?:/?~)?[a-z0-9_*?.=\\[\\]\"\\\\!@%^+:/-]*",
      Pattern.CASE_INSENSITIVE
  );
}

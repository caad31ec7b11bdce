/*
 * Redshift lexer that scans ahead from a CREATE token to find the custom-quoted body of a CREATE
 * FUNCTION and replaces that token with an injection mark for the function's language. lookAhead
 * restarts the helper and hands off to lookAheadCreateFunction. That method skips the header, then
 * reads the LANGUAGE and AS clauses in either order. getLanguage and getNormalizedLanguage turn
 * the LANGUAGE operand into a name.
 */
package com.intellij.sql.dialects.redshift;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public class RedshiftInjectionIdentifyingLexer extends RedshiftLexer {
  /**
   * Ends the clause scan: a semicolon, a closing parenthesis, or the start of a CREATE or SELECT
   * statement.
   */
  public static final Set<IElementType> ourStopper = ContainerUtil.<IElementType>immutableSet(SqlTokens.SQL_SEMICOLON, SqlTokens.SQL_RIGHT_PAREN, SqlCommonKeywords.SQL_CREATE, SqlCommonKeywords.SQL_SELECT);

  /**
   * The helper's superLookAhead hook is wired to the inherited RedshiftLexer look-ahead.
   */
  private final SqlLexer.LookAheadHelper myLah = new SqlLexer.LookAheadHelper() {
    @Override
    protected void superLookAhead(Lexer lexer) {
      RedshiftInjectionIdentifyingLexer.super.lookAhead(lexer);
    }
  };

  @Override
  protected void lookAhead(Lexer baseLexer) {
    myLah.restart(baseLexer);

    IElementType type = myLah.getNextToken();
    if (type == SqlCommonKeywords.SQL_CREATE) {
      lookAheadCreateFunction(myLah, null, ourStopper, null);
    }
  }

  // Marks the quoted body of CREATE FUNCTION as an injection of the declared (or default) language
  public static void lookAheadCreateFunction(LookAheadHelper lah,
                                             Set<IElementType> extraBeforeName,
                                             Set<IElementType> stopper,
                                             @Nullable String defLang) {
    // For "create function f(a int) returns int as <custom-quoted body> language plpythonu", the
    // scan skips the name and arguments and passes over "returns int". It then records the body at
    // AS, reads plpythonu as pythonu, and marks the body.
    IElementType type = lah.getNextToken();
    if (type == SqlCommonKeywords.SQL_OR) type = skipOrReplace(lah);

    if (type != SqlCommonKeywords.SQL_FUNCTION) return;
    while (extraBeforeName != null && extraBeforeName.contains(type)) type = lah.getNextToken();

    type = skipQName(lah);
    if (type != SqlTokens.SQL_LEFT_PAREN) return;

    type = skipParens(lah);
    if (type != SqlTokens.SQL_RIGHT_PAREN) return;

    String lang = null;
    int bodyIdx = -1;
    while (true) {
      type = lah.getNextToken();

      if (type == SqlTokens.SQL_LEFT_PAREN) {
        type = skipParens(lah);
        if (type != SqlTokens.SQL_RIGHT_PAREN) return;
      }
      else if (type == null || stopper.contains(type)) {
        break;
      }
      else if (type == SqlCommonKeywords.SQL_LANGUAGE) {
        lang = getNormalizedLanguage(lah);
        if (lang == null) return;
        // Once both the language and the body are known, the scan stops.
        if (bodyIdx != -1) break;
      }
      else if (type == SqlCommonKeywords.SQL_AS) {
        type = lah.getNextToken();
        // Only a custom-quoted body qualifies; any other token after AS abandons the scan
        // unmarked.
        if (type != SqlTokens.SQL_CUSTOM_LQUOTE ||
            lah.getNextToken() != SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) return;

        bodyIdx = lah.getPos();
        lah.getNextToken();

        if (lang != null) break;
      }
    }

    // lookAhead passes a null default, so a body without a LANGUAGE clause stays unmarked there.
    if (lang == null) lang = defLang;
    if (bodyIdx != -1 && lang != null) {
      lah.replaceToken(bodyIdx, SqlTokenType.SqlInjectionMark.get(lang));
    }
  }

  private static IElementType skipParens(LookAheadHelper lah) {
    while (true) {
      IElementType type = lah.getNextToken();
      if (type == null) return null;
      if (type == SqlTokens.SQL_LEFT_PAREN) {
        IElementType nested = skipParens(lah);
        // A nested group that hit a semicolon or end of input aborts the whole skip with that
        // result.
        if (nested != SqlTokens.SQL_RIGHT_PAREN) return nested;
      }
      // Returns a right parenthesis when this level closes, a semicolon if the statement ends
      // first, and null at end of input.
      if (type == SqlTokens.SQL_RIGHT_PAREN || type == SqlTokens.SQL_SEMICOLON) return type;
    }
  }

  private static IElementType skipQName(LookAheadHelper lah) {
    for (IElementType type = lah.getNextToken(); isIdent(type); type = lah.getNextToken()) {
      // A period after a name part continues the loop, and any other token is returned; for s.f(
      // that is the parenthesis.
      type = lah.getNextToken();
      if (type != SqlTokens.SQL_PERIOD) return type;
    }
    return null;
  }

  private static boolean isIdent(IElementType type) {
    return type == SqlTokens.SQL_IDENT || type == SqlTokens.SQL_IDENT_DELIMITED || type instanceof SqlKeywordTokenType;
  }

  public static IElementType skipOrReplace(LookAheadHelper lah) {
    IElementType type = lah.getNextToken();
    if (type == SqlCommonKeywords.SQL_REPLACE) type = lah.getNextToken();
    return type;
  }

  public static String getNormalizedLanguage(LookAheadHelper lah) {
    String language = getLanguage(lah);
    // Strips a leading "pl", so plpythonu becomes pythonu; the match is case sensitive.
    return language == null ? null : StringUtil.trimStart(language, "pl");
  }

  private static String getLanguage(LookAheadHelper lah) {
    IElementType type = lah.getNextToken();
    if (type == SqlTokens.SQL_CUSTOM_LQUOTE) {
      type = lah.getNextToken();
      if (type != SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) return null;
      lah.getNextToken();
      // Reads the token after the quoted string, then takes the name from the position just before
      // it.
      return getLanguage(lah, lah.getPos() - 1);
    }
    return getLanguage(lah, lah.getPos());
  }

  @Nullable
  public static String getLanguage(LookAheadHelper lah, int pos) {
    IElementType type = lah.getToken(pos);
    if (type == SqlTokens.SQL_CUSTOM_QUOTED_STRING_TOKEN) {
      return lah.getTokenText(pos).toString();
    }
    else if (type instanceof SqlTokens.SqlStringLeafTokenType) {
      CharSequence raw = lah.getTokenText(pos);
      if (raw.length() < 2) return null;

      char q = raw.charAt(0);
      if (q != '\'' && q != '"') return null;

      String qs = Character.toString(q);
      // Drops the outer quotes and collapses doubled quote characters, so 'it''s' yields it's.
      return raw.subSequence(1, raw.length() - 1).toString().replace(qs + qs, qs);
    }
    else if (type instanceof SqlKeywordTokenType || type == SqlTokens.SQL_IDENT) {
      // Bare keywords and identifiers are lowercased, while quoted names keep their case.
      return StringUtil.toLowerCase(lah.getTokenText(pos).toString());
    }
    return null;
  }
}

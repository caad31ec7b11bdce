/*
 * Parser helpers used by the Vertica grammar. Token sets that contain the generic statement type
 * also accept the use-schema statement. oper matches an operator by comparing raw source text
 * rather than token types. Schema paths are parsed with the Postgres path rule and then remapped
 * to a use-schema statement.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.postgres.PgGeneratedParserUtil;
import com.intellij.sql.psi.SqlCompositeElementTypes;

public class VertGeneratedParserUtil extends SqlGeneratedParserUtil {
  public static TokenSet create_token_set_(IElementType... types) {
    TokenSet set = SqlGeneratedParserUtil.create_token_set_(types);
    // For example, a set built from SQL_STATEMENT gains SQL_USE_SCHEMA_STATEMENT; any other set is
    // returned as created.
    if (set.contains(SqlCompositeElementTypes.SQL_STATEMENT)) {
      set = TokenSet.orSet(set, TokenSet.create(SqlCompositeElementTypes.SQL_USE_SCHEMA_STATEMENT));
    }
    return set;
  }

  public static boolean oper(PsiBuilder b, int l, String s) {
    // eof() is called for its side effect of moving to the next significant token, so
    // getCurrentOffset points at the text that s is matched against.
    b.eof();
    int idx = b.getCurrentOffset();
    if (!StringUtil.startsWith(b.getOriginalText(), idx, s)) return false;
    int endIdx = idx + s.length();

    // Counts the raw tokens that start before the end of s. For s = "->" over "->1", lexed as "-",
    // ">", "1" at offsets 0, 1 and 2, endIdx is 2 and the loop stops with i = 2. Reaching end of
    // input first fails the match.
    int i = 1;
    while (true) {
      int offset = b.rawTokenTypeStart(i);
      if (offset >= endIdx) break;
      if (b.rawLookup(i) == null) return false;
      i++;
    }

    // If no raw token begins exactly at endIdx, s would end inside a token, so the match is
    // rejected.
    if (b.rawTokenTypeStart(i) > endIdx) return false;

    for (int j = 0; j < i; j++) {
      b.advanceLexer();
    }

    return true;
  }

  public static boolean parseSchemaPath(PsiBuilder b, int l) {
    // The statement is remapped only if the path parsed.
    return PgGeneratedParserUtil.parsePathImpl(b, l) && remapStatementType(b, l, SqlCompositeElementTypes.SQL_USE_SCHEMA_STATEMENT);
  }
}

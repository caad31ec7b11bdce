package com.intellij.sql.dialects.base;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Small helpers of the hand-written parts of SQL parsers.
 */
public final class SqlParserUtil {
  private SqlParserUtil() {
  }

  public static boolean nextTokenIs(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    return builder.getTokenType() == type;
  }

  public static boolean consumeToken(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    return GeneratedParserUtilBase.consumeToken(builder, type);
  }

  /**
   * Consumes the first of the tokens that is the current one; when none is, the tokens are noted as
   * expected only when report is true.
   */
  public static boolean consumeToken(@NotNull PsiBuilder builder, boolean report, IElementType @NotNull ... types) {
    // The first listed type that matches wins. With no types given, nothing is consumed and
    // nothing is reported.
    for (IElementType type : types) {
      if (builder.getTokenType() == type) {
        builder.advanceLexer();
        return true;
      }
    }
    // Variants are added only after no type matched, so a successful consume never records
    // expectations.
    if (report) for (IElementType type : types) GeneratedParserUtilBase.addVariant(builder, String.valueOf(type));
    return false;
  }

  /**
   * Consumes the token when it is the current one, noting nothing as expected otherwise.
   */
  public static boolean consumeOptionalToken(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    return consumeToken(builder, false, type);
  }

  /**
   * Whether a line break stands between the previous token and the current one (or the current is
   * the first of the text).
   */
  public static boolean endsWithNewLine(@NotNull PsiBuilder builder) {
    // Walks back over raw tokens, whitespace and comments included. Offset -1 is the token just
    // before the current one.
    for (int i = -1; ; i--) {
      IElementType type = builder.rawLookup(i);
      // Reaching the start of the text counts as a line break.
      if (type == null) return true;
      // A real token found before any line break means the current token is on the same line.
      if (!builder.isWhitespaceOrComment(type)) return false;
      int start = builder.rawTokenTypeStart(i);
      // A token ends where the next raw token starts; for i = -1 that is the current token's
      // start.
      int end = builder.rawTokenTypeStart(i + 1);
      CharSequence text = builder.getOriginalText().subSequence(start, end);
      // A newline inside a comment counts as well, so a line comment before the token yields true.
      for (int c = 0; c < text.length(); c++) if (text.charAt(c) == '\n') return true;
    }
  }

  /**
   * Takes the current token as a reference of the type (with its identifier inside).
   */
  public static boolean advanceAsRefExpression(@NotNull PsiBuilder builder, @NotNull SqlReferenceElementType type) {
    // At the end of the text nothing is made and nothing is consumed.
    if (builder.eof()) return false;
    PsiBuilder.Marker m = builder.mark();
    builder.advanceLexer();
    // The identifier is closed first, then precede() wraps it, so the reference element encloses
    // the identifier. Any token, a keyword included, is taken.
    m.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
    m.precede().done(type);
    return true;
  }
}

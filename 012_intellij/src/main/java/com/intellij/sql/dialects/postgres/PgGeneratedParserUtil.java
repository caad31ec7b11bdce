/*
 * Static hooks called from generated PostgreSQL grammar code for constructs the grammar does not
 * express: qualified operator references, search_path values, code bodies, the (+) join marker and
 * attached question marks. Each takes the builder and a nesting level, returns whether it matched,
 * and reaches the active parser through getParser. parseCodeBlockLazy and parseCodeBodyImmediately
 * share the parser's codeBlockMode counter. The first resets it, the nested body parse increments
 * it per body found, and only a count of exactly one is success.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlInfoElementType;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.ObjectUtils;

public class PgGeneratedParserUtil extends SqlGeneratedParserUtil {
  public static TokenSet create_token_set_(IElementType... tokenTypes_) {
    TokenSet set = SqlGeneratedParserUtil.create_token_set_(tokenTypes_);
    // The else-if means a set holding both SQL_STATEMENT and SQL_TABLE_EXPRESSION gains only
    // SQL_USE_SCHEMA_STATEMENT.
    if (set.contains(SqlCompositeElementTypes.SQL_STATEMENT)) {
      set = TokenSet.orSet(set, TokenSet.create(SqlCompositeElementTypes.SQL_USE_SCHEMA_STATEMENT));
    }
    else if (set.contains(SqlCompositeElementTypes.SQL_TABLE_EXPRESSION)) {
      set = TokenSet.orSet(set, TokenSet.create(SqlCompositeElementTypes.SQL_FUNCTION_CALL));
    }
    return set;
  }
  
  public static boolean anyOperatorRef(PsiBuilder builder, int level) {
    addVariant(builder, "<operator>");
    SqlParser parser = getParser(builder);
    PsiBuilder.Marker m = builder.mark();
    parseOperatorReferenceQualifier(builder, parser, true);
    if (getParser(builder).parseCustomOperator(builder, null, false)) {
      GeneratedParserUtilBase.ErrorState state = GeneratedParserUtilBase.ErrorState.get(builder);
      // Wrapping is skipped when there is no frame or when the enclosing rule already builds an
      // operator reference, which avoids a reference nested in a reference.
      if (state.currentFrame == null || state.currentFrame.elementType == SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE) m.drop();
      else m.done(SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE);
      return true;
    }
    m.drop();
    return false;
  }
  
  private static boolean parseOperatorReferenceQualifier(PsiBuilder builder, SqlParser parser, boolean first) {
    PsiBuilder.Marker m = builder.mark();
    // With first set, the recursive call parses one qualifier before this call tries a second, so
    // "a.b." becomes a reference nested in a reference. If no first qualifier matches, everything
    // is rolled back.
    if (first && !parseOperatorReferenceQualifier(builder, parser, false)) {
      m.rollbackTo();
      return false;
    }
    // An asterisk is never taken as a qualifier name, and the name only counts when a period
    // follows it.
    if (!SqlParserUtil.nextTokenIs(builder, SqlTokens.SQL_ASTERISK) && parser.parseIdentifier(builder, true) && SqlParserUtil.nextTokenIs(builder, SqlTokens.SQL_PERIOD)) {
      m.done(SqlCompositeElementTypes.SQL_REFERENCE);
      SqlParserUtil.consumeToken(builder, SqlTokens.SQL_PERIOD);
      return true;
    }
    m.drop();
    return false;
  }
  
  public static boolean isPl(PsiBuilder builder, int level) {
    Pg83Parser pgParser = ObjectUtils.tryCast(getParser(builder), Pg83Parser.class);
    // False for any parser that is not a Pg83Parser.
    return pgParser != null && pgParser.isPlSql();
  }
  
  public static boolean parseSchemaPath(PsiBuilder builder, int level, boolean strict) {
    // A matched path retypes the statement as a USE SCHEMA statement.
    return parseSchemaPathImpl(builder, level, strict) && remapStatementType(builder, level, SqlCompositeElementTypes.SQL_USE_SCHEMA_STATEMENT);
  }
  
  private static boolean parseSchemaPathImpl(PsiBuilder builder, int level, boolean strict) {
    if (strict) {
      IElementType type = builder.getTokenType();
      if (type == SqlTokens.SQL_STRING_TOKEN)
        return SqlParserUtil.advanceAsRefExpression(builder, SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE);
      // DEFAULT is accepted here without consuming it.
      if (type == SqlTokens.SQL_DEFAULT) return true;
    }
    else if ("search_path".equalsIgnoreCase(ObjectUtils.assertNotNull(builder.getLatestDoneMarker()).toString().trim()))
      return parsePathImpl(builder, level);
    return false;
  }
  
  @SuppressWarnings("WeakerAccess")
  public static boolean parsePathImpl(PsiBuilder builder, int level) {
    SqlParser parser = getParser(builder);
    if (SqlParserUtil.consumeToken(builder, true, SqlTokens.SQL_DEFAULT)) return true;
    // Each item becomes an identifier wrapped in a schema reference. DEFAULT is rejected as an
    // item.
    SqlGeneratedParser.simple_list(builder, level, (b, l) -> {
      addVariant(builder, "schema reference");
      PsiBuilder.Marker m = b.mark();
      if (b.getTokenType() != SqlTokens.SQL_DEFAULT && parser.consumeIdentifier(b, true, true)) {
        m.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
        m.precede().done(SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE);
        return true;
      }
      m.drop();
      return false;
    });
    // True even when the list matched nothing, so an empty path passes.
    return true;
  }
  
  public static boolean parseCodeBlockLazy(PsiBuilder builder, int level, GeneratedParserUtilBase.Parser parser) {
    SqlParser sqlParser = getParser(builder);
    PsiBuilder.Marker m = enter_section_(builder, level, 0, null, null);
    PostgresParserBase p = (PostgresParserBase)sqlParser;
    p.codeBlockMode = 0;
    // An empty marker that records the body parser's element type ahead of the body.
    builder.mark().done(SqlInfoElementType.getElementType(parser));
    PsiBuilder.Marker mm = builder.mark();
    boolean pinned = parser.parse(builder, level + 1);
    // A body with two code strings leaves codeBlockMode at 2, so result is false although pinned
    // is true.
    boolean result = pinned && p.codeBlockMode == 1;
    p.codeBlockMode = 0;
    IElementType parent = p.getLazyCodeBlockParentType();
    if (parent != null && (result || pinned)) {
      // The parsed range collapses into one node of the lazy parent type. When the count is not
      // one, a "<code block>" error is reported as well.
      mm.collapse(parent);
      if (!result) {
        clearVariants(builder, level);
        addVariant(builder, "<code block>");
        GeneratedParserUtilBase.report_error_(builder, false);
      }
    }
    else {
      mm.drop();
    }
    exit_section_(builder, level, m, result, pinned, null);
    // Returning pinned lets the enclosing rule go on after a malformed block.
    return result || pinned;
  }
  
  public static boolean parseCodeBodyImmediately(PsiBuilder builder, int level) {
    // Lazy body parsing is tried only when the builder's LANGUAGE_KEY holds a SqlLanguageDialect
    // and the parser has a lazy block type. Otherwise the body must be a string.
    boolean isSqlChameleonExpand = ILazyParseableElementType.LANGUAGE_KEY.get(builder) instanceof SqlLanguageDialect;
    PostgresParserBase p = (PostgresParserBase)getParser(builder);
    boolean addError = p.codeBlockMode > 0;
    IElementType lazyBlockType = p.getLazyCodeBlockType();
    boolean result = isSqlChameleonExpand && lazyBlockType != null && parseLazyBody(builder, level, lazyBlockType);
    if (!result) result = parseString(builder, level);
    if (result) {
      p.codeBlockMode++;
      // The error marks each body after the first, while the counter still rises so
      // parseCodeBlockLazy sees more than one.
      if (addError) builder.error("code block already defined");
    }
    return result;
  }
  
  public static boolean parseCustomOpQuestion(PsiBuilder builder, int level) {
    return getParser(builder).parseCustomOperator(builder, SqlCompositeElementTypes.SQL_REFERENCE, true);
  }
  
  public static boolean remapColTo(PsiBuilder builder, int level, SqlReferenceElementType ref) {
    LighterASTNode marker = builder.getLatestDoneMarker();
    if (marker != null && marker.getTokenType() == SqlCompositeElementTypes.SQL_COLUMN_REFERENCE)
      ((PsiBuilderImpl.ProductionMarker)marker).remapTokenType(ref);
    // Always true, so the rule never fails here; it only retypes a column reference that was just
    // completed.
    return true;
  }
  
  public static boolean attachedQuestion(PsiBuilder builder, int level) {
    // The question mark must follow with no whitespace before the parser merges it with the
    // preceding operator.
    return withoutSpace(builder, level) && consumeToken(builder, "?") && getParser(builder).mergeOperatorWithQuestionMark(builder);
  }
  
  public static boolean consumeJoinOperator(PsiBuilder builder, int level) {
    if (isJoinOperator(builder)) {
      PsiBuilder.Marker mark = builder.mark();
      builder.advanceLexer();
      builder.advanceLexer();
      builder.advanceLexer();
      mark.done(SqlCompositeElementTypes.SQL_OPERATOR_REFERENCE);
      return true;
    }
    else {
      return false;
    }
  }
  
  public static boolean isJoinOperator(PsiBuilder builder) {
    // rawLookup counts whitespace tokens too, so only an unspaced "(+)" matches. This lets
    // consumeJoinOperator take exactly three tokens.
    return builder.getTokenType() == SqlTokens.SQL_LEFT_PAREN && builder.rawLookup(1) == SqlTokens.SQL_OP_PLUS && builder.rawLookup(2) == SqlTokens.SQL_RIGHT_PAREN;
  }
}

/*
 * Adapts the PostgreSQL 8.3 parser to Greenplum by sending each grammar entry point to Greenplum
 * parsing routines for DDL, DML, expressions and procedural code. The plSql flag given at
 * construction decides whether statements use the procedural grammar and whether identifiers
 * starting with "$" become variable references. Function calls get Greenplum tails after the
 * inherited argument parsing: WITHIN GROUP and analytic clauses, an ORDER BY inside the
 * parentheses, and a VARIADIC marker on arguments. Several overrides run the Postgres logic first
 * and only extend or fall back when it is done, so Postgres behaviour is kept where it succeeds.
 */
package com.intellij.sql.dialects.greenplum;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.dialects.base.SqlParserUtil;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.postgres.Pg83Parser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumParser extends Pg83Parser {
  public GPlumParser(boolean plSql) {
    super(GPlumDialect.INSTANCE, plSql);
  }

  @Override
  protected boolean parseSpecificRoots(final IElementType currentElementType, final PsiBuilder b, final int level) {
    // Operator and function signatures get the Greenplum routines, and true is returned whatever
    // those routines consume, telling the caller this root was handled; other element types fall
    // through to Postgres.
    if (currentElementType == SqlCompositeElementTypes.SQL_OPERATOR_SIGNATURE) {
      GPlumDdlParsing.operator_with_signature(b, level);
      return true;
    }
    if (currentElementType == SqlCompositeElementTypes.SQL_FUNCTION_SIGNATURE) {
      GPlumDdlParsing.function_with_prototype(b, level);
      return true;
    }
    return super.parseSpecificRoots(currentElementType, b, level);
  }

  @Override
  public boolean parseValueExpression(PsiBuilder b, int level, boolean optional, boolean allowBoolean) {
    // A missing expression is reported only when it is not optional, so optional probes can fail
    // without leaving an error behind.
    final boolean result = GPlumExpressionParsing.value_expression(b, level);
    if (!result && !optional) b.error("<expression> expected");
    return result;
  }

  @Override
  public boolean parseEvaluableExpression(PsiBuilder b, int level) {
    return SqlGeneratedParserUtil.parseAndRemapToGenericReference(b, level, GPlumExpressionParsing::evaluable_expression);
  }
  
  @Override
  public boolean parseSqlStatement(PsiBuilder b, int level) {
    // In PL mode only the procedural grammar is tried. Otherwise the Postgres statement grammar
    // goes first and Greenplum's generated rule is the fallback, so text both accept is parsed the
    // Postgres way.
    if (isPlSql()) return GPlumPlParsing.pl_statement(b, level);
    if (super.parseSqlStatement(b, level)) return true;
    return GPlumGeneratedParser.statement(b, level);
  }

  @Override
  protected TokenSet[] getExtendsTokenSets() {
    return GPlumGeneratedParser.EXTENDS_SETS_;
  }

  @Override
  public boolean parseQueryExpression(PsiBuilder b, int level) {
    return GPlumDmlParsing.top_query_expression(b, level);
  }

  @Override
  public boolean parseDataType(PsiBuilder b, int level, boolean plExtensions) {
    // plExtensions selects the procedural type grammar over the DDL type grammar.
    return plExtensions ? GPlumPlParsing.type_element_ext(b, level) : GPlumDdlParsing.type_element(b, level);
  }

  @Override
  public IElementType consumeCustomParameterReference(PsiBuilder b) {
    // Applies only in PL mode: an identifier token whose text begins with "$" is consumed as a
    // variable reference, and anything else is left to the Postgres handling.
    if (isPlSql() && SqlParserUtil.nextTokenIs(b, SQL_IDENT) && b.getTokenText() != null && b.getTokenText().startsWith("$")) {
      consumeIdentifier(b);
      return SQL_VARIABLE_REFERENCE;
    }
    return super.consumeCustomParameterReference(b);
  }

  @Override
  public boolean parseParenContentQorV(PsiBuilder builder, int level) {
    // Parenthesized content may be a query or a value list, so the helper receives both
    // alternatives. The last lambda needs a row separator after the expression part, so it
    // succeeds only when one follows.
    return SqlGeneratedParserUtil.dispatchQandXconflict(
      builder, level,
      GPlumExpressionParsing::parenthesized_values_expr,
      GPlumDmlParsing::top_query_expression,
      GPlumParser::parseTopQueryExpressionTail,
      GPlumExpressionParsing::row_element_list,
      (__, l) -> GPlumExpressionParsing.root_expr_0(__, l, -1) &&
                 GPlumExpressionParsing.row_element_list_separator(__, l) &&
                 GPlumExpressionParsing.row_element_list(__, l)
    );
  }

  @Override
  public boolean parseParenContentQorJ(PsiBuilder builder, int level) {
    // Same query-or-alternative dispatch as parseParenContentQorV, with join expressions in place
    // of value lists.
    return SqlGeneratedParserUtil.dispatchQandXconflict(builder, level,
                                 GPlumDmlParsing::parenthesized_aliased_join_expression,
                                 GPlumDmlParsing::top_query_expression,
                                 GPlumParser::parseTopQueryExpressionTail,
                                 (b, l) -> GPlumDmlParsing.join_expression(b, l, -1),
                                 (b, l) -> GPlumDmlParsing.join_expression_0(b, l, -1));
  }

  @Override
  protected boolean parsePrototypeTail(PsiBuilder b, int level, @Nullable SqlFunctionDefinition.Prototype prototype, SqlParser.FunctionParsingContext ctx) {
    if (!super.parsePrototypeTail(b, level, prototype, ctx)) return false;
    
    // The analytic clause is tried only when the prototype's "analytic" or "aggregate" attribute
    // is exactly the string "true". Its result is ignored, so the clause stays optional; a null
    // prototype skips it.
    if (prototype != null && ("true".equals(prototype.getAttributes().get("analytic")) ||
                              "true".equals(prototype.getAttributes().get("aggregate")))) {
      GPlumGeneratedParser.analytic_clause(b, level);
    }

    return true;
  }

  @Override
  public boolean parseFunctionCallTail(PsiBuilder b, int level) {
    if (!super.parseFunctionCallTail(b, level)) return false;
    // Non-short-circuit | makes both clauses be attempted, in this order, even after the first one
    // matches.
    if (GPlumGeneratedParser.within_group_clause(b, level) |
        GPlumGeneratedParser.analytic_clause(b, level)) {
      // If either clause matched, the callee reference is remapped to SQL_FUNCTION_REFERENCE, but
      // only when it is a plain or any-callable reference; other reference types are left
      // unchanged.
      final LighterASTNode functionRef = SqlGeneratedParserUtil.getExposedFunctionRef(b);
      final IElementType type = functionRef != null ? functionRef.getTokenType() : null;
      if (type == SQL_REFERENCE || type == SQL_ANY_CALLABLE_REFERENCE) {
        ((PsiBuilderImpl.ProductionMarker)functionRef).remapTokenType(SQL_FUNCTION_REFERENCE);
      }
    }
    return true;
  }

  @Override
  public boolean parseFunctionParametersAndParens(PsiBuilder b, int level, String name, @Nullable SqlFunctionDefinition f, boolean parens) {
    if (super.parseFunctionParametersAndParens(b, level, name, f, parens)) {
      // Mirrors parsePrototypeTail, reading the flags from the definition's dialect attributes;
      // the clause result never changes the return value.
      if (f != null && ("true".equals(f.getDialectAttribute("analytic")) || "true".equals(f.getDialectAttribute("aggregate")))) {
        GPlumGeneratedParser.analytic_clause(b, level);
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean parseFunctionParametersEnd(PsiBuilder builder, int level, SqlFunctionDefinition f) {
    /*
      Here we simply force orderByClause parsing (always)
     */
    GPlumDmlParsing.order_by_clause(builder, level);
    // True is returned whether or not an ORDER BY was found, so argument lists without one still
    // end normally.
    return true;
  }
  
  @Override
  protected boolean parseTypedReference(PsiBuilder builder, SqlReferenceElementType refType) {
    boolean result = super.parseTypedReference(builder, refType);

    // If the inherited reference parse fails and a string token follows, that token is wrapped as
    // SQL_STRING_LITERAL and counted as success.
    if (!result && SqlParserUtil.nextTokenIs(builder, SQL_STRING_TOKEN)) {
      final PsiBuilder.Marker m = builder.mark();
      builder.advanceLexer();
      m.done(SQL_STRING_LITERAL);

      result = true;
    }

    // After a reference or literal, an optional type cast wraps the latest finished marker and the
    // type into a binary expression via precede(); for 'abc'::text the tree becomes
    // BINARY_EXPRESSION(STRING_LITERAL, cast, type). The type parse result is ignored.
    if (result && SqlParserUtil.consumeOptionalToken(builder, PG_OP_TYPE_CAST)) {
      final PsiBuilder.Marker mark = ObjectUtils.assertNotNull((PsiBuilder.Marker)builder.getLatestDoneMarker());

      GPlumPlParsing.type_element_ext_inner(builder, 0);

      mark.precede().done(SQL_BINARY_EXPRESSION);
    }

    return result;
  }

  @Override
  public boolean parseFunctionArgument(PsiBuilder b, int level, boolean optional, boolean allowBoolean) {
    // A leading VARIADIC keyword is consumed first; when present, the argument is no longer
    // treated as optional.
    boolean variadic = SqlParserUtil.consumeToken(b, true, GPlumTypes.GPLUM_VARIADIC);
    return super.parseFunctionArgument(b, level, optional && !variadic, allowBoolean);
  }

  /**
   * These two lazy code-block types are also the ones GPlumCreateFunctionStatement.getBody looks
   * up and GPlumFunctionBodyInjector targets, so they must stay in step.
   */
  @NotNull
  @Override
  public IElementType getLazyCodeBlockParentType() {
    return GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK_PARENT;
  }

  @Nullable
  @Override
  public IElementType getLazyCodeBlockType() {
    return GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK;
  }

  /**
   * Static so both paren-dispatch methods can pass it as a method reference. The result of
   * query_expression_0 is ignored; success depends only on the table-operator tail.
   */
  public static boolean parseTopQueryExpressionTail(PsiBuilder builder, int level) {
    // inline query_expression_0 { left_inner_table_op_tail }
    GPlumDmlParsing.query_expression_0(builder, level, -1);
    return GPlumDmlParsing.left_inner_table_op_tail(builder, level);
  }
}

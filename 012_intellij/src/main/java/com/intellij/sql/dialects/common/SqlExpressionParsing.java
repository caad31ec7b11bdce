package com.intellij.sql.dialects.common;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.base.SqlParser;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;

import static com.intellij.sql.psi.SqlCompositeElementTypes.*;

/**
 * The expressions of standard SQL, by precedence: OR, AND, NOT, the predicates (comparison, IS,
 * LIKE, IN, BETWEEN), concatenation, the additive and multiplicative operators, the unary ones,
 * and the primaries (literals, names, calls, CASE, CAST, parenthesized expressions and queries).
 */
public class SqlExpressionParsing extends SqlGrammar {
  static final TokenSet COMPARISON_OPS = TokenSet.create(SqlTokens.SQL_OP_EQ, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_NEQ2, SqlTokens.SQL_OP_LT,
                                                         SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GE, SqlTokens.SQL_OP_NULLSAFE_EQ,
                                                         SqlTokens.SQL_OP_EQEQ);
  /**
   * Bitwise and shift operators share the precedence of + and -. PLUS and MINUS are also unary;
   * position decides which reading applies.
   */
  static final TokenSet ADDITIVE_OPS = TokenSet.create(SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_BITWISE_AND,
                                                       SqlTokens.SQL_OP_BITWISE_OR, SqlTokens.SQL_OP_BITWISE_XOR, SqlTokens.SQL_OP_LEFT_SHIFT,
                                                       SqlTokens.SQL_OP_RIGHT_SHIFT);
  /**
   * SQL_ASTERISK is multiplication only after an operand; at the start of an operand
   * primary_expression reads it as a star column reference.
   */
  static final TokenSet MULTIPLICATIVE_OPS = TokenSet.create(SqlTokens.SQL_ASTERISK, SqlTokens.SQL_OP_DIV, SqlTokens.SQL_OP_MODULO);
  static final TokenSet UNARY_OPS = TokenSet.create(SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_INVERT);
  /**
   * SQL_OP_INVERT is also a unary operator; at the start of an operand the unary level takes it,
   * and between operands it is binary.
   */
  static final TokenSet CUSTOM_OPS = TokenSet.create(SqlTokens.PG_OP_CUSTOM, SqlTokens.PG_OP_BITWISE_XOR, SqlTokens.SQL_OP_INVERT,
                                                     SqlTokens.PG_OP_PRIME);
  static final TokenSet NUMBERS = TokenSet.create(SqlTokens.SQL_INTEGER_TOKEN, SqlTokens.SQL_FLOAT_TOKEN);
  static final TokenSet NO_PAREN_FUNCTIONS = TokenSet.create(SqlTokens.SQL_CURRENT_DATE, SqlTokens.SQL_CURRENT_TIME, SqlTokens.SQL_CURRENT_TIMESTAMP,
                                                             SqlTokens.SQL_CURRENT_USER, SqlTokens.SQL_SESSION_USER, SqlTokens.SQL_USER);
  static final String[] SPECIAL_SYNTAX_FUNCTIONS = {"EXTRACT", "POSITION", "SUBSTRING", "TRIM", "OVERLAY"};

  protected SqlExpressionParsing() {
  }

  /**
   * A value: any expression, boolean ones included.
   */
  public static boolean value_expression(PsiBuilder b, int l) {
    return or_expression(b, l + 1);
  }

  public static boolean or_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!and_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    // Each pass closes the marker over everything parsed so far and reopens a marker before it, so
    // a OR b OR c nests left as ((a OR b) OR c). The same pattern gives left associativity at
    // every binary level below.
    while (at(b, SqlTokens.SQL_OR) || at(b, SqlTokens.SQL_OP_LOGICAL_OR) && isLogicalOr(b)) {
      b.advanceLexer();
      if (!and_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private static boolean isLogicalOr(PsiBuilder b) {
    return false;
  }

  public static boolean and_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!not_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    while (at(b, SqlTokens.SQL_AND)) {
      b.advanceLexer();
      if (!not_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  public static boolean not_expression(PsiBuilder b, int l) {
    // A NOT directly followed by IN or LIKE is not taken as a prefix negation here; it is left for
    // predicate to handle.
    if (at(b, SqlTokens.SQL_NOT) && b.lookAhead(1) != SqlTokens.SQL_IN && b.lookAhead(1) != SqlTokens.SQL_LIKE) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      // The operand recurses into not_expression, so NOT NOT x nests two unary nodes, and the
      // operand binds tighter than AND: NOT a AND b is (NOT a) AND b.
      if (!not_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_UNARY_EXPRESSION);
      return true;
    }
    return predicate(b, l + 1);
  }

  /**
   * An operand and what may test it: a comparison, IS, LIKE, IN, BETWEEN.
   */
  public static boolean predicate(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!concat_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    // Predicates chain, each wrapping the previous result: a = b IS NULL becomes ((a = b) IS
    // NULL).
    while (true) {
      if (atAny(b, COMPARISON_OPS)) {
        b.advanceLexer();
        // ANY, ALL or SOME counts as a quantifier only when "(" follows; otherwise it is parsed as
        // an ordinary operand.
        if ((at(b, SqlTokens.SQL_ANY) || at(b, SqlTokens.SQL_ALL) || at(b, SqlTokens.SQL_SOME)) && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
          PsiBuilder.Marker q = b.mark();
          b.advanceLexer();
          parenthesized_expression(b, l + 1);
          q.done(SQL_QUANTIFIED_EXPRESSION);
        }
        else if (!concat_expression(b, l + 1)) {
          b.error("<expression> expected");
        }
        m.done(SQL_BINARY_EXPRESSION);
      }
      else if (at(b, SqlTokens.SQL_IS)) {
        b.advanceLexer();
        tok(b, SqlTokens.SQL_NOT);
        // IS [NOT] DISTINCT FROM takes a full operand; every other IS form needs one of the four
        // keywords. The node is closed even when that keyword is missing, so the tree keeps its
        // shape around the error.
        if (tok(b, SqlTokens.SQL_DISTINCT)) {
          expect(b, SqlTokens.SQL_FROM, "FROM");
          if (!concat_expression(b, l + 1)) b.error("<expression> expected");
        }
        else if (!tok(b, SqlTokens.SQL_NULL) && !tok(b, SqlTokens.SQL_TRUE) && !tok(b, SqlTokens.SQL_FALSE) && !tok(b, SqlTokens.SQL_UNKNOWN)) {
          b.error("NULL, TRUE, FALSE or UNKNOWN expected");
        }
        m.done(SQL_IS_EXPRESSION);
      }
      else if (at(b, SqlTokens.SQL_ISNULL) || at(b, SqlTokens.SQL_NOTNULL)) {
        b.advanceLexer();
        m.done(SQL_IS_EXPRESSION);
      }
      else if (atPredicateKeyword(b, 0) || at(b, SqlTokens.SQL_NOT) && atPredicateKeyword(b, 1)) {
        tok(b, SqlTokens.SQL_NOT);
        if (at(b, SqlTokens.SQL_IN)) {
          b.advanceLexer();
          in_tail(b, l + 1);
          m.done(SQL_IN_EXPRESSION);
        }
        else if (at(b, SqlTokens.SQL_BETWEEN)) {
          b.advanceLexer();
          tok(b, SqlTokens.SQL_SYMMETRIC);
          if (!concat_expression(b, l + 1)) b.error("<expression> expected");
          expect(b, SqlTokens.SQL_AND, "AND");
          if (!concat_expression(b, l + 1)) b.error("<expression> expected");
          m.done(SQL_BETWEEN_EXPRESSION);
        }
        else {
          // SIMILAR must be followed by TO; LIKE and ILIKE are single tokens and need nothing
          // more.
          if (at(b, SqlTokens.SQL_SIMILAR)) {
            b.advanceLexer();
            expect(b, SqlTokens.SQL_TO, "TO");
          }
          else {
            b.advanceLexer();
          }
          if (!concat_expression(b, l + 1)) b.error("<expression> expected");
          // ESCAPE is optional; when it is present, an expression must follow it.
          if (tok(b, SqlTokens.SQL_ESCAPE) && !concat_expression(b, l + 1)) b.error("<expression> expected");
          m.done(SQL_LIKE_EXPRESSION);
        }
      }
      else {
        break;
      }
      m = m.precede();
    }
    m.drop();
    return true;
  }

  private static boolean atPredicateKeyword(PsiBuilder b, int steps) {
    IElementType type = steps == 0 ? b.getTokenType() : b.lookAhead(steps);
    return type == SqlTokens.SQL_IN || type == SqlTokens.SQL_BETWEEN || type == SqlTokens.SQL_LIKE || type == SqlTokens.SQL_ILIKE ||
           type == SqlTokens.SQL_SIMILAR;
  }

  /**
   * What follows IN: a query or a list of values in parentheses (or one value).
   */
  static void in_tail(PsiBuilder b, int l) {
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      parenthesized_expression(b, l + 1);
    }
    else if (!concat_expression(b, l + 1)) {
      b.error("'(' expected");
    }
  }

  /**
   * Operands joined by operators of no standard precedence (PostgreSQL's ->, @>, ~*, #...): they
   * bind looser than concatenation and tighter than comparisons.
   */
  public static boolean custom_op_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!concat_expression_0(b, l + 1)) {
      m.drop();
      return false;
    }
    while (atAny(b, CUSTOM_OPS)) {
      b.advanceLexer();
      if (!concat_expression_0(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  /**
   * concat_expression parses the custom-operator level, which sits above concatenation, so a || b
   * -> c is (a || b) -> c.
   */
  public static boolean concat_expression(PsiBuilder b, int l) {
    return custom_op_expression(b, l);
  }

  static boolean concat_expression_0(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!additive_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    while (at(b, SqlTokens.SQL_OP_CONCAT)) {
      b.advanceLexer();
      if (!additive_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  public static boolean additive_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!multiplicative_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    // An operator the dialect does not support ends the loop and is left unconsumed for the
    // caller.
    while (atAny(b, ADDITIVE_OPS) && parser(b).getLanguage().isOperatorSupported(b.getTokenType())) {
      b.advanceLexer();
      if (!multiplicative_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  public static boolean multiplicative_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!unary_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    while (atAny(b, MULTIPLICATIVE_OPS)) {
      b.advanceLexer();
      if (!unary_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_BINARY_EXPRESSION);
      m = m.precede();
    }
    m.drop();
    return true;
  }

  public static boolean unary_expression(PsiBuilder b, int l) {
    if (atAny(b, UNARY_OPS)) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!unary_expression(b, l + 1)) b.error("<expression> expected");
      m.done(SQL_UNARY_EXPRESSION);
      return true;
    }
    return postfix_expression(b, l + 1);
  }

  /**
   * A primary and what may follow it: a cast (::type), an element of an array ([i]), COLLATE.
   */
  public static boolean postfix_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    if (!primary_expression(b, l + 1)) {
      m.drop();
      return false;
    }
    // Postfix forms chain and nest left: a::int[1] becomes (a::int)[1].
    while (true) {
      if (at(b, SqlTokens.SQL_DOUBLE_COLON)) {
        b.advanceLexer();
        dataTypeRequired(b, l);
        m.done(SQL_TYPE_CAST_EXPRESSION);
      }
      else if (at(b, SqlTokens.SQL_LEFT_BRACKET)) {
        b.advanceLexer();
        expressionRequired(b, l);
        // A colon inside the brackets gives a slice, [lo:hi].
        if (tok(b, SqlTokens.SQL_COLON)) expression(b, l);
        expect(b, SqlTokens.SQL_RIGHT_BRACKET, "']'");
        m.done(SQL_BINARY_EXPRESSION);
      }
      else if (at(b, SqlTokens.SQL_COLLATE)) {
        b.advanceLexer();
        refRequired(b, SQL_COLLATION_REFERENCE);
        m.done(SQL_BINARY_EXPRESSION);
      }
      else {
        break;
      }
      m = m.precede();
    }
    m.drop();
    return true;
  }

  public static boolean primary_expression(PsiBuilder b, int l) {
    IElementType type = b.getTokenType();
    if (type == null) return false;
    if (NUMBERS.contains(type)) return literal(b, SQL_NUMERIC_LITERAL);
    if (type == SqlTokens.SQL_BYTES_TOKEN || type == SqlTokens.SQL_BIT_STRING_TOKEN) return literal(b, SQL_SPECIAL_LITERAL);
    if (type == SqlTokens.SQL_STRING_TOKEN || type == SqlTokens.SQL_CUSTOM_LQUOTE) return parser(b).parseStringLiteral(b);
    if (type == SqlTokens.SQL_TRUE || type == SqlTokens.SQL_FALSE) return literal(b, SQL_BOOLEAN_LITERAL);
    if (type == SqlTokens.SQL_NULL) return literal(b, SQL_NULL_LITERAL);
    if (type == SqlTokens.SQL_DEFAULT) return literal(b, SQL_SPECIAL_LITERAL);
    // DATE, TIME and TIMESTAMP form a literal only when a string follows them; otherwise they fall
    // through and are parsed as names or calls.
    if ((type == SqlTokens.SQL_DATE || type == SqlTokens.SQL_TIME || type == SqlTokens.SQL_TIMESTAMP) && b.lookAhead(1) == SqlTokens.SQL_STRING_TOKEN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      m.done(type == SqlTokens.SQL_DATE ? SQL_DATE_LITERAL : type == SqlTokens.SQL_TIME ? SQL_TIME_LITERAL : SQL_TIMESTAMP_LITERAL);
      return true;
    }
    // INTERVAL needs a string or a number after it; the optional field qualifier follows that
    // value.
    if (type == SqlTokens.SQL_INTERVAL && (b.lookAhead(1) == SqlTokens.SQL_STRING_TOKEN || NUMBERS.contains(b.lookAhead(1)))) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      interval_qualifier(b);
      m.done(SQL_INTERVAL_LITERAL);
      return true;
    }
    // If the parameter cannot be parsed, parsing falls through to the later forms.
    if (SqlGrammar.isExternalParameterFirst(type) && parameter(b, l)) return true;
    if (type == SqlTokens.SQL_CASE) return case_expression(b, l + 1);
    // CAST, EXISTS, ROW and ARRAY are special forms only when their opening bracket follows;
    // otherwise they fall through like other keywords.
    if (type == SqlTokens.SQL_CAST && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) return cast_expression(b, l + 1);
    if (type == SqlTokens.SQL_EXISTS && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      parenthesized_expression(b, l + 1);
      m.done(SQL_EXISTS_EXPRESSION);
      return true;
    }
    if (type == SqlTokens.SQL_ROW && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) row_element_list(b, l + 1);
      expectParen(b);
      m.done(SQL_ROW_EXPRESSION);
      return true;
    }
    if (type == SqlTokens.SQL_LEFT_PAREN) return parenthesized_expression(b, l + 1);
    if (type == SqlTokens.SQL_ARRAY && (b.lookAhead(1) == SqlTokens.SQL_LEFT_BRACKET || b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN)) {
      return array_expression(b, l + 1);
    }
    if (type == SqlTokens.SQL_ASTERISK) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      m.done(SQL_COLUMN_REFERENCE);
      return true;
    }
    // The three lookahead checks guarantee that the three advances below consume exactly NEXT,
    // VALUE and FOR.
    if (atWord(b, "NEXT") && atWord(b, 1, "VALUE") && b.lookAhead(2) == SqlTokens.SQL_FOR) {
      // NEXT VALUE FOR sequence: the sequence's next number.
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      b.advanceLexer();
      b.advanceLexer();
      refRequired(b, SQL_SEQUENCE_REFERENCE);
      m.done(SQL_SEQUENCE_VALUE_EXPRESSION);
      return true;
    }
    // These two checks come before the generic name branch, so CURRENT_DATE and EXTRACT( never
    // fall into the column-reference path.
    if (possible_no_paren_function_call(b, l + 1)) return true;
    if (special_syntax_function_call(b, l + 1)) return true;
    // A keyword is tried as a function name only when "(" follows it. When no call is parsed, the
    // name becomes a column reference.
    if (atName(b) || type instanceof SqlKeywordTokenType && b.lookAhead(1) == SqlTokens.SQL_LEFT_PAREN) {
      if (isCallAhead(b) && parser(b).parseFunctionCall(b, l + 1)) return true;
      return ref(b, SQL_COLUMN_REFERENCE);
    }
    return false;
  }

  private static boolean literal(PsiBuilder b, IElementType type) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.done(type);
    return true;
  }

  public static boolean parameter(PsiBuilder b, int l) {
    return parseParameterReference(b, l + 1);
  }

  /**
   * Whether a (qualified) name followed by "(" is here.
   */
  static boolean isCallAhead(PsiBuilder b) {
    // Name and period alternate, so every period moves the probe two tokens on. For s.f( the probe
    // sees "." at 1, moves to 3, and finds "(".
    int i = 1;
    while (b.lookAhead(i) == SqlTokens.SQL_PERIOD) i += 2;
    return b.lookAhead(i) == SqlTokens.SQL_LEFT_PAREN;
  }

  /**
   * The fields of an interval: YEAR TO MONTH, DAY, HOUR TO SECOND(3)...
   */
  static void interval_qualifier(PsiBuilder b) {
    if (tokAny(b, TokenSet.create(SqlTokens.SQL_YEAR, SqlTokens.SQL_MONTH, SqlTokens.SQL_DAY, SqlTokens.SQL_HOUR, SqlTokens.SQL_MINUTE,
                                  SqlTokens.SQL_SECOND))) {
      // A precision in parentheses, as in SECOND(3), is skipped. The same is done after TO.
      skipParenthesized(b);
      if (tok(b, SqlTokens.SQL_TO)) {
        tokAny(b, TokenSet.create(SqlTokens.SQL_YEAR, SqlTokens.SQL_MONTH, SqlTokens.SQL_DAY, SqlTokens.SQL_HOUR, SqlTokens.SQL_MINUTE,
                                  SqlTokens.SQL_SECOND));
        skipParenthesized(b);
      }
    }
  }

  /**
   * A function called without parentheses: CURRENT_DATE, CURRENT_USER...
   */
  public static boolean possible_no_paren_function_call(PsiBuilder b, int l) {
    if (!atAny(b, NO_PAREN_FUNCTIONS)) return false;
    // The markers are opened outermost first and closed innermost first, so the identifier sits
    // inside the reference and the reference sits inside the call.
    PsiBuilder.Marker call = b.mark();
    PsiBuilder.Marker ref = b.mark();
    PsiBuilder.Marker id = b.mark();
    b.advanceLexer();
    id.done(SQL_IDENTIFIER);
    ref.done(SQL_FUNCTION_REFERENCE);
    // The parentheses are optional. Once the keyword has matched, the method returns true whether
    // or not they are present.
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      PsiBuilder.Marker args = b.mark();
      b.advanceLexer();
      if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) row_element_list(b, l + 1);
      expectParen(b);
      args.done(SQL_EXPRESSION_LIST);
    }
    call.done(SQL_FUNCTION_CALL);
    return true;
  }

  /**
   * A call of a function whose arguments are separated by keywords: EXTRACT(YEAR FROM d),
   * POSITION(a IN b), SUBSTRING(s FROM 1 FOR 2), TRIM(LEADING ' ' FROM s), OVERLAY(...).
   */
  public static boolean special_syntax_function_call(PsiBuilder b, int l) {
    // This lookahead runs first so that no name comparisons are made unless "(" follows.
    if (b.lookAhead(1) != SqlTokens.SQL_LEFT_PAREN) return false;
    String name = null;
    for (String candidate : SPECIAL_SYNTAX_FUNCTIONS) {
      if (atWord(b, candidate)) name = candidate;
    }
    if (name == null) return false;
    PsiBuilder.Marker call = b.mark();
    PsiBuilder.Marker ref = b.mark();
    PsiBuilder.Marker id = b.mark();
    b.advanceLexer();
    id.done(SQL_IDENTIFIER);
    ref.done(SQL_FUNCTION_REFERENCE);
    PsiBuilder.Marker args = b.mark();
    b.advanceLexer();
    TokenSet separators = TokenSet.create(SqlTokens.SQL_FROM, SqlTokens.SQL_FOR, SqlTokens.SQL_IN, SqlTokens.SQL_COMMA, SqlTokens.SQL_PLACING);
    TokenSet trimSpec = TokenSet.create(SqlTokens.SQL_LEADING, SqlTokens.SQL_TRAILING, SqlTokens.SQL_BOTH);
    while (!b.eof() && !at(b, SqlTokens.SQL_RIGHT_PAREN)) {
      // FROM, FOR, IN, comma and PLACING separate the arguments, and LEADING, TRAILING and BOTH
      // qualify TRIM; all of them are consumed without nodes.
      if (tokAny(b, separators) || tokAny(b, trimSpec)) continue;
      if (!concat_expression(b, l + 1)) {
        // A word that is not an expression, such as YEAR in EXTRACT(YEAR FROM d), is consumed as a
        // bare token. Anything else is reported as an error and stops the loop before the closing
        // parenthesis is expected.
        if (b.getTokenType() instanceof SqlKeywordTokenType || at(b, SqlTokens.SQL_IDENT)) {
          b.advanceLexer();
          continue;
        }
        b.error("<expression> expected");
        break;
      }
    }
    expectParen(b);
    args.done(SQL_EXPRESSION_LIST);
    call.done(SQL_FUNCTION_CALL);
    return true;
  }

  /**
   * ARRAY[values] (nested brackets for more dimensions) or ARRAY(query).
   */
  public static boolean array_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (at(b, SqlTokens.SQL_LEFT_PAREN)) {
      parenthesized_expression(b, l + 1);
    }
    else {
      array_elements(b, l + 1);
    }
    m.done(SQL_ARRAY_EXPRESSION);
    return true;
  }

  private static void array_elements(PsiBuilder b, int l) {
    // Consumes the "[". An empty pair is allowed, and a nested "[" recurses to add a dimension.
    b.advanceLexer();
    if (!at(b, SqlTokens.SQL_RIGHT_BRACKET)) {
      do {
        if (at(b, SqlTokens.SQL_LEFT_BRACKET)) array_elements(b, l + 1);
        else if (!expression(b, l)) {
          b.error("<expression> expected");
          break;
        }
      }
      while (tok(b, SqlTokens.SQL_COMMA));
    }
    expect(b, SqlTokens.SQL_RIGHT_BRACKET, "']'");
  }

  /**
   * CASE [operand] WHEN ... THEN ... [ELSE ...] END.
   */
  public static boolean case_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // An operand is present only when the token after CASE is not WHEN, so the simple and searched
    // forms share this code.
    if (!at(b, SqlTokens.SQL_WHEN)) expression(b, l);
    boolean any = false;
    while (at(b, SqlTokens.SQL_WHEN)) {
      any = true;
      PsiBuilder.Marker when = b.mark();
      b.advanceLexer();
      expressionRequired(b, l);
      if (expect(b, SqlTokens.SQL_THEN, "THEN")) expressionRequired(b, l);
      when.done(SQL_WHEN_CLAUSE);
    }
    // At least one WHEN is required, but the CASE node is still closed when none is found.
    if (!any) b.error("WHEN expected");
    if (at(b, SqlTokens.SQL_ELSE)) {
      PsiBuilder.Marker elseClause = b.mark();
      b.advanceLexer();
      expressionRequired(b, l);
      elseClause.done(SQL_ELSE_CLAUSE);
    }
    expect(b, SqlTokens.SQL_END, "END");
    m.done(SQL_CASE_EXPRESSION);
    return true;
  }

  /**
   * CAST(value AS type).
   */
  public static boolean cast_expression(PsiBuilder b, int l) {
    PsiBuilder.Marker m = b.mark();
    // The callers have already checked the lookahead, so these two advances consume exactly CAST
    // and "(".
    b.advanceLexer();
    b.advanceLexer();
    expressionRequired(b, l);
    if (expect(b, SqlTokens.SQL_AS, "AS")) dataTypeRequired(b, l);
    expectParen(b);
    m.done(SQL_TYPE_CAST_EXPRESSION);
    return true;
  }

  /**
   * "(" and what is in it: a query, a list of values (a row), or one value.
   */
  public static boolean parenthesized_expression(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    // A query is tried before any value, so (SELECT ...) is parsed as a subquery rather than as an
    // operand.
    if (SqlDmlParsing.atQueryStart(b)) {
      SqlDmlParsing.top_query_expression(b, l + 1);
      expectParen(b);
      m.done(SQL_PARENTHESIZED_EXPRESSION);
      return true;
    }
    // () gives an empty expression list.
    if (at(b, SqlTokens.SQL_RIGHT_PAREN)) {
      b.advanceLexer();
      m.done(SQL_EXPRESSION_LIST);
      return true;
    }
    expressionRequired(b, l);
    // A comma after the first value turns the group into a row: (1, 2) becomes a row expression
    // and (1) a parenthesized expression.
    if (at(b, SqlTokens.SQL_COMMA)) {
      while (tok(b, SqlTokens.SQL_COMMA)) expressionRequired(b, l);
      expectParen(b);
      m.done(SQL_ROW_EXPRESSION);
      return true;
    }
    expectParen(b);
    m.done(SQL_PARENTHESIZED_EXPRESSION);
    return true;
  }

  /**
   * Values separated by commas.
   */
  public static boolean row_element_list(PsiBuilder b, int l) {
    // Returns false with nothing consumed when the first value is missing. After each comma a
    // value is required.
    if (!expression(b, l)) return false;
    while (tok(b, SqlTokens.SQL_COMMA)) expressionRequired(b, l);
    return true;
  }

  /**
   * A parenthesized list of values: a row of VALUES.
   */
  public static boolean parenthesized_values_expr(PsiBuilder b, int l) {
    if (!at(b, SqlTokens.SQL_LEFT_PAREN)) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    if (!at(b, SqlTokens.SQL_RIGHT_PAREN)) row_element_list(b, l + 1);
    expectParen(b);
    // Unlike parenthesized_expression, the result is always an expression list, even for a single
    // value.
    m.done(SQL_EXPRESSION_LIST);
    return true;
  }

  /**
   * The boolean condition of WHERE, HAVING, ON, WHEN...
   */
  public static boolean condition(PsiBuilder b, int l) {
    return expressionRequired(b, l);
  }

  /**
   * An expression whose references are plain references (a default value, a check).
   */
  public static boolean evaluable_expression(PsiBuilder b, int l) {
    return value_expression(b, l + 1);
  }

  /**
   * A value of a function's arguments: the dialect's value expression.
   */
  public static boolean argument(PsiBuilder b, int l) {
    SqlParser parser = parser(b);
    return parser.parseFunctionArgument(b, l + 1, false, true);
  }
}

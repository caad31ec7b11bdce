package org.bralarex.lang.lexer;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The tokens of CoffeeScript: its own, and the JavaScript core's for names, quoted strings, "=", a bound function's "=>" (an arrow
 * function, which keeps the "this" around it) and the logical operators ("and" is "&&", "or" is "||", "not" is "!"), which a word or a
 * sign writes alike; "is" is "==" and "isnt" "!=" (both strict). The sets group the operators by priority for the parser:
 * BINARY_OPERATION_PRIORITY from the tightest to assignment.
 */
public interface CoffeeScriptTokenTypes {
  /**
   * The platform's own whitespace and bad-character types, so the platform treats them as such.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;
  IElementType LINE_COMMENT = new CoffeeScriptTokenType("LINE_COMMENT");
  IElementType BLOCK_COMMENT = new CoffeeScriptTokenType("BLOCK_COMMENT");
  IElementType LITERATE_BLOCK_COMMENT = new CoffeeScriptTokenType("LITERATE_BLOCK_COMMENT");
  /**
   * Names and quoted strings are JavaScript's tokens, which lets JavaScript's reference and
   * literal handling work on them.
   */
  IElementType IDENTIFIER = JSTokenTypes.IDENTIFIER;
  IElementType NUMBER = new CoffeeScriptTokenType("NUMBER");
  IElementType STRING_LITERAL = JSTokenTypes.STRING_LITERAL;
  IElementType INTERPOLATION_START = new CoffeeScriptTokenType("INTERPOLATION_START");
  IElementType INTERPOLATION_END = new CoffeeScriptTokenType("INTERPOLATION_END");
  IElementType HEREDOC_START = new CoffeeScriptTokenType("HEREDOC_START");
  IElementType HEREDOC = new CoffeeScriptTokenType("HEREDOC");
  IElementType HEREDOC_END = new CoffeeScriptTokenType("HEREDOC_END");
  IElementType REGEX_START = new CoffeeScriptTokenType("REGEX_START");
  IElementType REGEX = new CoffeeScriptTokenType("REGEX");
  IElementType REGEX_END = new CoffeeScriptTokenType("REGEX_END");
  IElementType HEREGEX_START = new CoffeeScriptTokenType("HEREGEX_START");
  IElementType HEREGEX = new CoffeeScriptTokenType("HEREGEX");
  IElementType HEREGEX_END = new CoffeeScriptTokenType("HEREGEX_END");
  IElementType JAVASCRIPT_LITERAL = new CoffeeScriptTokenType("JAVASCRIPT_LITERAL");
  IElementType IF = new CoffeeScriptTokenType("IF");
  IElementType UNLESS = new CoffeeScriptTokenType("UNLESS");
  IElementType ELSE = new CoffeeScriptTokenType("ELSE");
  IElementType THEN = new CoffeeScriptTokenType("THEN");
  IElementType FOR = new CoffeeScriptTokenType("FOR");
  IElementType OWN = new CoffeeScriptTokenType("OWN");
  IElementType IN = new CoffeeScriptTokenType("IN");
  IElementType OF = new CoffeeScriptTokenType("OF");
  IElementType BY = new CoffeeScriptTokenType("BY");
  IElementType WHEN = new CoffeeScriptTokenType("WHEN");
  IElementType WHILE = new CoffeeScriptTokenType("WHILE");
  IElementType UNTIL = new CoffeeScriptTokenType("UNTIL");
  IElementType LOOP = new CoffeeScriptTokenType("LOOP");
  IElementType SWITCH = new CoffeeScriptTokenType("SWITCH");
  IElementType TRY = new CoffeeScriptTokenType("TRY");
  IElementType CATCH = new CoffeeScriptTokenType("CATCH");
  IElementType FINALLY = new CoffeeScriptTokenType("FINALLY");
  IElementType THROW = new CoffeeScriptTokenType("THROW");
  IElementType RETURN = new CoffeeScriptTokenType("RETURN");
  IElementType BREAK = new CoffeeScriptTokenType("BREAK");
  IElementType CONTINUE = new CoffeeScriptTokenType("CONTINUE");
  IElementType CLASS = new CoffeeScriptTokenType("CLASS");
  IElementType EXTENDS = new CoffeeScriptTokenType("EXTENDS");
  IElementType SUPER = new CoffeeScriptTokenType("SUPER");
  IElementType NEW = new CoffeeScriptTokenType("NEW");
  IElementType DELETE = new CoffeeScriptTokenType("DELETE");
  IElementType TYPEOF = new CoffeeScriptTokenType("TYPEOF");
  IElementType INSTANCEOF = new CoffeeScriptTokenType("INSTANCEOF");
  IElementType DO = new CoffeeScriptTokenType("DO");
  IElementType DEBUGGER = new CoffeeScriptTokenType("DEBUGGER");
  IElementType IMPORT = new CoffeeScriptTokenType("IMPORT");
  IElementType EXPORT = new CoffeeScriptTokenType("EXPORT");
  IElementType DEFAULT = new CoffeeScriptTokenType("DEFAULT");
  IElementType AS = new CoffeeScriptTokenType("AS");
  IElementType BOOL = new CoffeeScriptTokenType("BOOL");
  IElementType NULL = new CoffeeScriptTokenType("NULL");
  IElementType UNDEFINED = new CoffeeScriptTokenType("UNDEFINED");
  IElementType THIS = new CoffeeScriptTokenType("THIS");
  IElementType PARENTHESIS_START = new CoffeeScriptTokenType("PARENTHESIS_START");
  IElementType PARENTHESIS_END = new CoffeeScriptTokenType("PARENTHESIS_END");
  IElementType BRACKET_START = new CoffeeScriptTokenType("BRACKET_START");
  IElementType BRACKET_END = new CoffeeScriptTokenType("BRACKET_END");
  IElementType BRACE_START = new CoffeeScriptTokenType("BRACE_START");
  IElementType BRACE_END = new CoffeeScriptTokenType("BRACE_END");
  IElementType COMMA = new CoffeeScriptTokenType("COMMA");
  IElementType SEMICOLON = new CoffeeScriptTokenType("SEMICOLON");
  IElementType COLON = new CoffeeScriptTokenType("COLON");
  IElementType DOT = new CoffeeScriptTokenType("DOT");
  IElementType PROTOTYPE = new CoffeeScriptTokenType("PROTOTYPE");
  IElementType RANGE = new CoffeeScriptTokenType("RANGE");
  IElementType SPLAT = new CoffeeScriptTokenType("SPLAT");
  IElementType FUNCTION = new CoffeeScriptTokenType("FUNCTION");
  /**
   * JavaScript's "=>" token, reused for CoffeeScript's bound function.
   */
  IElementType FUNCTION_BIND = JSTokenTypes.EQGT;
  /**
   * JavaScript's "=" token: ASSIGNMENT_OPERATIONS and parseFunction's parameter defaults test for
   * it.
   */
  IElementType EQ = JSTokenTypes.EQ;
  IElementType EXIST = new CoffeeScriptTokenType("EXIST");
  IElementType EXIST_EQ = new CoffeeScriptTokenType("EXIST_EQ");
  IElementType EQ_EQ_EQ = new CoffeeScriptTokenType("EQ_EQ_EQ");
  IElementType NOT_EQ_EQ = new CoffeeScriptTokenType("NOT_EQ_EQ");
  IElementType LT = new CoffeeScriptTokenType("LT");
  IElementType GT = new CoffeeScriptTokenType("GT");
  IElementType LE = new CoffeeScriptTokenType("LE");
  IElementType GE = new CoffeeScriptTokenType("GE");
  IElementType PLUS = new CoffeeScriptTokenType("PLUS");
  IElementType MINUS = new CoffeeScriptTokenType("MINUS");
  IElementType MULT = new CoffeeScriptTokenType("MULT");
  IElementType DIV = new CoffeeScriptTokenType("DIV");
  IElementType PERC = new CoffeeScriptTokenType("PERC");
  IElementType PLUS_PLUS = new CoffeeScriptTokenType("PLUS_PLUS");
  IElementType MINUS_MINUS = new CoffeeScriptTokenType("MINUS_MINUS");
  IElementType LT_LT = new CoffeeScriptTokenType("LT_LT");
  IElementType GT_GT = new CoffeeScriptTokenType("GT_GT");
  IElementType GT_GT_GT = new CoffeeScriptTokenType("GT_GT_GT");
  /**
   * AND, OR and XOR are the bitwise operators (BIT_AND, BIT_OR, BIT_XOR); the logical ones are
   * ANDAND and OROR.
   */
  IElementType AND = new CoffeeScriptTokenType("AND");
  IElementType OR = new CoffeeScriptTokenType("OR");
  IElementType XOR = new CoffeeScriptTokenType("XOR");
  IElementType TILDE = new CoffeeScriptTokenType("TILDE");
  IElementType PLUS_EQ = new CoffeeScriptTokenType("PLUS_EQ");
  IElementType MINUS_EQ = new CoffeeScriptTokenType("MINUS_EQ");
  IElementType MULT_EQ = new CoffeeScriptTokenType("MULT_EQ");
  IElementType DIV_EQ = new CoffeeScriptTokenType("DIV_EQ");
  IElementType PERC_EQ = new CoffeeScriptTokenType("PERC_EQ");
  IElementType LT_LT_EQ = new CoffeeScriptTokenType("LT_LT_EQ");
  IElementType GT_GT_EQ = new CoffeeScriptTokenType("GT_GT_EQ");
  IElementType GT_GT_GT_EQ = new CoffeeScriptTokenType("GT_GT_GT_EQ");
  IElementType AND_EQ = new CoffeeScriptTokenType("AND_EQ");
  IElementType OR_EQ = new CoffeeScriptTokenType("OR_EQ");
  IElementType XOR_EQ = new CoffeeScriptTokenType("XOR_EQ");
  /**
   * Shared with the JavaScript core, so "and" and "&&" give the same token, as do "or" and "||",
   * and "not" and "!".
   */
  IElementType ANDAND = JSTokenTypes.ANDAND;
  IElementType OROR = JSTokenTypes.OROR;
  IElementType EXCL = JSTokenTypes.EXCL;
  IElementType AND_AND_EQ = JSTokenTypes.AND_AND_EQ;
  IElementType OR_OR_EQ = JSTokenTypes.OR_OR_EQ;

  /**
   * Only whitespace; comments are not in this set.
   */
  TokenSet WHITESPACES = TokenSet.create(WHITE_SPACE);
  TokenSet ARITHMETIC_MUL_OPERATORS = TokenSet.create(MULT, DIV, PERC);
  TokenSet ARITHMETIC_SUM_OPERATORS = TokenSet.create(PLUS, MINUS);
  TokenSet ARITHMETIC_BIT_OPERATORS = TokenSet.create(LT_LT, GT_GT, GT_GT_GT);
  /**
   * "in", "of" and "instanceof" share a priority with "<" and ">=".
   */
  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF, IN, OF);
  /**
   * Only the strict forms exist, so "==" and "!=" are never tokens of their own here.
   */
  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQ_EQ_EQ, NOT_EQ_EQ);
  TokenSet BIT_AND = TokenSet.create(AND);
  TokenSet BIT_XOR = TokenSet.create(XOR);
  TokenSet BIT_OR = TokenSet.create(OR);
  TokenSet LOGIC_AND = TokenSet.create(ANDAND);
  TokenSet LOGIC_OR = TokenSet.create(OROR);
  /**
   * A binary "a ? b". The parser accepts EXIST as a binary operator only at this priority, the one
   * just above assignment.
   */
  TokenSet EXIST_OPERATORS = TokenSet.create(EXIST);
  /**
   * Includes "?=" (EXIST_EQ) and JavaScript's "&&=" and "||=", which all group to the right with
   * "=".
   */
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(EQ, PLUS_EQ, MINUS_EQ, MULT_EQ, DIV_EQ, PERC_EQ, LT_LT_EQ, GT_GT_EQ, GT_GT_GT_EQ, AND_EQ,
                                                   OR_EQ, XOR_EQ, AND_AND_EQ, OR_OR_EQ, EXIST_EQ);
  /**
   * PLUS, MINUS, PLUS_PLUS and MINUS_MINUS are also binary or postfix, and NEW, DELETE, TYPEOF and
   * DO are words. Removing one stops it from starting an expression.
   */
  TokenSet PREFIX_OPERATORS = TokenSet.create(EXCL, TILDE, PLUS, MINUS, PLUS_PLUS, MINUS_MINUS, NEW, DELETE, TYPEOF, DO);
  /**
   * EXIST after an operand is a postfix "a?".
   */
  TokenSet POSTFIX_OPERATORS = TokenSet.create(PLUS_PLUS, MINUS_MINUS, EXIST);
  /** Every operator sign (and the words written for them). */
  TokenSet OPERATION_SIGNS = TokenSet.orSet(ARITHMETIC_MUL_OPERATORS, ARITHMETIC_SUM_OPERATORS, ARITHMETIC_BIT_OPERATORS, RELATIONAL_OPERATIONS,
                                            BIT_AND, BIT_XOR, BIT_OR, LOGIC_AND, LOGIC_OR, EXIST_OPERATORS, ASSIGNMENT_OPERATIONS,
                                            TokenSet.create(EXCL, TILDE, PLUS_PLUS, MINUS_MINUS));
  /** The binary operators by priority, the tightest first; the last (assignment) makes assignments, the others binary expressions. */
  TokenSet[] BINARY_OPERATION_PRIORITY = {
    ARITHMETIC_MUL_OPERATORS, ARITHMETIC_SUM_OPERATORS, ARITHMETIC_BIT_OPERATORS, RELATIONAL_OPERATIONS, EQUALITY_OPERATIONS, BIT_AND, BIT_XOR,
    BIT_OR, LOGIC_AND, LOGIC_OR, EXIST_OPERATORS, ASSIGNMENT_OPERATIONS
  };
}

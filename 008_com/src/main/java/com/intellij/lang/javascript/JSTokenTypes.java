package com.intellij.lang.javascript;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

/**
 * The tokens of JavaScript and its dialects, as the lexer gives them, and the sets the parsers and
 * the code on the tree read. A contextual keyword (of, from, type, readonly, ...) is lexed as its own
 * token in the dialects that know it; the parsers also take it as a name (JSKeywordSets).
 * The JSX and E4X element literals are lexed into the XML tokens of the host's XML support.
 */
public interface JSTokenTypes {
  /**
   * The platform's shared types, not JSTokenTypes, so platform code that tests for whitespace or
   * bad characters by identity matches them.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;

  IElementType END_OF_LINE_COMMENT = new JSTokenType("END_OF_LINE_COMMENT");
  IElementType C_STYLE_COMMENT = new JSTokenType("C_STYLE_COMMENT");
  /**
   * Its own element type, and the same object JSStubElementTypes.DOC_COMMENT names as a node type.
   */
  IElementType DOC_COMMENT = new com.intellij.lang.javascript.types.JSDocCommentElementType();

  IElementType IDENTIFIER = new JSTokenType("IDENTIFIER");
  IElementType NUMERIC_LITERAL = new JSTokenType("NUMERIC_LITERAL");
  IElementType STRING_LITERAL = new JSTokenType("STRING_LITERAL");
  /**
   * Kept apart from STRING_LITERAL so single and double quotes can be told apart. STRING_LITERALS
   * holds both.
   */
  IElementType SINGLE_QUOTE_STRING_LITERAL = new JSTokenType("SINGLE_QUOTE_STRING_LITERAL");
  IElementType REGEXP_LITERAL = new JSTokenType("REGEXP_LITERAL");
  IElementType STRING_TEMPLATE_PART = new JSTokenType("STRING_TEMPLATE_PART");
  /** Nashorn's here-document: the bound (<<EOF, EOF) and the text between. */
  IElementType HEREDOC_BOUND = new JSTokenType("HEREDOC_BOUND");
  IElementType HEREDOC_BODY = new JSTokenType("HEREDOC_BODY");

  /**
   * From BREAK to WITH these are exactly the tokens of JSKeywordSets.RESERVED_WORDS.
   */
  IElementType BREAK_KEYWORD = new JSTokenType("BREAK_KEYWORD");
  IElementType CASE_KEYWORD = new JSTokenType("CASE_KEYWORD");
  IElementType CATCH_KEYWORD = new JSTokenType("CATCH_KEYWORD");
  IElementType CLASS_KEYWORD = new JSTokenType("CLASS_KEYWORD");
  IElementType CONST_KEYWORD = new JSTokenType("CONST_KEYWORD");
  IElementType CONTINUE_KEYWORD = new JSTokenType("CONTINUE_KEYWORD");
  IElementType DEBUGGER_KEYWORD = new JSTokenType("DEBUGGER_KEYWORD");
  IElementType DEFAULT_KEYWORD = new JSTokenType("DEFAULT_KEYWORD");
  IElementType DELETE_KEYWORD = new JSTokenType("DELETE_KEYWORD");
  IElementType DO_KEYWORD = new JSTokenType("DO_KEYWORD");
  IElementType ELSE_KEYWORD = new JSTokenType("ELSE_KEYWORD");
  IElementType ENUM_KEYWORD = new JSTokenType("ENUM_KEYWORD");
  IElementType EXPORT_KEYWORD = new JSTokenType("EXPORT_KEYWORD");
  IElementType EXTENDS_KEYWORD = new JSTokenType("EXTENDS_KEYWORD");
  IElementType FALSE_KEYWORD = new JSTokenType("FALSE_KEYWORD");
  IElementType FINALLY_KEYWORD = new JSTokenType("FINALLY_KEYWORD");
  IElementType FOR_KEYWORD = new JSTokenType("FOR_KEYWORD");
  IElementType FUNCTION_KEYWORD = new JSTokenType("FUNCTION_KEYWORD");
  IElementType IF_KEYWORD = new JSTokenType("IF_KEYWORD");
  IElementType IMPORT_KEYWORD = new JSTokenType("IMPORT_KEYWORD");
  IElementType IN_KEYWORD = new JSTokenType("IN_KEYWORD");
  IElementType INSTANCEOF_KEYWORD = new JSTokenType("INSTANCEOF_KEYWORD");
  IElementType NEW_KEYWORD = new JSTokenType("NEW_KEYWORD");
  IElementType NULL_KEYWORD = new JSTokenType("NULL_KEYWORD");
  IElementType RETURN_KEYWORD = new JSTokenType("RETURN_KEYWORD");
  IElementType SUPER_KEYWORD = new JSTokenType("SUPER_KEYWORD");
  IElementType SWITCH_KEYWORD = new JSTokenType("SWITCH_KEYWORD");
  IElementType THIS_KEYWORD = new JSTokenType("THIS_KEYWORD");
  IElementType THROW_KEYWORD = new JSTokenType("THROW_KEYWORD");
  IElementType TRUE_KEYWORD = new JSTokenType("TRUE_KEYWORD");
  IElementType TRY_KEYWORD = new JSTokenType("TRY_KEYWORD");
  IElementType TYPEOF_KEYWORD = new JSTokenType("TYPEOF_KEYWORD");
  IElementType VAR_KEYWORD = new JSTokenType("VAR_KEYWORD");
  IElementType VOID_KEYWORD = new JSTokenType("VOID_KEYWORD");
  IElementType WHILE_KEYWORD = new JSTokenType("WHILE_KEYWORD");
  IElementType WITH_KEYWORD = new JSTokenType("WITH_KEYWORD");
  /**
   * From here on the keywords are contextual: not in RESERVED_WORDS, so they fall into
   * JSKeywordSets.IDENTIFIER_NAMES. Every keyword token's debug name must end in "_KEYWORD" for
   * JSKeywordSets.word().
   */
  IElementType LET_KEYWORD = new JSTokenType("LET_KEYWORD");
  IElementType YIELD_KEYWORD = new JSTokenType("YIELD_KEYWORD");
  IElementType STATIC_KEYWORD = new JSTokenType("STATIC_KEYWORD");
  IElementType ASYNC_KEYWORD = new JSTokenType("ASYNC_KEYWORD");
  IElementType AWAIT_KEYWORD = new JSTokenType("AWAIT_KEYWORD");
  IElementType OF_KEYWORD = new JSTokenType("OF_KEYWORD");
  IElementType FROM_KEYWORD = new JSTokenType("FROM_KEYWORD");
  IElementType AS_KEYWORD = new JSTokenType("AS_KEYWORD");
  IElementType GET_KEYWORD = new JSTokenType("GET_KEYWORD");
  IElementType SET_KEYWORD = new JSTokenType("SET_KEYWORD");
  IElementType EACH_KEYWORD = new JSTokenType("EACH_KEYWORD");
  IElementType IMPLEMENTS_KEYWORD = new JSTokenType("IMPLEMENTS_KEYWORD");
  IElementType INTERFACE_KEYWORD = new JSTokenType("INTERFACE_KEYWORD");
  IElementType PACKAGE_KEYWORD = new JSTokenType("PACKAGE_KEYWORD");
  IElementType PRIVATE_KEYWORD = new JSTokenType("PRIVATE_KEYWORD");
  IElementType PROTECTED_KEYWORD = new JSTokenType("PROTECTED_KEYWORD");
  IElementType PUBLIC_KEYWORD = new JSTokenType("PUBLIC_KEYWORD");
  IElementType TYPE_KEYWORD = new JSTokenType("TYPE_KEYWORD");
  IElementType NAMESPACE_KEYWORD = new JSTokenType("NAMESPACE_KEYWORD");
  IElementType MODULE_KEYWORD = new JSTokenType("MODULE_KEYWORD");
  IElementType DECLARE_KEYWORD = new JSTokenType("DECLARE_KEYWORD");
  IElementType ABSTRACT_KEYWORD = new JSTokenType("ABSTRACT_KEYWORD");
  IElementType READONLY_KEYWORD = new JSTokenType("READONLY_KEYWORD");
  IElementType KEYOF_KEYWORD = new JSTokenType("KEYOF_KEYWORD");
  IElementType INFER_KEYWORD = new JSTokenType("INFER_KEYWORD");
  IElementType IS_KEYWORD = new JSTokenType("IS_KEYWORD");
  IElementType ANY_KEYWORD = new JSTokenType("ANY_KEYWORD");
  IElementType NUMBER_KEYWORD = new JSTokenType("NUMBER_KEYWORD");
  IElementType STRING_KEYWORD = new JSTokenType("STRING_KEYWORD");
  IElementType BOOLEAN_KEYWORD = new JSTokenType("BOOLEAN_KEYWORD");
  IElementType SYMBOL_KEYWORD = new JSTokenType("SYMBOL_KEYWORD");
  IElementType NEVER_KEYWORD = new JSTokenType("NEVER_KEYWORD");
  IElementType UNKNOWN_KEYWORD = new JSTokenType("UNKNOWN_KEYWORD");
  /**
   * The debug name has "_TYPE" in it, so JSKeywordSets.word() maps this token to "object" by hand.
   */
  IElementType OBJECT_TYPE_KEYWORD = new JSTokenType("OBJECT_TYPE_KEYWORD");
  IElementType BIGINT_KEYWORD = new JSTokenType("BIGINT_KEYWORD");
  IElementType UNDEFINED_KEYWORD = new JSTokenType("UNDEFINED_KEYWORD");
  IElementType REQUIRE_KEYWORD = new JSTokenType("REQUIRE_KEYWORD");
  IElementType GLOBAL_KEYWORD = new JSTokenType("GLOBAL_KEYWORD");
  IElementType ASSERTS_KEYWORD = new JSTokenType("ASSERTS_KEYWORD");
  IElementType MIXED_KEYWORD = new JSTokenType("MIXED_KEYWORD");
  IElementType OPAQUE_KEYWORD = new JSTokenType("OPAQUE_KEYWORD");
  IElementType DYNAMIC_KEYWORD = new JSTokenType("DYNAMIC_KEYWORD");
  IElementType FINAL_KEYWORD = new JSTokenType("FINAL_KEYWORD");
  IElementType NATIVE_KEYWORD = new JSTokenType("NATIVE_KEYWORD");
  IElementType OVERRIDE_KEYWORD = new JSTokenType("OVERRIDE_KEYWORD");
  IElementType INCLUDE_KEYWORD = new JSTokenType("INCLUDE_KEYWORD");
  IElementType USE_KEYWORD = new JSTokenType("USE_KEYWORD");
  IElementType INTERNAL_KEYWORD = new JSTokenType("INTERNAL_KEYWORD");
  IElementType INT_KEYWORD = new JSTokenType("INT_KEYWORD");
  IElementType UINT_KEYWORD = new JSTokenType("UINT_KEYWORD");

  IElementType LBRACE = new JSTokenType("LBRACE"); // {
  IElementType RBRACE = new JSTokenType("RBRACE"); // }
  IElementType LPAR = new JSTokenType("LPAR"); // (
  IElementType RPAR = new JSTokenType("RPAR"); // )
  IElementType LBRACKET = new JSTokenType("LBRACKET"); // [
  IElementType RBRACKET = new JSTokenType("RBRACKET"); // ]
  IElementType SEMICOLON = new JSTokenType("SEMICOLON"); // ;
  IElementType COMMA = new JSTokenType("COMMA"); // ,
  IElementType DOT = new JSTokenType("DOT"); // .
  IElementType DOT_DOT = new JSTokenType("DOT_DOT"); // ..
  IElementType DOT_DOT_DOT = new JSTokenType("DOT_DOT_DOT"); // ...
  IElementType ELVIS = new JSTokenType("ELVIS"); // ?.
  IElementType QUEST_QUEST = new JSTokenType("QUEST_QUEST"); // ??
  IElementType QUEST_QUEST_EQ = new JSTokenType("QUEST_QUEST_EQ"); // ??=
  IElementType QUEST = new JSTokenType("QUEST"); // ?
  IElementType COLON = new JSTokenType("COLON"); // :
  IElementType COLON_COLON = new JSTokenType("COLON_COLON"); // ::
  IElementType LT = new JSTokenType("LT"); // <
  IElementType GT = new JSTokenType("GT"); // >
  IElementType LE = new JSTokenType("LE"); // <=
  IElementType GE = new JSTokenType("GE"); // >=
  IElementType EQEQ = new JSTokenType("EQEQ"); // ==
  IElementType NE = new JSTokenType("NE"); // !=
  IElementType EQEQEQ = new JSTokenType("EQEQEQ"); // ===
  IElementType NEQEQ = new JSTokenType("NEQEQ"); // !==
  IElementType PLUS = new JSTokenType("PLUS"); // +
  IElementType MINUS = new JSTokenType("MINUS"); // -
  IElementType MULT = new JSTokenType("MULT"); // *
  IElementType DIV = new JSTokenType("DIV"); // /
  IElementType PERC = new JSTokenType("PERC"); // %
  IElementType MULTMULT = new JSTokenType("MULTMULT"); // **
  IElementType PLUSPLUS = new JSTokenType("PLUSPLUS"); // ++
  IElementType MINUSMINUS = new JSTokenType("MINUSMINUS"); // --
  IElementType LTLT = new JSTokenType("LTLT"); // <<
  IElementType GTGT = new JSTokenType("GTGT"); // >>
  IElementType GTGTGT = new JSTokenType("GTGTGT"); // >>>
  IElementType AND = new JSTokenType("AND"); // &
  IElementType OR = new JSTokenType("OR"); // |
  IElementType XOR = new JSTokenType("XOR"); // ^
  IElementType EXCL = new JSTokenType("EXCL"); // !
  IElementType TILDE = new JSTokenType("TILDE"); // ~
  IElementType ANDAND = new JSTokenType("ANDAND"); // &&
  IElementType OROR = new JSTokenType("OROR"); // ||
  IElementType EQ = new JSTokenType("EQ"); // =
  IElementType PLUSEQ = new JSTokenType("PLUSEQ"); // +=
  IElementType MINUSEQ = new JSTokenType("MINUSEQ"); // -=
  IElementType MULTEQ = new JSTokenType("MULTEQ"); // *=
  IElementType DIVEQ = new JSTokenType("DIVEQ"); // /=
  IElementType PERCEQ = new JSTokenType("PERCEQ"); // %=
  IElementType MULTMULTEQ = new JSTokenType("MULTMULTEQ"); // **=
  IElementType LTLTEQ = new JSTokenType("LTLTEQ"); // <<=
  IElementType GTGTEQ = new JSTokenType("GTGTEQ"); // >>=
  IElementType GTGTGTEQ = new JSTokenType("GTGTGTEQ"); // >>>=
  IElementType ANDEQ = new JSTokenType("ANDEQ"); // &=
  IElementType OREQ = new JSTokenType("OREQ"); // |=
  IElementType XOREQ = new JSTokenType("XOREQ"); // ^=
  IElementType AND_AND_EQ = new JSTokenType("AND_AND_EQ"); // &&=
  IElementType OR_OR_EQ = new JSTokenType("OR_OR_EQ"); // ||=
  IElementType EQGT = new JSTokenType("EQGT"); // =>
  IElementType AT = new JSTokenType("AT"); // @
  IElementType SHARP = new JSTokenType("SHARP"); // #
  IElementType DOLLAR = new JSTokenType("DOLLAR"); // $
  IElementType BACKQUOTE = new JSTokenType("BACKQUOTE"); // `
  IElementType LBRACE_OR = new JSTokenType("LBRACE_OR"); // {|
  IElementType OR_RBRACE = new JSTokenType("OR_RBRACE"); // |}

  /**
   * These are the platform's XML token types under JavaScript names, the same objects.
   * XML_EMPTY_TAG_END is XML_EMPTY_ELEMENT_END, and XML_STYLE_COMMENT is XML_COMMENT_CHARACTERS.
   */
  IElementType XML_START_TAG_START = XmlTokenType.XML_START_TAG_START;
  IElementType XML_END_TAG_START = XmlTokenType.XML_END_TAG_START;
  IElementType XML_TAG_END = XmlTokenType.XML_TAG_END;
  IElementType XML_EMPTY_TAG_END = XmlTokenType.XML_EMPTY_ELEMENT_END;
  IElementType XML_NAME = XmlTokenType.XML_NAME;
  IElementType XML_TAG_NAME = XmlTokenType.XML_TAG_NAME;
  IElementType XML_ATTR_EQUAL = XmlTokenType.XML_EQ;
  IElementType XML_ATTR_VALUE_START = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER;
  IElementType XML_ATTR_VALUE = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;
  IElementType XML_ATTR_VALUE_END = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
  IElementType XML_TAG_CONTENT = XmlTokenType.XML_DATA_CHARACTERS;
  IElementType XML_TAG_WHITE_SPACE = XmlTokenType.XML_REAL_WHITE_SPACE;
  IElementType XML_ENTITY_REF = XmlTokenType.XML_ENTITY_REF_TOKEN;
  IElementType XML_CHAR_ENTITY_REF = XmlTokenType.XML_CHAR_ENTITY_REF;
  IElementType XML_STYLE_COMMENT = XmlTokenType.XML_COMMENT_CHARACTERS;

  TokenSet XML_TOKENS = TokenSet.create(XML_START_TAG_START, XML_END_TAG_START, XML_TAG_END, XML_EMPTY_TAG_END, XML_NAME, XML_TAG_NAME,
                                        XML_ATTR_EQUAL, XML_ATTR_VALUE_START, XML_ATTR_VALUE, XML_ATTR_VALUE_END, XML_TAG_CONTENT,
                                        XML_TAG_WHITE_SPACE, XML_ENTITY_REF, XML_CHAR_ENTITY_REF, XML_STYLE_COMMENT);
  /**
   * A JavaScript token, not one of XML_TOKENS, though it sits among the element-literal tokens.
   */
  IElementType XML_START_TAG_LIST = new JSTokenType("XML_START_TAG_LIST"); // <> of an E4X list or a JSX fragment
  IElementType XML_END_TAG_LIST = new JSTokenType("XML_END_TAG_LIST"); // </>

  /**
   * XML_STYLE_COMMENT is in here, so comments inside element literals count as comments too.
   */
  TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT, XML_STYLE_COMMENT);
  /**
   * Adds only WHITE_SPACE. XML_TAG_WHITE_SPACE is not in this set.
   */
  TokenSet COMMENTS_AND_WHITESPACES = TokenSet.orSet(COMMENTS, TokenSet.create(WHITE_SPACE));
  TokenSet STRING_LITERALS = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL);
  TokenSet BOOLEAN_LITERALS = TokenSet.create(TRUE_KEYWORD, FALSE_KEYWORD);
  /**
   * null and undefined count as literals here, as do true and false, though all four are keyword
   * tokens.
   */
  TokenSet LITERALS = TokenSet.orSet(STRING_LITERALS, BOOLEAN_LITERALS,
                                     TokenSet.create(NUMERIC_LITERAL, REGEXP_LITERAL, NULL_KEYWORD, UNDEFINED_KEYWORD));
  /** Stands for any name where a token set is matched by kind (never given by the lexer). */
  IElementType ANY_IDENTIFIER = new JSTokenType("ANY_IDENTIFIER");

  /**
   * Tokens of a dialect's own "=" (JSEqualElementType) are not listed here.
   */
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(EQ, PLUSEQ, MINUSEQ, MULTEQ, DIVEQ, PERCEQ, MULTMULTEQ, LTLTEQ, GTGTEQ, GTGTGTEQ,
                                                   ANDEQ, OREQ, XOREQ, AND_AND_EQ, OR_OR_EQ, QUEST_QUEST_EQ);
  /** The assignments that read the old value too (all but the plain "="). */
  TokenSet ASSIGNMENT_MODIFYING_OPERATIONS = TokenSet.andNot(ASSIGNMENT_OPERATIONS, TokenSet.create(EQ));
  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQEQ, NE, EQEQEQ, NEQEQ);
  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD);
  TokenSet ADDITIVE_OPERATIONS = TokenSet.create(PLUS, MINUS);
  TokenSet MULTIPLICATIVE_OPERATIONS = TokenSet.create(MULT, DIV, PERC, MULTMULT);
  TokenSet SHIFT_OPERATIONS = TokenSet.create(LTLT, GTGT, GTGTGT);
  TokenSet ARITHMETIC_OPERATIONS = TokenSet.orSet(ADDITIVE_OPERATIONS, MULTIPLICATIVE_OPERATIONS);
  /**
   * PLUS and MINUS are also additive and AWAIT also a keyword. Membership in this set alone does
   * not tell a unary use from a binary one.
   */
  TokenSet UNARY_OPERATIONS = TokenSet.create(PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, TYPEOF_KEYWORD, VOID_KEYWORD,
                                              DELETE_KEYWORD, AWAIT_KEYWORD);
  TokenSet ASSOC_OPERATIONS = TokenSet.create(PLUS, MULT, AND, OR, XOR, OROR, ANDAND);
  /**
   * Wider than the operators: it also holds COMMA, DOT, QUEST, COLON, EQGT, IS and AS. A token
   * found in several of the sets is held once.
   */
  TokenSet OPERATIONS = TokenSet.orSet(ASSIGNMENT_OPERATIONS, EQUALITY_OPERATIONS, RELATIONAL_OPERATIONS, ARITHMETIC_OPERATIONS,
                                       SHIFT_OPERATIONS, UNARY_OPERATIONS,
                                       TokenSet.create(AND, OR, XOR, ANDAND, OROR, QUEST_QUEST, QUEST, COLON, IS_KEYWORD, AS_KEYWORD, COMMA,
                                                       DOT, EQGT));
  TokenSet ARROWS = TokenSet.create(EQGT);
  /**
   * Each of these is also in KEYWORDS, so IDENTIFIER_NAMES treats them as names outside modifier
   * places.
   */
  TokenSet MODIFIERS = TokenSet.create(PUBLIC_KEYWORD, PRIVATE_KEYWORD, PROTECTED_KEYWORD, STATIC_KEYWORD, ABSTRACT_KEYWORD,
                                       READONLY_KEYWORD, DECLARE_KEYWORD, ASYNC_KEYWORD, DYNAMIC_KEYWORD, FINAL_KEYWORD,
                                       NATIVE_KEYWORD, OVERRIDE_KEYWORD, INTERNAL_KEYWORD);

  /**
   * Must hold every *_KEYWORD token. isKeyword, PROPERTY_NAMES and IDENTIFIER_NAMES all read this
   * set. A token added here but not to RESERVED_WORDS becomes a contextual keyword. VOID and NULL
   * are also in PRIMITIVE_TYPES.
   */
  TokenSet KEYWORDS = TokenSet.create(BREAK_KEYWORD, CASE_KEYWORD, CATCH_KEYWORD, CLASS_KEYWORD, CONST_KEYWORD, CONTINUE_KEYWORD,
                                       DEBUGGER_KEYWORD, DEFAULT_KEYWORD, DELETE_KEYWORD, DO_KEYWORD, ELSE_KEYWORD, ENUM_KEYWORD,
                                       EXPORT_KEYWORD, EXTENDS_KEYWORD, FALSE_KEYWORD, FINALLY_KEYWORD, FOR_KEYWORD, FUNCTION_KEYWORD,
                                       IF_KEYWORD, IMPORT_KEYWORD, IN_KEYWORD, INSTANCEOF_KEYWORD, NEW_KEYWORD, NULL_KEYWORD,
                                       RETURN_KEYWORD, SUPER_KEYWORD, SWITCH_KEYWORD, THIS_KEYWORD, THROW_KEYWORD, TRUE_KEYWORD,
                                       TRY_KEYWORD, TYPEOF_KEYWORD, VAR_KEYWORD, VOID_KEYWORD, WHILE_KEYWORD, WITH_KEYWORD,
                                       LET_KEYWORD, YIELD_KEYWORD, STATIC_KEYWORD, ASYNC_KEYWORD, AWAIT_KEYWORD, OF_KEYWORD,
                                       FROM_KEYWORD, AS_KEYWORD, GET_KEYWORD, SET_KEYWORD, EACH_KEYWORD, IMPLEMENTS_KEYWORD,
                                       INTERFACE_KEYWORD, PACKAGE_KEYWORD, PRIVATE_KEYWORD, PROTECTED_KEYWORD, PUBLIC_KEYWORD, TYPE_KEYWORD,
                                       NAMESPACE_KEYWORD, MODULE_KEYWORD, DECLARE_KEYWORD, ABSTRACT_KEYWORD, READONLY_KEYWORD, KEYOF_KEYWORD,
                                       INFER_KEYWORD, IS_KEYWORD, ANY_KEYWORD, NUMBER_KEYWORD, STRING_KEYWORD, BOOLEAN_KEYWORD,
                                       SYMBOL_KEYWORD, NEVER_KEYWORD, UNKNOWN_KEYWORD, OBJECT_TYPE_KEYWORD, BIGINT_KEYWORD, UNDEFINED_KEYWORD,
                                       REQUIRE_KEYWORD, GLOBAL_KEYWORD, ASSERTS_KEYWORD, MIXED_KEYWORD, OPAQUE_KEYWORD, DYNAMIC_KEYWORD,
                                       FINAL_KEYWORD, NATIVE_KEYWORD, OVERRIDE_KEYWORD, INCLUDE_KEYWORD, USE_KEYWORD, INTERNAL_KEYWORD,
                                       INT_KEYWORD, UINT_KEYWORD);
}

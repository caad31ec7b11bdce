package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The keywords of each dialect and the sets of keyword tokens the parsers and the code on the tree
 * read. Reserved words are keywords everywhere; a contextual keyword is its own token only in the
 * dialects that know it, and may still be a name (IDENTIFIER_NAMES).
 */
public final class JSKeywordSets {
  private static final Map<DialectOptionHolder, Map<String, IElementType>> ourKeywords = new EnumMap<>(DialectOptionHolder.class);

  /** Reserved in every dialect: never a name. */
  public static final TokenSet RESERVED_WORDS = TokenSet.create(
    JSTokenTypes.BREAK_KEYWORD, JSTokenTypes.CASE_KEYWORD, JSTokenTypes.CATCH_KEYWORD, JSTokenTypes.CLASS_KEYWORD,
    JSTokenTypes.CONST_KEYWORD, JSTokenTypes.CONTINUE_KEYWORD, JSTokenTypes.DEBUGGER_KEYWORD, JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD, JSTokenTypes.DO_KEYWORD, JSTokenTypes.ELSE_KEYWORD, JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.EXPORT_KEYWORD, JSTokenTypes.EXTENDS_KEYWORD, JSTokenTypes.FALSE_KEYWORD, JSTokenTypes.FINALLY_KEYWORD,
    JSTokenTypes.FOR_KEYWORD, JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.IF_KEYWORD, JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.IN_KEYWORD, JSTokenTypes.INSTANCEOF_KEYWORD, JSTokenTypes.NEW_KEYWORD, JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.RETURN_KEYWORD, JSTokenTypes.SUPER_KEYWORD, JSTokenTypes.SWITCH_KEYWORD, JSTokenTypes.THIS_KEYWORD,
    JSTokenTypes.THROW_KEYWORD, JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.TRY_KEYWORD, JSTokenTypes.TYPEOF_KEYWORD,
    JSTokenTypes.VAR_KEYWORD, JSTokenTypes.VOID_KEYWORD, JSTokenTypes.WHILE_KEYWORD, JSTokenTypes.WITH_KEYWORD);

  /** The contextual keywords: a name where no construct of theirs is read. */
  public static final TokenSet IDENTIFIER_NAMES = TokenSet.andNot(JSTokenTypes.KEYWORDS, RESERVED_WORDS);

  /** The identifier tokens of TypeScript: IDENTIFIER and its contextual keywords. */
  public static final TokenSet TS_IDENTIFIERS_TOKENS_SET = TokenSet.orSet(TokenSet.create(JSTokenTypes.IDENTIFIER), IDENTIFIER_NAMES);

  /** Contextual keywords after which an operand follows (so "/" there starts a regular expression). */
  public static final TokenSet OPERAND_PREFIX_KEYWORDS = TokenSet.create(
    JSTokenTypes.OF_KEYWORD, JSTokenTypes.YIELD_KEYWORD, JSTokenTypes.AWAIT_KEYWORD, JSTokenTypes.AS_KEYWORD, JSTokenTypes.IS_KEYWORD,
    JSTokenTypes.KEYOF_KEYWORD);

  /** The names of the primitive types (in the dialects with types). */
  public static final TokenSet PRIMITIVE_TYPES = TokenSet.create(
    JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.STRING_KEYWORD, JSTokenTypes.BOOLEAN_KEYWORD, JSTokenTypes.BIGINT_KEYWORD,
    JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.ANY_KEYWORD, JSTokenTypes.VOID_KEYWORD, JSTokenTypes.NEVER_KEYWORD,
    JSTokenTypes.UNKNOWN_KEYWORD, JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.UNDEFINED_KEYWORD, JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.MIXED_KEYWORD, JSTokenTypes.INT_KEYWORD, JSTokenTypes.UINT_KEYWORD);

  /** What may name a property: names, any keyword, string and number literals. */
  public static final TokenSet PROPERTY_NAMES = TokenSet.orSet(TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.NUMERIC_LITERAL),
                                                               JSTokenTypes.KEYWORDS, JSTokenTypes.STRING_LITERALS);

  private JSKeywordSets() { }

  public static boolean isKeyword(IElementType type) {
    return JSTokenTypes.KEYWORDS.contains(type);
  }

  /** The words the dialect's lexer gives as keywords, each with its token. */
  @NotNull
  public static synchronized Map<String, IElementType> keywords(@NotNull DialectOptionHolder dialect) {
    return ourKeywords.computeIfAbsent(dialect, JSKeywordSets::computeKeywords);
  }

  private static Map<String, IElementType> computeKeywords(DialectOptionHolder dialect) {
    Map<String, IElementType> words = new HashMap<>();
    for (IElementType type : RESERVED_WORDS.getTypes()) words.put(word(type), type);
    add(words, JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD);
    if (dialect.hasFeature(JSLanguageFeature.FOR_EACH)) add(words, JSTokenTypes.EACH_KEYWORD);
    if (dialect.hasFeature(JSLanguageFeature.LET_DEFINITIONS)) add(words, JSTokenTypes.LET_KEYWORD);
    if (dialect.hasFeature(JSLanguageFeature.YIELD_GENERATORS)) add(words, JSTokenTypes.YIELD_KEYWORD);
    if (dialect.isECMA6 || dialect.isTypeScript || dialect.isECMA4) {
      add(words, JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.IMPLEMENTS_KEYWORD, JSTokenTypes.INTERFACE_KEYWORD, JSTokenTypes.PACKAGE_KEYWORD,
          JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD, JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.AS_KEYWORD);
    }
    if (dialect.isECMA6 || dialect.isTypeScript) {
      add(words, JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.AWAIT_KEYWORD, JSTokenTypes.OF_KEYWORD, JSTokenTypes.FROM_KEYWORD);
    }
    if (dialect.isTypeScript) {
      add(words, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.DECLARE_KEYWORD,
          JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.KEYOF_KEYWORD, JSTokenTypes.INFER_KEYWORD,
          JSTokenTypes.IS_KEYWORD, JSTokenTypes.ANY_KEYWORD, JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.STRING_KEYWORD,
          JSTokenTypes.BOOLEAN_KEYWORD, JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.NEVER_KEYWORD, JSTokenTypes.UNKNOWN_KEYWORD,
          JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.BIGINT_KEYWORD, JSTokenTypes.UNDEFINED_KEYWORD, JSTokenTypes.REQUIRE_KEYWORD,
          JSTokenTypes.GLOBAL_KEYWORD, JSTokenTypes.ASSERTS_KEYWORD);
    }
    if (dialect.isFlow) {
      add(words, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.OPAQUE_KEYWORD, JSTokenTypes.ANY_KEYWORD,
          JSTokenTypes.MIXED_KEYWORD, JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.STRING_KEYWORD, JSTokenTypes.BOOLEAN_KEYWORD,
          JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.MODULE_KEYWORD);
    }
    if (dialect.isECMA4) {
      add(words, JSTokenTypes.IS_KEYWORD, JSTokenTypes.DYNAMIC_KEYWORD, JSTokenTypes.FINAL_KEYWORD, JSTokenTypes.NATIVE_KEYWORD,
          JSTokenTypes.OVERRIDE_KEYWORD, JSTokenTypes.INCLUDE_KEYWORD, JSTokenTypes.USE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD,
          JSTokenTypes.INTERNAL_KEYWORD, JSTokenTypes.INT_KEYWORD, JSTokenTypes.UINT_KEYWORD);
    }
    return words;
  }

  private static void add(Map<String, IElementType> words, IElementType... types) {
    for (IElementType type : types) words.put(word(type), type);
  }

  /** The keyword's text: its token's name before "_KEYWORD", in lower case ("object" for OBJECT_TYPE). */
  private static String word(IElementType type) {
    if (type == JSTokenTypes.OBJECT_TYPE_KEYWORD) return "object";
    String name = type.toString();
    return name.substring(0, name.length() - "_KEYWORD".length()).toLowerCase(Locale.ROOT);
  }
}

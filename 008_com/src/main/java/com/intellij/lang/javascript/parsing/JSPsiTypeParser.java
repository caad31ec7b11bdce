package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.JSBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The types of a dialect: plain JavaScript has none, so nothing is read here; the dialects with
 * types (TypeScript, Flow, ActionScript) read type annotations, type parameters and arguments.
 */
@SuppressWarnings("rawtypes")
public class JSPsiTypeParser<P extends JavaScriptParser> extends JavaScriptParserBase<P> {
  public JSPsiTypeParser(@NotNull P parser) {
    super(parser);
  }

  /** ": type" where the dialect has types: true when one was read. */
  public boolean tryParseType() {
    return false;
  }

  /** A type at the current token: true when one was read. */
  public boolean parseType() {
    builder.error(getTypeNameExpectedMessage());
    return false;
  }

  /** "<T, U extends X>" where the dialect has generics (true unless a bad list was read). */
  public boolean tryParseTypeParameterList() {
    return true;
  }

  /** "<A, B>" type arguments; revert undoes a list that does not parse (for a "<" that compares), allowNewLine takes one after a line break. */
  public boolean tryParseTypeArgumentList(boolean revert, boolean allowNewLine) {
    return true;
  }

  public boolean tryParseTypeArgumentList(boolean revert) {
    return tryParseTypeArgumentList(revert, true);
  }

  /** "= type" of a type alias, the current token being "=". */
  public boolean parseTypeAliasType() {
    builder.advanceLexer();
    return parseType();
  }

  @NotNull
  protected String getTypeNameExpectedMessage() {
    return JSBundle.message("javascript.parser.message.expected.type.name");
  }
}
